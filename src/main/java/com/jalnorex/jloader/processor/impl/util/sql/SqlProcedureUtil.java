package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/***************************************************
Utility for executing sql functions in Oracle and
retrieving function execution status.
***************************************************/

public class SqlProcedureUtil {

    private static final Logger _logger = Logger.getLogger(SqlProcedureUtil.class);

    /** 
     * Private constructor to disallow instantiation
     */
    private SqlProcedureUtil() {
		
    }
    


    /**************************************************
     * Execute a stored procedure.
     * Execution status is returned.
     * 
     * @param connection connection to be used
     * @param procedureName name of the procedure
     * @param procedureParam1 first parameter for stored procedure
     * @param procedureParam2 second parameter for stored procedure
     * @param enableTrace true if tracing for the sql session should be enabled
     * @result status for procedure execution
     **************************************************/
    public static SqlProcedureResult executeProcedureWithResult(Connection connection,
                                                                String procedureName,
                                                                String procedureParam1,
                                                                String procedureParam2,
                                                                boolean enableTrace) throws SQLException {
        
        _logger.info("Executing procedure: " + procedureName);
				
        // assemble the call statement
        String sqlStatement = "{ call " + procedureName + "(?, ?, ?, ?) }";	
        _logger.info("SQL Statement: " + sqlStatement);

        CallableStatement sqlAgent = null;
        SqlProcedureResult retval = null;
        
        try {
            // setup for tracing if specified
            if (enableTrace) {
                // The trace file identifier is built from the two parameters, so "A" and "B" give
                // "A_B". Tracing is turned on before the call is prepared so that the whole call
                // is traced.
                SqlConnectionUtil.turnOnTrace(connection, procedureParam1 + "_" + procedureParam2);
            }

            // initialize the procedure
            sqlAgent = connection.prepareCall(sqlStatement);
            // The procedure must accept two IN strings followed by an OUT integer status and an
            // OUT varchar message, in that order.
            sqlAgent.setString(1, procedureParam1);
            sqlAgent.setString(2, procedureParam2);
            sqlAgent.registerOutParameter(3, java.sql.Types.INTEGER);
            sqlAgent.registerOutParameter(4, java.sql.Types.VARCHAR);

            // execute the procedure
            sqlAgent.execute();

            // check the results
            retval = new SqlProcedureResult(sqlAgent.getInt(3), sqlAgent.getString(4));
        } finally {
            WmSqlUtil.close(sqlAgent);
            // Tracing is turned off even if the call failed. If turning it off throws, that error
            // replaces any earlier exception.
            if (enableTrace) {
                // disable tracing; if it was enabled
                SqlConnectionUtil.turnOffTrace(connection);
            }
        }

        _logger.info("Executed procedure " + procedureName + " result " + retval);

        return retval;
     }	
	
    
    /**************************************************
     * Execute a stored procedure.
     * 
     * @param connection connection to be used
     * @param procedureName name of the procedure
     * @param procedureParam1 first parameter for stored procedure
     * @result status for procedure execution
     **************************************************/
    public static SqlProcedureResult executeProcedureWithResult(Connection connection,
																String procedureName,
																String procedureParam1
     														    ) throws SQLException {
		
		// This overload never enables tracing.
		_logger.info("Executing procedure: " + procedureName);
						

		// assemble the call statement
		String sqlStatement = "{ call " + procedureName + "(?, ?, ?) }";	
		_logger.info("SQL Statement: " + sqlStatement);

		CallableStatement sqlAgent = null;
		SqlProcedureResult retval = null;
				
		try {
	
			// initialize the procedure
			sqlAgent = connection.prepareCall(sqlStatement);
			// The procedure signature is one IN string, then an OUT integer status and an OUT
			// varchar message.
			sqlAgent.setString(1, procedureParam1);
			sqlAgent.registerOutParameter(2, java.sql.Types.INTEGER);
			sqlAgent.registerOutParameter(3, java.sql.Types.VARCHAR);

			// execute the procedure
			sqlAgent.execute();

			// check the results
			retval = new SqlProcedureResult(sqlAgent.getInt(2), sqlAgent.getString(3));
		} finally {
			WmSqlUtil.close(sqlAgent);
		}

		_logger.info("Executed procedure " + procedureName + " result " + retval);

		return retval;
	}	
	
 
}
