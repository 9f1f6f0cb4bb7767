/*
 * Collects the ICounterData records of one counter group, keyed by ICounterDataKey, together with
 * a timestamp and a granularity period. Records are stored and fetched by key, iterated, and
 * merged in from another ICounterGroupData with addAll.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;
import java.util.Iterator;

public interface ICounterGroupData
{
	public ICounterGroup getCounterGroup( );
	public ICounterData getCounterData( ICounterDataKey key );
	public void putCounterData( ICounterDataKey key, ICounterData data );
	public boolean containsCounterData( ICounterDataKey key );
	public Iterator getCounterDataIterator( );
	public void addAll( ICounterGroupData otherCounterGroupData );
	public void setTstamp( Date tstamp );
	public Date getTstamp( );
	public void setGranularityPeriod( int granularityPeriod );
	public int getGranularityPeriod( );
}
