package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List backed array of counter values; null elements are allowed.
 */
public class CounterDataArray implements ICounterDataArray
{
	private List _items = new ArrayList();

	public CounterDataArray()
	{
	}

	public boolean add(Object newItem)
	{
		return _items.add(newItem);
	}

	public Object get(int index)
	{
		return _items.get(index);
	}

	public int size()
	{
		return _items.size();
	}

	/**
	 * Add the values of a comma separated list, as FileCounterGroupIO writes it; an empty slot is
	 * a null value.
	 */
	public void setValues(String values)
	{
		Iterator itr = new DelimitedStringUtil(',').parse(values);
		while (itr.hasNext())
		{
			String value = (String) itr.next();
			// An empty slot becomes null, so "5,,7," adds 5, null, 7, null: four values. An empty
			// string adds nothing.
			_items.add(value.length() > 0 ? value : null);
		}
	}

	public String toString()
	{
		return _items.toString();
	}
}
