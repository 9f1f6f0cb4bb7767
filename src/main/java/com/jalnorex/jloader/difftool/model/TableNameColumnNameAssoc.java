/*
 * Holds one table/column pair from an exclusions file line; toString gives, for example, "[T1/C1]"
 * for table T1 and column C1.
 */
package com.jalnorex.jloader.difftool.model;

public class TableNameColumnNameAssoc
{
	private String _tableName;
	private String _columnName;
	
	public String toString()
	{
		return "[" + _tableName + "/" + _columnName + "]";
	}
		
	/**
	 * parseExclusionsFile builds each pair from the text before and after the first tab.
	 */
	public TableNameColumnNameAssoc(String tableName, String columnName)
	{
		setTableName(tableName);
		setColumnName(columnName);
	}
	
	public String getColumnName()
	{
		return _columnName;
	}
	public void setColumnName(String name)
	{
		_columnName = name;
	}

	public String getTableName()
	{
		return _tableName;
	}
	public void setTableName(String name)
	{
		_tableName = name;
	}
}
