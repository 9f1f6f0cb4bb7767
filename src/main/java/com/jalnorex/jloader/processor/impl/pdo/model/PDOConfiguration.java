package com.jalnorex.jloader.processor.impl.pdo.model;

import java.util.HashMap;

/**
 * 
 * This class provides an in memory representation of the
 * PDO configuration data for the JLoader system.
 *
 */
public class PDOConfiguration
{
	private HashMap pdoEntryMap = null;
	
	public PDOConfiguration()
	{
		pdoEntryMap = new HashMap();
		
	}
	
	/**
	 * Returns null when no entry has been added for the record type.
	 */
	public PDORecordConfiguration mapPDOEntry( String recordType )
	{
		return (PDORecordConfiguration)pdoEntryMap.get( recordType );
	}
	
	/**
	 * Entries are keyed by their record type, so adding a second entry with the same type replaces
	 * the first.
	 */
	public void addPDOEntry( PDORecordConfiguration pdoRecordType )
	{
		pdoEntryMap.put( pdoRecordType.getRecordType(), pdoRecordType );
	}
}
