/*
 * Supplies a one-parameter procedure call for the post-load step, binding the table reference from
 * CounterGroupTable and doing nothing with results.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * See PostLoadProcedureDAO
 */
public class WmlPostLoadProcedureDAO extends PostLoadProcedureDAO {


    private static final Logger logger = Logger.getLogger(WmlPostLoadProcedureDAO.class);

    protected String generateSQL(String procedureName) {
        StringBuffer sb = new StringBuffer();
        // Example: the name LOAD_PROC gives { call LOAD_PROC(?) }.
        sb.append("{ call ").append(procedureName).append("(?) }");
        return sb.toString();
    }

    protected void fillStatement(CallableStatement stmt, String loadId, CounterGroupTable ct) throws SQLException {
        String tableNameRef = ct.getWmlTableRef();
        if (logger.isDebugEnabled()) {
            logger.debug(" Fill post load procedure with table ref " + tableNameRef);
        }
        // loadId is not bound; only the table reference fills the single placeholder.
        stmt.setString(1, tableNameRef);

    }

    /**
     * Empty, so on failure the base class goes straight on to rollback.
     */
    protected void processResult(CallableStatement stmt) throws SQLException {

    }
}
