/*
 * Holds the array of counter indexes for a counter group. The setter stores the caller's array
 * reference and the getter returns it, and it is null until set.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

public class CounterGroupCounterMap
{
	private int[] _counterIndexTable = null;
	
	public void setCounterIndexTable(int[] counterIndexTable)
	{
		_counterIndexTable = counterIndexTable;
	}
	
	public int[] getCounterIndexTable()
	{
		return _counterIndexTable;
	}
}
