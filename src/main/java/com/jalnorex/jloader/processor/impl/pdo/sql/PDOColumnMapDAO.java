/*
 * Reads record type and counter name pairs from the column map view and builds a lookup from each
 * counter name to the record types it feeds, with their record configurations. A configuration is
 * taken from the given PDOConfiguration, or else fetched from the database through PDOConfigDAO
 * and added to it, so both arguments change in place. Each counter name is also appended to its
 * configuration's counter list.
 */
package com.jalnorex.jloader.processor.impl.pdo.sql;

import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class extracts the columns feeding into the table
 * and provides map from one or more columns to the given
 * record type name.
 *
 */
public class PDOColumnMapDAO
{
	private Connection _connection;
	
	public PDOColumnMapDAO( Connection connection )
	{
		_connection = connection;
	}
	
	public void fetchMapData(
		Map columnRecordTypeMap,
		PDOConfiguration pdoConfiguration )
		throws SQLException
	{
		String sql = 
			"  SELECT v.record_type, v.counter_name" +
			"     FROM jloader_pdo_colmap_vw v";
		
		PreparedStatement ps = _connection.prepareStatement( sql );
		
		try
		{
			ResultSet resultSet = ps.executeQuery();
			
			try
			{
				while ( resultSet.next() )
				{
					String recordType = resultSet.getString( 1 );
					String columnName = resultSet.getString( 2 );
					PDORecordConfiguration config = 
						pdoConfiguration.mapPDOEntry( recordType );
					
					// Rows whose record type is found in neither the in-memory configuration nor
					// the database are skipped.
					if ( config == null )
					{
						config = PDOConfigDAO.getPDORecordConfiguration(
							_connection, recordType );
						
						if ( config != null )
						{
							pdoConfiguration.addPDOEntry( config );
							config.setCounterNameList( new ArrayList() );
						}
					}
					
					if ( config != null )
					{
						// a record configuration read from a configuration file has no list yet
						if ( config.getCounterNameList() == null )
							config.setCounterNameList( new ArrayList() );
						Map recordTypeMap =
							(Map)columnRecordTypeMap.get( columnName );
						
						if ( recordTypeMap == null )
						{
							recordTypeMap = new HashMap();
							columnRecordTypeMap.put( columnName, recordTypeMap );
						}
						
						// For rows (A, c1), (B, c1), (A, c2) the map ends as c1 to {A, B} and c2
						// to {A}, and A's counters are [c1, c2].
						recordTypeMap.put( recordType, config );
						
						config.getCounterNameList().add( columnName );
					}
				}
			}
			finally
			{
				resultSet.close();
			}
		}
		finally
		{
			ps.close();
		}
	}
}
