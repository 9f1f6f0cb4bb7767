/*
 * Holds the rows loaded for one table partition, together with the counter group that describes
 * them. addData stores each row twice: in rowMap under its key, which DiffEngine uses for lookups,
 * and in rowList in insertion order. The setters replace one collection without touching the
 * other, so only addData keeps the two in step.
 */
package com.jalnorex.jloader.difftool.model;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableData
{
	private ICounterGroup counterGroup;

	// the rows
	private Map rowMap;
	private List rowList;

	public TableData(ICounterGroup counterGroup)
	{
		this.counterGroup = counterGroup;
		this.rowMap = new HashMap();
		this.rowList = new ArrayList();
	}

	public ICounterGroup getCounterGroup()
	{
		return counterGroup;
	}

	public List getRowList()
	{
		return rowList;
	}

	public Map getRowMap()
	{
		return rowMap;
	}

	public void setCounterGroup(ICounterGroup counterGroup)
	{
		this.counterGroup = counterGroup;
	}

	public void setRowList(List rowList)
	{
		this.rowList = rowList;
	}

	public void setRowMap(Map rowMap)
	{
		this.rowMap = rowMap;
	}

	public void addData(ICounterDataKey key, ICounterData data)
	{
		this.rowMap.put(key, data);
		this.rowList.add(data);
	}

}
