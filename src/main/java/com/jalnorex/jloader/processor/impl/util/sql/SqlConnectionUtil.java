package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.DbConnectionUtil;
import com.jalnorex.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Utility class for managing database connections.
 */
public class SqlConnectionUtil {

    private static final Logger _logger = Logger.getLogger(SqlConnectionUtil.class);

    // standard listener port and sql to turn on/off tracing for the session
    private static final String STD_ORACLE_LISTENER_PORT = "1521";
    /**
     * Tracing is enabled per session through ALTER SESSION. Event 10046 at level 8 adds wait
     * events to the trace.
     */
    private static final String TRC_SET_DUMP_UNLIMITED_SQL = "ALTER SESSION SET max_dump_file_size=unlimited";
    private static final String TRC_SET_TRACEFILE_SQL = "ALTER SESSION SET tracefile_identifier=";
    private static final String TRC_SET_TRACING_ON_SQL = "ALTER SESSION SET events '10046 trace name context forever, level 8'";
    private static final String TRC_SET_TRACING_OFF_SQL = "ALTER SESSION SET EVENTS '10046 trace name context OFF'";

    // default connection settings
    private static String dbUser = null;
    /**
     * These values are read once from system properties when the class loads. setConnection later
     * overwrites them for every caller.
     */
    private static String dbPass = null;
    private static String dbHost = null;
    private static String dbName = null;
    private static String dbListenerPort = null;

    static {
        dbUser = System.getProperty("db.user");
        dbPass = System.getProperty("db.pass");
        dbHost = System.getProperty("db.host");
        dbName = System.getProperty("db.name");
        dbListenerPort = System.getProperty("db.listener.port");
    }

    /**
     * Return a default connection based on System properties.
     * 
     * @return a connection
     */
    public static Connection getConnection() throws SQLException {

        // The password is always masked in this message.
        _logger.info("getConnection() for user [" + dbUser + "]" + " pass [****] host [" + dbHost + "]" + " name [" + dbName + "]" + " port ["
                + dbListenerPort + "]");

        // Each call opens a new connection. Pooling and closing are left to the caller, such as
        // DBConnectionFactory.
        return DbConnectionUtil.getConnection(DbConnectionUtil.makeOracleConnectString(dbHost, dbName, dbListenerPort), dbUser, dbPass);
    }

    /**
     * Establish default db connection
     * 
     * @param dbUser
     * @param dbPass
     * @param dbHost
     * @param dbName
     */
    public static void setConnection(String dbUser, String dbPass, String dbHost, String dbName) {

        SqlConnectionUtil.dbUser = dbUser;
        SqlConnectionUtil.dbPass = dbPass;
        SqlConnectionUtil.dbHost = dbHost;
        // The port is always forced to 1521, replacing any db.listener.port value that was read at
        // startup.
        SqlConnectionUtil.dbName = dbName;

        // set to standard Oracle listener port
        SqlConnectionUtil.dbListenerPort = STD_ORACLE_LISTENER_PORT;
    }

    /**
     * Turn on SQL level tracing. Specify tracefile identifier to be appended to trace file name.
     * 
     * @param connection
     * @param traceIdentifier
     * @throws SQLException
     */
    public static void turnOnTrace(Connection connection, String traceIdentifier) throws SQLException {

        _logger.info("turnOnTrace() SQL Tracing to file:  " + traceIdentifier);

        // escape quotes so the identifier stays a single literal
        String safeIdentifier = traceIdentifier == null ? null : traceIdentifier.replace("'", "''");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();

            // set the trace file parameters
            stmt.execute(TRC_SET_DUMP_UNLIMITED_SQL);
            // The identifier is sent as a quoted SQL literal, for example a'b becomes 'a''b'. A
            // null identifier produces the literal 'null'.
            stmt.execute(TRC_SET_TRACEFILE_SQL + "\'" + safeIdentifier + "\'");

            // turn on trace for this session
            stmt.execute(TRC_SET_TRACING_ON_SQL);

        } finally {
            WmSqlUtil.close(stmt);
        }
    }

    /**
     * Turn off SQL level tracing
     * 
     * @param connection
     * @throws SQLException
     */
    public static void turnOffTrace(Connection connection) throws SQLException {
        _logger.info("turnOffTrace() SQL Tracing turned off - see udump directory of oracle install for logs");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(TRC_SET_TRACING_OFF_SQL);
        } finally {
            WmSqlUtil.close(stmt);
        }
    }
}
