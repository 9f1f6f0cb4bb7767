/*
 * Holds one record of counter values for a counter group, stored and read by integer index. Typed
 * setters and getters cover int, String, float, double, Date and nested ICounterDataArray values,
 * and a value can also be read as a String by counter name. A distinguished name and an
 * ICounterDataKey identify the record. The clobber flag setter takes no argument, so the interface
 * can raise the flag but offers no way to clear it.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

import java.util.Date;

/**
 * Holds the data for a single counter group member.
 */
public interface ICounterData extends AttributeValues
{
	ICounterGroup getCounterGroup( );
	void setAttribute( int index, int value );
	void setAttribute( int index, String value );
	void setAttribute( int index, float value );
	void setAttribute( int index, double value );
	void setAttribute( int index, Date value );
	void setAttribute( int index, ICounterDataArray array );
	void setDistinguishedName( IDistinguishedName DN );
	IDistinguishedName getDistinguishedName( );
	Object getValue( int index );
	int getIntValue( int index );
	String getStringValue( int index );
	float getFloatValue( int index );
	double getDoubleValue( int index );
	Date getDateValue( int index );
	boolean isNull( int index );
	int getSize( );
	String getValue( String counterName );
	void setKey( ICounterDataKey key );
	ICounterDataKey getKey( );
	void setClobberFlag( );
	boolean getClobberFlag( );
}
