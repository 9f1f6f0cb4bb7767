/*
 * Immutable pair of a measurement name and its integer index.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

public class MeasurementType
{
	private String _name;
	private int _index;

	public MeasurementType(String name, int index)
	{
		_name = name;
		_index = index;
	}

	public String getName()
	{
		return _name;
	}

	public int getIndex()
	{
		return _index;
	}
}
