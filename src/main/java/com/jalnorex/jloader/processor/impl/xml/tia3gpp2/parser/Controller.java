/*
 * Contract for a stack of adapters, where push, pop and peek manage the active adapter, plus
 * logger access and creation of an adapter by element name.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public interface Controller 
{
	public void push(Adapter adapter);
	public Adapter pop();
	public Adapter peek();
	public Logger getLogger();
	public Adapter create(String name, Attributes attributes) throws Exception;
}
