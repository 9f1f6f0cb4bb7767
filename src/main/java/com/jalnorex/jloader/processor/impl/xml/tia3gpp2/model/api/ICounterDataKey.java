/*
 * Keys counter data by element id, timestamp and distinguished name, and redeclares equals and
 * hashCode so keys can be compared.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;

public interface ICounterDataKey
{
	public String getElementId( );
	public Date getTstamp( );
	public IDistinguishedName getDistinguishedName( );
	public int hashCode( );
	public boolean equals( Object otherObject );
}
