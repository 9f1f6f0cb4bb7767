package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

/**
 * this class provides the ability to print a distinguished name
 * which is broken down into a series of (type, name) sets.
 * the name of each element of the dn is appended to a string buffer,
 * separated from the previous name by the separator.
 */
public class DistingushedNamePrinter implements IDistinguishedNamePrinter {


	/**
	 * Only names are printed; types are dropped. For example, pairs (a,x) and (b,y) give "x-y".
	 */
	private boolean _first = true;
	private StringBuffer _buffer = new StringBuffer();
	/**
	 * Protected, so subclasses can use a separator other than "-".
	 */
	protected String _separator = "-";
	
	public DistingushedNamePrinter() {
		super();
	}

	/**
	 * print the name of a dn (type, name) pair into the buffer
	 * @param type -the dn type
	 * @param name -the name of the dn element
	 */
	public void print(String type, String name) {
		if (!_first) {
			_buffer.append(_separator);
		} 
		else {
			_first = false;
		}
	
		_buffer.append(name);
	}

	public void reset() {
		if (!_first) {
			// A new buffer is used, so a String already returned by toString() is not affected.
			_buffer = new StringBuffer();
			_first = true;
		}
	}
	
	public String toString() {
		return _buffer.toString();
	}

}
