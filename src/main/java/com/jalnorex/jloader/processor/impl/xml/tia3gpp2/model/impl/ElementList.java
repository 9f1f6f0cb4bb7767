package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementListEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * this class provides access to the entire element list file.
 * It is basically the contents of a set of tsv data.
 */
public class ElementList implements IElementList {

	private List _elements = new ArrayList();
	
	public ElementList(BufferedReader in)
		throws JLoaderException {
		
		try {
			// Every line is read, and the first malformed line stops the load with a
			// JLoaderException.
			String line = "";
			while ((line = in.readLine()) != null) {
				processLine(line);
			}		
		}
		catch (IOException e) {
			throw new JLoaderException("IO Error reading element list: " + e.getMessage(), e);
		}
	}
	
	private void processLine(String line) throws JLoaderException {
		// comment or empty line?
		if (line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		// Fields are split on tabs, keeping trailing empty fields, so an empty technology at the
		// end of the line still counts.
		String[] fields = line.split("\\t", -1);
		
		// Column order is name, system, id, release, an ignored field, type, technology. Extra
		// fields are ignored.
		if (fields.length < 7) {
			throw new JLoaderException("Badly formed element_list line. Not enough fields: " + line);
		}
		int i = 0;
		IElementListEntry elel = new ElementListEntry();
		elel.setElementName(fields[i++]);
		elel.setSystem(fields[i++]);
		elel.setElementId(fields[i++]);
		elel.setRelease(fields[i++]);
		// the fifth field is not used
		i++;
		elel.setType(fields[i++]);
		elel.setTechnology(fields[i++]);
		
		// Only name, system and type must be non-empty; id, release and technology may be empty
		// strings.
		if (elel.getElementName() == null || elel.getElementName().length() == 0) {
			throw new JLoaderException("Element name cannot be null in element_list: " + line);			
		}
		if (elel.getSystem() == null || elel.getSystem().length() == 0) {
			throw new JLoaderException("System cannot be null in element_list: " + line);			
		}
		if (elel.getType() == null || elel.getType().length() == 0) {
			throw new JLoaderException("Type cannot be null in element_list: " + line);			
		}
		
		_elements.add(elel);
	}

	/**
	 * return the entry with the given element name and type, or null if there is none.
	 */
	public IElementListEntry getElement(String element, String type) {
		// This is a linear scan, and the first match in file order wins if the same name and type
		// appear more than once.
		for (Iterator it=_elements.iterator(); it.hasNext(); ) {
			IElementListEntry el = (IElementListEntry) it.next();
			
			if (el.getElementName().equals(element) && el.getType().equals(type)) {
				return el;
			}
		}

		return null;
	}
	
	/**
	 * return a list of all IElementListEntries in the given system.
	 */
	public List getElementsInSystem(String system, String type) {
		List list = new ArrayList();
		for (Iterator it=_elements.iterator(); it.hasNext(); ) {
			IElementListEntry el = (IElementListEntry) it.next();
			// Neither system nor type may be null, since equals is called on them. An empty list
			// is returned when nothing matches.
			if (system.equals(el.getSystem()) && type.equals(el.getType())) {
				list.add(el);
			}
		}

		return list;
	}
}
