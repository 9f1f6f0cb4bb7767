/*
 * Describes a named counter group tied to an IElement, with an optional version name and a list of
 * counters that pairs counter names with indices. Counters can be added either as a name and index
 * pair or as an ICounterInfo. They can be read back by position, by name, through an iterator or
 * as the whole list. Attributes are emitted through an ICounterGroupAttributePrinter.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

import java.util.Iterator;
import java.util.List;

public interface ICounterGroup extends AttributeValues
{
	public String getCounterGroupName( );
	public IElement getElement( );
	public void setElement( IElement element );
	public void addCounterInfo(
		String counterName, int counterIndex );
	public void setCounterGroupName( String newName );

	/**
	 * Returns the number of counters in the list.
	 */
	public int getCounterListSize( );

	public String getCounterName( int index );
	public int getCounterIndex( String name );
	public Iterator getIterator( );
	public List getCounterInfoList( );
	public void addCounterInfo( ICounterInfo info );
	public void setIgnoreCase( boolean ignoreCase );
	public boolean getIgnoreCase( );
	public String getCounterNames( );
	public void setVersionName( String versionName );
	public String getVersionName( );
	public ICounterGroupKey getKey( );
	public void printAttributes( ICounterGroupAttributePrinter printer );
}
