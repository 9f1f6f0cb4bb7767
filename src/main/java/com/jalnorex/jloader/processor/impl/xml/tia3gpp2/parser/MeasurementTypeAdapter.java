/*
 * Adapter for an mt element. setAttributes reads the numeric p attribute as the index, and the
 * element's text is added to the shared counter group as a counter with that index. It is built
 * without an environment and keeps nested elements to itself.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import org.xml.sax.Attributes;

public class MeasurementTypeAdapter extends XMLBaseAdapter
{
	static public final String ADAPTER_NAME = "mt";
	/**
	 * Stays -1 unless a non-empty p attribute is set. For example, p="3" with text "x" adds
	 * counter x at index 3.
	 */
	private int _measurementIndex = -1;
	private ICounterGroup _counterGroup;

	public MeasurementTypeAdapter(ICounterGroup counterGroup)
	{
		super(null);
		_counterGroup = counterGroup;
	}

	public String getName()
	{
		return ADAPTER_NAME;
	}

	public Adapter create(String elementName, Attributes attributes) throws Exception
	{
		return this;
	}

	public void text(String elementName, String elementText) throws Exception
	{
		if (elementName.equals("mt"))
		{
			addMeasurementType(elementText);
		}
	}

	protected void addMeasurementType(String name)
	{
		_counterGroup.addCounterInfo(name,_measurementIndex);
	}

	public void setAttributes(Attributes attributes)
	{
		for (int i=0; i<attributes.getLength(); i++)
		{
			String attName = attributes.getQName(i);
			String attValue = attributes.getValue(i);

			if( attName.equals("p") && attValue!=null && attValue.length()>0 )
			{
				// Non-numeric p makes parseInt throw NumberFormatException. If p appears more than
				// once, the last value wins.
				_measurementIndex = Integer.parseInt(attValue);
			}
		}
	}
}
