/*
 * Contract for a handler of one XML element level: it takes the element's attributes, returns the
 * adapter for each child element, receives child element text, and has a close hook.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import org.xml.sax.Attributes;

public interface Adapter 
{
	public void setAttributes(Attributes attributes);
	public Adapter create(String elementName, Attributes attributes) throws Exception;
	public String getName();
	public void text(String elementName, String elementText) throws Exception;
	public void close() throws Exception;
}
