/*
 * Receives counter group attributes as name and value pairs, with one overload for each value
 * type: String, Date, Integer and Double.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;

public interface ICounterGroupAttributePrinter
{
	public void print( String name, String value );
	public void print( String name, Date date );
	public void print( String name, Integer value );
	public void print( String name, Double value );
}
