/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * null-safe closing of JDBC objects, ignoring SQLException.
 */
package com.jalnorex.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WmSqlUtil {

    public static void close(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ignore) {
        }
    }

    public static void close(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException ignore) {
        }
    }

    public static void close(ResultSet resultSet, Statement statement) {
        close(resultSet);
        close(statement);
    }

    public static void close(Statement statement, ResultSet resultSet) {
        close(resultSet, statement);
    }

    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignore) {
        }
    }
}
