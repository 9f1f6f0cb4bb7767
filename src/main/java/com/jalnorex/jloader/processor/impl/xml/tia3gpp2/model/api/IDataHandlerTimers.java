/*
 * Tracks elapsed time from a set start time and accumulates values under named timers.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

public interface IDataHandlerTimers
{
	public void setStartTime( long startTime );
	public long getElapsedTime( );
	public void addTime( String timerName, long value );
	public long getTime( String timerName );
}
