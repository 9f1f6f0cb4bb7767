/*
 * Runs an optional per-table stored procedure after a load, with subclasses supplying the call
 * text, the parameter binding and any result handling. call first checks the table's procedure
 * name, then prepares, fills, executes and reads results, in that order.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * DAO object for staging to target load procedure
 *
 * @see WmlPostLoadProcedureDAO for implementation details
 */
public abstract class PostLoadProcedureDAO {
    private static final Logger logger = Logger.getLogger(PostLoadProcedureDAO.class);

    public void call(Connection conn, String loadId, CounterGroupTable ct) throws JLoaderException {
        // nothing to do if no procedure name is specified
        String procName = ct.getPostLoadProc();
        // A null or empty name is not an error: it is logged at info level and nothing runs.
        if (procName == null || procName.length() == 0) {
            logger.info("No post load procedure for table " + ct.getTableName());
            return;
        }

        // create the SQL using the procedure name
        String sql = generateSQL(procName);

        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(sql);

            // loadId is handed to fillStatement unchanged; whether it is bound depends on the
            // subclass.
            fillStatement(stmt, loadId, ct);
            stmt.execute();

            processResult(stmt);
        } catch (SQLException e) {
            logger.error("Error while executing procedure " + sql);
            logger.error("Error message is " + e.getMessage());
            // On failure the statement is still offered to processResult and then the connection
            // is rolled back; exceptions from both steps are swallowed so the caller sees only the
            // JLoaderException thrown below.
            try {
                processResult(stmt);
            } catch (SQLException ignore) {
            }

            try {
                conn.rollback();
            } catch (Exception ignore) {
            }
            throw new JLoaderException(" ");
        } finally {
            WmSqlUtil.close(stmt);
        }
    }

    protected abstract String generateSQL(String procName);

    protected abstract void fillStatement(CallableStatement stmt, String loadId, CounterGroupTable ct) throws SQLException;

    protected abstract void processResult(CallableStatement stmt) throws SQLException;
}
