/*
 * Default Adapter behaviour: close and text do nothing, and create returns this same adapter, so
 * child elements stay with it.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import org.xml.sax.Attributes;

public abstract class BaseAdapter implements Adapter 
{
	public void close() throws Exception {}
	
	public void text(String name, String text) throws Exception {}
	
	public Adapter create(String name, Attributes attributes) throws Exception 
	{
		return this;
	}
}
