/*
 * Receives a DN as type and name pairs, and has a reset call.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

public interface IDistinguishedNamePrinter
{
	public void reset( );
	public void print( String type, String name );
}
