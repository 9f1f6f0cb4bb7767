/*
 * SAX handler that drives a stack of adapters. Each start tag asks the adapter on top for the
 * adapter of the new element and pushes the result. Each end tag first hands the element's
 * collected text to the top adapter, then pops it. Because an adapter may return itself, one
 * instance can sit on the stack several times, and it is closed only when the entry below it is a
 * different adapter or the stack is empty. The first start tag seeds the stack with an
 * XMLBaseAdapter.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLController extends DefaultHandler implements Controller {
	private final Logger _logger = Logger.getLogger(getClass());
	/**
	 * Holds Adapter entries; the top one belongs to the innermost open element.
	 */
	private Stack _stack = new Stack();
	private List _errors = new ArrayList();
	private IDataHandlerEnv _dataHandlerEnv;
	private String _elementName; 
	private String _characters;

	public XMLController(IDataHandlerEnv dataHandlerEnv) {
		_dataHandlerEnv = dataHandlerEnv;
	}

	public boolean getErrorFound() {
		return _errors.size() > 0;
	}

	public List getErrors() {
		return _errors;
	}

	public void parse(Reader reader) throws SAXException, IOException {
		// The Xerces SAX parser is created by class name, and the three features stop it from
		// loading external DTDs and external general or parameter entities.
		XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setContentHandler(this);
		parser.parse(new InputSource(reader));
	}

	public void parse(String xml) throws SAXException, IOException {
		parse(new StringReader(xml));
	}

	public Logger getLogger() {
		return _logger;
	}
	
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		_characters = null;
		try {
			_elementName = qName; 
			Adapter a = peek();
			// For a root element that is neither md nor mfh, the same XMLBaseAdapter is pushed
			// twice, so ending the root pops one entry without closing it.
			if (a == null) {
				a = create(qName, attributes);
				push(a);
			}
			// Note that we get a new adapter with _some_ context. 
			Adapter newAdapter = a.create(qName, attributes);
			push(newAdapter);
		}
		catch (Exception e) {
			throw new SAXException("Caught error for uri=" + uri + ", localName=" + localName + ", qName=" 
				+ qName + ", reason=" 
				+ e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Text must be delivered before the pop so it reaches the adapter created for this
		// element.
		endCharacters();
		_elementName = null; 
		Adapter a = pop();
		try {
			// An adapter that returned itself for a child is still on top after that child ends,
			// so it stays open until its own element ends.
			if (_stack.size() == 0 || a != peek()) {
				// Only close when the adapter is not still in use further down the stack
				a.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SAXException("Caught error for uri=" + uri + ", localName=" + localName + ", qName=" + qName + ", reason=" + e.getLocalizedMessage(), e);
		}		
	}

	/** 
	 * Consume characters until a new tag is encountered
	 * {@inheritDoc}
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so the pieces are joined; a zero-length
		// first call still starts the text as an empty string.
		if (_characters == null) {
			if (length > 0) {
				_characters = new String(ch, start, length);
			}
			else {
				_characters = "";
			}
		}
		else {
			if (length > 0) {
				_characters = _characters.concat(new String(ch, start, length));
			}
		}
	}
	
	/**
	 * Passes the collected, trimmed text of the current element to the adapter
	 * on top of the stack.
	 * @throws SAXException
	 */
	private void endCharacters() throws SAXException {
		Adapter a = peek();
		// Whitespace-only text passes this check and reaches the adapter as an empty string after
		// trimming.
		if (_characters != null && _characters.length() > 0) {
			if (_elementName != null && _elementName.length() > 0) {
				_characters = _characters.trim(); 
				try {
					a.text(_elementName, _characters);
				}
				catch (Exception e) {
					e.printStackTrace();
					throw new SAXException("Caught error for characters: " + _characters + ", reason=" + e.getLocalizedMessage(), e);
				}
				finally {
					// Cleared even if the adapter throws, so the text is never delivered twice.
					_characters = null; 
				}
			}
		}
	}

	public void push(Adapter a) {
		_stack.push(a);
	}

	public Adapter pop() {
		return (Adapter) _stack.pop();
	}

	public Adapter peek() {
		// Returns null on an empty stack instead of throwing, which startElement relies on to seed
		// the stack.
		Adapter adapter = null;
		if (_stack.size() > 0) {
			adapter = (Adapter) _stack.peek();
		}
		return adapter;
	}

	public Adapter create(String qName, Attributes attributes) throws Exception {
		return new XMLBaseAdapter(_dataHandlerEnv);
	}
}
