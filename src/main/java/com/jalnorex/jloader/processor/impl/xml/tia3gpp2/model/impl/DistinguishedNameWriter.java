package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes pairs as "type=name" joined by commas. For example, pairs (a,1) and (b,2) give "a=1,b=2".
 */
public class DistinguishedNameWriter implements IDistinguishedNamePrinter {

	private Writer _out;
	boolean _first = true;
	
	public DistinguishedNameWriter(Writer out) {
		super();
		_out = out;
	}

	/**
	 * writes the pair as type=name, separated from the previous pair by a comma.
	 */
	public void print(String type, String name) {
		try {
			if (!_first) {
				_out.write(",");
			}
			else {
				// The comma is written only between pairs, never before the first one.
				_first = false;
			}
			_out.write(type);
			_out.write("=");
			_out.write(name);
		}
		catch (IOException e) {
			// write errors are ignored here
		}
	}

	/**
	 * Only the comma state is cleared; text already written to the Writer stays there.
	 */
	public void reset() {
		_first = true;
	}
}
