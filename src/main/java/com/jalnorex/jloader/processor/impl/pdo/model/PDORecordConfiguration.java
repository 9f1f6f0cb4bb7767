/*
 * Holds the settings for loading one record type: target table, post-load procedure, batch size,
 * date format, key columns, tracing flag and counter names. Key columns arrive as one comma
 * separated string and are kept as a list of trimmed upper-case names. getKeyColumns joins them
 * back with ", " so that setKeyColumns can split the string again. The date format is built from
 * the format string on first use and then cached.
 */
package com.jalnorex.jloader.processor.impl.pdo.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDORecordConfiguration
{
	private String recordType;
	private String tableName;
	private String postLoadProcedure;
	/**
	 * Stays 50 unless a setter overrides it, for example when no max-batch-count is configured.
	 */
	private int maxBatchCount = 50;
	private String dateFormatString = null;
	private boolean postLoadTracing = false;
	private ArrayList keyColumnList = null;
	private List counterNameList = null;
	/**
	 * Cache for getDateFormat; it stays null until the first call.
	 */
	private SimpleDateFormat dateFormat = null;
	
	public PDORecordConfiguration()
	{
	}	
	
	/**
	 * The key column string goes through setKeyColumns, so null leaves the list null; max batch
	 * count and tracing keep their defaults.
	 */
	public PDORecordConfiguration(String recordType,
								  String tableName,
								  String postLoadProcedure,
								  String dateFormatString,
								  String keyColumnString)
	{
		setRecordType( recordType );
		setTableName( tableName );
		setPostLoadProcedure( postLoadProcedure );
		setDateFormatString( dateFormatString );
		setKeyColumns( keyColumnString );
	}
	
	public void setRecordType( String recordType )
	{
		this.recordType = recordType;
	}
	
	public String getRecordType()
	{
		return recordType;
	}
	
	public void setTableName( String tableName )
	{
		this.tableName = tableName;
	}
	
	public String getTableName()
	{
		return tableName;
	}
	
	public void setPostLoadProcedure( String postLoadProcedure )
	{
		this.postLoadProcedure = postLoadProcedure;
	}
	
	public String getPostLoadProcedure()
	{
		return postLoadProcedure;
	}
	
	public void setDateFormatString( String dateFormatString )
	{
		this.dateFormatString = dateFormatString;
	}
	
	public String getDateFormatString()
	{
		return dateFormatString;
	}
	
	public DateFormat getDateFormat()
	{
		// Built once on the first call and cached, so a later setDateFormatString does not change
		// the returned format; the format string must be set before the first call, because
		// SimpleDateFormat rejects null.
		if ( dateFormat == null )
		{
			dateFormat = new SimpleDateFormat( dateFormatString );
		}
		
		return dateFormat;
	}
	
	public String toString()
	{
		return  "recordType: " + recordType +
				" table " + tableName + 
				" date format " + dateFormatString + 
				" column key set [" + getKeyColumns() + "]" + 
				" post load procedure " + postLoadProcedure +
				" sql tracing " + postLoadTracing;
	}

	public int getMaxBatchCount()
	{
		return maxBatchCount;
	}

	public void setMaxBatchCount( String maxBatchCount )
	{
		// Parses decimal text, so "100" gives 100; empty or non-numeric text throws
		// NumberFormatException.
		this.maxBatchCount = Integer.parseInt( maxBatchCount );
	}

	public void setMaxBatchCount( int maxBatchCount )
	{
		this.maxBatchCount = maxBatchCount;
	}

	public boolean isPostLoadTracing()
	{
		return postLoadTracing;
	}

	public void setPostLoadTracing( boolean postLoadTracing )
	{
		this.postLoadTracing = postLoadTracing;
	}
	
	/**
	 * Sets the key columns with a comma seperated
	 * list of columns
	 * 
	 * @param keyColumnString
	 */
	public void setKeyColumns( String keyColumnString )
	{
		if ( keyColumnString != null )
		{
			setColumnList( keyColumnString );
		}
	}
	
	private void setColumnList( String columnString )
	{
		final String COMMA = ",";
		// Replaces any earlier list. Each part is trimmed and upper-cased, so " id, Name " gives
		// [ID, NAME]; an empty string yields one empty entry, which still counts as configured.
		String[] columns = columnString.split( COMMA );
		keyColumnList = new ArrayList( columns.length );
		
		for ( int n = 0; n < columns.length; n++ )
		{
			String column = columns[ n ].trim().toUpperCase();
			keyColumnList.add( column );
		}
	}
	
	public List getKeyColumnList()
	{
		return keyColumnList;
	}
	
	public boolean isKeyColumnListConfigured()
	{
		// One key column is enough to count as configured.
		return ( keyColumnList != null &&
			keyColumnList.size() > 0 );
	}
	
	public String getKeyColumns()
	{
		// Returns null unless a key column is set, and that null is what gets passed on as the key
		// column string.
		if ( !isKeyColumnListConfigured() ) return null;
		
		Iterator i = keyColumnList.iterator();
		// The first name is taken before the loop so no separator leads: [ID, NAME] gives "ID,
		// NAME".
		StringBuffer buf = new StringBuffer( (String)i.next() );
		
		while ( i.hasNext() )
		{
			buf.append( ", " ).append( i.next() );
		}
		
		return buf.toString();
	}

	public void setCounterNameList( List counterNameList )
	{
		// Keeps the given list itself, and PDOColumnMapDAO later appends counter names to it.
		this.counterNameList = counterNameList;
	}

	public List getCounterNameList()
	{
		return counterNameList;
	}
	
	
}
