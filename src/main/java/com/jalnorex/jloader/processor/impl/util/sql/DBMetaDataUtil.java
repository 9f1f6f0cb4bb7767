package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/***************************************************
Utility class for retrieving meta data from an
Oracle database.
***************************************************/
public class DBMetaDataUtil {
	
	// logger
    private static Logger logger = Logger.getLogger(DBMetaDataUtil.class);
	
	/***************************************************
	Private constructor - class should not be instantiated
	***************************************************/
	private DBMetaDataUtil() {
	}
	
	/**************************************************
	Retrieve meta data describing columns for the
	specified oracle table.
		@param tableName name of the table
		@param connection connection to be used
		@return list of ColumnMetaData for all columns
			on the table
	***************************************************/		
	public static List getColumnData(String tableName, Connection connection)
	throws SQLException, JLoaderException {		
		
		// The name is upper-cased because user_tab_columns stores unquoted names in upper case.
		// Only tables owned by the connecting user are found.
		String tableNameUpperCase = tableName.toUpperCase();
		logger.debug("getColumnData: retrieving column data for table " + tableNameUpperCase);
		
		// list of ColumnMetaData to return
		List retval = new ArrayList();
		
		// build the SQL
		String dataTypeSql = "  SELECT column_name, data_type, data_scale     " +
								"FROM user_tab_columns    " +
								"WHERE table_name = ? " +
								"ORDER BY column_id";
				
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// The statement is prepared before the try block, so a failure here has nothing to close.
		pstmt = connection.prepareStatement(dataTypeSql);
		try {
			pstmt.setString(1, tableNameUpperCase);
			rs = pstmt.executeQuery();
					
		    // loop through each result of result set 
		    while (rs.next()) {
				
		    	// intialize result values
				String columnName = rs.getString(1);
				String columnTypeStr = rs.getString(2);
				// getInt returns 0 for a NULL scale, so a NUMBER column with no scale is treated
				// as an integer.
				int dataScale = rs.getInt(3);
				int columnType = ColumnMetaData.COL_TYPE_UNKNOWN;
				
		        // convert Oracle column type to ColumnMetaData column type
				if ("NUMBER".equals(columnTypeStr)) {
				    // A positive scale means the number has decimal places, for example
				    // NUMBER(10,2) has scale 2 and becomes COL_TYPE_FLOAT, while NUMBER(10)
				    // becomes COL_TYPE_INT.
				    if (dataScale > 0)
	    	 			columnType = ColumnMetaData.COL_TYPE_FLOAT;
				    else 
	    	 			columnType = ColumnMetaData.COL_TYPE_INT;
				} else if ("FLOAT".equals(columnTypeStr)) {
				    columnType = ColumnMetaData.COL_TYPE_FLOAT;
				} else if ("VARCHAR2".equals(columnTypeStr)) {
				    columnType = ColumnMetaData.COL_TYPE_STRING;
				} else if ("DATE".equals(columnTypeStr)) {
				    columnType = ColumnMetaData.COL_TYPE_DATE;			
				} else {
					// An unsupported type fails the whole lookup instead of producing
					// COL_TYPE_UNKNOWN, so callers never receive that code from here.
					String err = "Unsupported column type " + columnTypeStr + 
						" for table column " + tableNameUpperCase + "." + columnName;
					logger.error(err);
					throw new JLoaderException(err);
				}
				
		 		ColumnMetaData cmd = new ColumnMetaData(columnName, columnType);
		 		logger.debug("add column meta data type: " + columnTypeStr + " data " + cmd);
		 		retval.add(cmd);
			}
			
		    // if no columns at all then table probably doesn't exist
		    if (retval.size() == 0) {
				// Zero rows is reported as a missing table. The same happens if the table is owned
				// by another schema, because only the user's own columns are queried.
				throw new JLoaderException("No columns found for table " + tableNameUpperCase + 
					" table does not exist");            
		    }
		} finally {
		    // close statement (also closes the result set)
		    WmSqlUtil.close(pstmt);
		}

		return retval;
	}
	
}
