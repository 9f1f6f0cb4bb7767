/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here.
 * Oracle cannot be had either: the connect string is MariaDB's, with sql_mode=ORACLE, and the
 * connections are handed out with autoCommit off.
 */
package com.jalnorex.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnectionUtil {

    public static String makeOracleConnectString(String host, String dbName, String port) {
        return "jdbc:mariadb://" + host + ":" + port + "/" + dbName + "?sessionVariables=sql_mode=ORACLE";
    }

    public static Connection getConnection(String url, String user, String pass) throws SQLException {
        Connection connection = DriverManager.getConnection(url, user, pass);
        connection.setAutoCommit(false);
        return connection;
    }

    /**
     * The URL names the transport, so the socket flag changes nothing here.
     */
    public static Connection getConnection(String url, String user, String pass, boolean useUnixSocket)
            throws SQLException {
        return getConnection(url, user, pass);
    }
}
