/*
 * Describes a single counter: its name and index, plus accumulator, bit size, reset test and
 * special-field properties.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

public interface ICounterInfo
{
	int getIndex( );
	void setIndex( int index );
	String getName( );
	void setName( String name );
	boolean getAccumulator( );
	int getBitSize( );
	boolean getResetTest( );
	boolean isSpecialField();

}
