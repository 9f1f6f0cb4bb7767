/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here.
 * Oracle cannot be had either: the connect string is MariaDB's, with sql_mode=ORACLE, and the
 * connections are handed out with autoCommit off. MariaDB has no cursor parameters, so an OUT
 * parameter registered with Oracle's cursor type reads as the result set the procedure selected.
 */
package com.jalnorex.common.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

public class DbConnectionUtil {

    /** Oracle's type code of a reference cursor. */
    private static final int ORACLE_CURSOR = -10;

    public static String makeOracleConnectString(String host, String dbName, String port) {
        return "jdbc:mariadb://" + host + ":" + port + "/" + dbName + "?sessionVariables=sql_mode=ORACLE";
    }

    public static Connection getConnection(String url, String user, String pass) throws SQLException {
        final Connection connection = DriverManager.getConnection(url, user, pass);
        connection.setAutoCommit(false);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("equals")) {
                            return Boolean.valueOf(proxy == args[0]);
                        }
                        Object result = call(connection, method, args);
                        return method.getName().equals("prepareCall") ? cursorCall((CallableStatement) result) : result;
                    }
                });
    }

    /**
     * The URL names the transport, so the socket flag changes nothing here.
     */
    public static Connection getConnection(String url, String user, String pass, boolean useUnixSocket)
            throws SQLException {
        return getConnection(url, user, pass);
    }

    private static CallableStatement cursorCall(final CallableStatement statement) {
        final Set cursors = new HashSet();
        return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
                new Class[] {CallableStatement.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("registerOutParameter") && args[1].equals(Integer.valueOf(ORACLE_CURSOR))) {
                            cursors.add(args[0]);
                            statement.registerOutParameter(((Integer) args[0]).intValue(), Types.INTEGER);
                            return null;
                        }
                        if (name.equals("getObject") && cursors.contains(args[0])) {
                            return statement.getResultSet();
                        }
                        return call(statement, method, args);
                    }
                });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
