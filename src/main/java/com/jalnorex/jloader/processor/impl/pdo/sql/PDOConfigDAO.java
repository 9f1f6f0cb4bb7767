package com.jalnorex.jloader.processor.impl.pdo.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * PDOConfigDAO provides access via 
 * stored procedures to the PDO configuration 
 * data.
 *
 */
public class PDOConfigDAO
{
	private static String GET_PDO_CONFIG_SP =
		"{ CALL JLOADER_PDO.GET_PDO_RECORD(?, ?) }";
	private static String ADD_PDO_CONFIG_SP =
		"{ CALL JLOADER_PDO.ADD_PDO_RECORD(?, ?, ?, ?, ?, ?, ?) }";
	
	private static Logger logger = Logger.getLogger( PDOConfigDAO.class );
	
	public static PDORecordConfiguration getPDORecordConfiguration(
		Connection connection, String recordType )
		throws SQLException
	{
		PDORecordConfiguration config = null;
		
		logger.info( "Retrieve record configuration for record type: " + recordType );
		
		logger.debug( "Executing procedure: " + GET_PDO_CONFIG_SP );
		CallableStatement cs =
			connection.prepareCall( GET_PDO_CONFIG_SP );
		ResultSet rs = null;
		
		try
		{
			cs.setString( 1, recordType );
			// -10 is the Oracle reference cursor type
			cs.registerOutParameter( 2, -10 );
			
			cs.execute();
			
			rs = (ResultSet)cs.getObject( 2 );
			
			if ( rs.next() )
			{
				config = extractPDORecord( rs );
				// The record type is taken from the argument rather than the result row.
				config.setRecordType( recordType );
			}
			else
			{
				logger.info( "Found no match for record type " + recordType + " returning null" );
				return null;
			}
		}
		finally
		{
			// Both result set and statement are closed on the early return and on an error as
			// well as on the normal path.
			WmSqlUtil.close( rs );
			WmSqlUtil.close( cs );
		}
		
		return config;
	}
	
	public static void addPDORecordConfiguration(
		Connection connection, PDORecordConfiguration pdoRecord )
		throws SQLException
	{
		logger.info( "Add PDO Record Config : " + pdoRecord );
		
		logger.debug( "Executing procedure: " + ADD_PDO_CONFIG_SP );
		CallableStatement cs =
			connection.prepareCall( ADD_PDO_CONFIG_SP );
		
		try
		{
			cs.setString( 1, pdoRecord.getRecordType() );
			cs.setString( 2, pdoRecord.getTableName() );
			cs.setString( 3, pdoRecord.getPostLoadProcedure() );
			cs.setInt( 4, pdoRecord.getMaxBatchCount() );
			cs.setString( 5, pdoRecord.getDateFormatString() );
			// A null key column string is passed when no key column is set.
			cs.setString( 6, pdoRecord.getKeyColumns() );
			cs.setString( 7,
				pdoRecord.isPostLoadTracing() ? "Y" : "N" );
			
			cs.executeUpdate();
		}
		finally
		{
			WmSqlUtil.close( cs );
		}
	}
	
	
	/**
	 * Deletes all rows of the PDO record type
	 * configuration table.
	 */
	public static void clearPDORecordConfiguration(
		Connection connection )
		throws SQLException
	{
		final String DELETE_SQL = "DELETE FROM jloader_pdo_record_type";
		Statement statement = connection.createStatement();
		try
		{
			int deleteCount = statement.executeUpdate(DELETE_SQL);
			logger.debug( "clearPDORecordConfiguration deleted: " + deleteCount + " records " );
		}
		finally
		{
			WmSqlUtil.close( statement );
		}
	}
	
	
	private static PDORecordConfiguration extractPDORecord(
		ResultSet rs )
		throws SQLException
	{
		PDORecordConfiguration config = new PDORecordConfiguration();
		
		// The record columns start at index 3, so the first two result columns are not read here.
		int colNum = 3;
		
		config.setTableName( rs.getString( colNum++ ) );
		config.setPostLoadProcedure( rs.getString( colNum++ ) );
		config.setMaxBatchCount( rs.getInt( colNum++ ) );
		config.setDateFormatString( rs.getString( colNum++ ) );
		
		// the key column set is only present when the
		// result has more than seven columns
		if ( rs.getMetaData().getColumnCount() > 7 )
		{
			config.setKeyColumns( rs.getString( colNum++ ) );
		}
		
		config.setPostLoadTracing(
			"Y".equals( rs.getString( colNum++ ) ) );
		
		return config;
	}
}
