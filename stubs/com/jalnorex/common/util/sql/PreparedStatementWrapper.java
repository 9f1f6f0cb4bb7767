/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a PreparedStatement handing every call on to another, keeping the bound values so that
 * toString shows them beside the SQL in the log.
 */
package com.jalnorex.common.util.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class PreparedStatementWrapper implements PreparedStatement {

    private PreparedStatement _statement;

    /** Bound values by parameter index. */
    private Map _values = new TreeMap();

    public PreparedStatementWrapper(PreparedStatement statement) {
        _statement = statement;
    }

    public String toString() {
        return _statement + " values " + _values;
    }

    public ResultSet executeQuery() throws SQLException {
        return _statement.executeQuery();
    }

    public int executeUpdate() throws SQLException {
        return _statement.executeUpdate();
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), null);
        _statement.setNull(parameterIndex, sqlType);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setDouble(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setDate(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setTime(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setTimestamp(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setAsciiStream(parameterIndex, x, arg2);
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setUnicodeStream(parameterIndex, x, arg2);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setBinaryStream(parameterIndex, x, arg2);
    }

    public void clearParameters() throws SQLException {
        _values.clear();
        _statement.clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setObject(parameterIndex, x, arg2);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setObject(parameterIndex, x);
    }

    public boolean execute() throws SQLException {
        return _statement.execute();
    }

    public void addBatch() throws SQLException {
        _statement.addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader x, int arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setCharacterStream(parameterIndex, x, arg2);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setRef(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setBlob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setClob(parameterIndex, x);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setArray(parameterIndex, x);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return _statement.getMetaData();
    }

    public void setDate(int parameterIndex, Date x, Calendar arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setDate(parameterIndex, x, arg2);
    }

    public void setTime(int parameterIndex, Time x, Calendar arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setTime(parameterIndex, x, arg2);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setTimestamp(parameterIndex, x, arg2);
    }

    public void setNull(int parameterIndex, int sqlType, String arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), null);
        _statement.setNull(parameterIndex, sqlType, arg2);
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setURL(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return _statement.getParameterMetaData();
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setRowId(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setNString(parameterIndex, x);
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setNCharacterStream(parameterIndex, x, arg2);
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setNClob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Reader x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setClob(parameterIndex, x, arg2);
    }

    public void setBlob(int parameterIndex, InputStream x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setBlob(parameterIndex, x, arg2);
    }

    public void setNClob(int parameterIndex, Reader x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setNClob(parameterIndex, x, arg2);
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setSQLXML(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int arg2, int arg3) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), x);
        _statement.setObject(parameterIndex, x, arg2, arg3);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setAsciiStream(parameterIndex, x, arg2);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setBinaryStream(parameterIndex, x, arg2);
    }

    public void setCharacterStream(int parameterIndex, Reader x, long arg2) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setCharacterStream(parameterIndex, x, arg2);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setAsciiStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setBinaryStream(parameterIndex, x);
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setCharacterStream(parameterIndex, x);
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setNCharacterStream(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setClob(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setBlob(parameterIndex, x);
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        _values.put(Integer.valueOf(parameterIndex), "<stream>");
        _statement.setNClob(parameterIndex, x);
    }

    public ResultSet executeQuery(String arg0) throws SQLException {
        return _statement.executeQuery(arg0);
    }

    public int executeUpdate(String arg0) throws SQLException {
        return _statement.executeUpdate(arg0);
    }

    public void close() throws SQLException {
        _statement.close();
    }

    public int getMaxFieldSize() throws SQLException {
        return _statement.getMaxFieldSize();
    }

    public void setMaxFieldSize(int arg0) throws SQLException {
        _statement.setMaxFieldSize(arg0);
    }

    public int getMaxRows() throws SQLException {
        return _statement.getMaxRows();
    }

    public void setMaxRows(int arg0) throws SQLException {
        _statement.setMaxRows(arg0);
    }

    public void setEscapeProcessing(boolean arg0) throws SQLException {
        _statement.setEscapeProcessing(arg0);
    }

    public int getQueryTimeout() throws SQLException {
        return _statement.getQueryTimeout();
    }

    public void setQueryTimeout(int arg0) throws SQLException {
        _statement.setQueryTimeout(arg0);
    }

    public void cancel() throws SQLException {
        _statement.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return _statement.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        _statement.clearWarnings();
    }

    public void setCursorName(String arg0) throws SQLException {
        _statement.setCursorName(arg0);
    }

    public boolean execute(String arg0) throws SQLException {
        return _statement.execute(arg0);
    }

    public ResultSet getResultSet() throws SQLException {
        return _statement.getResultSet();
    }

    public int getUpdateCount() throws SQLException {
        return _statement.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return _statement.getMoreResults();
    }

    public void setFetchDirection(int arg0) throws SQLException {
        _statement.setFetchDirection(arg0);
    }

    public int getFetchDirection() throws SQLException {
        return _statement.getFetchDirection();
    }

    public void setFetchSize(int arg0) throws SQLException {
        _statement.setFetchSize(arg0);
    }

    public int getFetchSize() throws SQLException {
        return _statement.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return _statement.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return _statement.getResultSetType();
    }

    public void addBatch(String arg0) throws SQLException {
        _statement.addBatch(arg0);
    }

    public void clearBatch() throws SQLException {
        _statement.clearBatch();
    }

    public int[] executeBatch() throws SQLException {
        return _statement.executeBatch();
    }

    public Connection getConnection() throws SQLException {
        return _statement.getConnection();
    }

    public boolean getMoreResults(int arg0) throws SQLException {
        return _statement.getMoreResults(arg0);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return _statement.getGeneratedKeys();
    }

    public int executeUpdate(String arg0, int arg1) throws SQLException {
        return _statement.executeUpdate(arg0, arg1);
    }

    public int executeUpdate(String arg0, int[] arg1) throws SQLException {
        return _statement.executeUpdate(arg0, arg1);
    }

    public int executeUpdate(String arg0, String[] arg1) throws SQLException {
        return _statement.executeUpdate(arg0, arg1);
    }

    public boolean execute(String arg0, int arg1) throws SQLException {
        return _statement.execute(arg0, arg1);
    }

    public boolean execute(String arg0, int[] arg1) throws SQLException {
        return _statement.execute(arg0, arg1);
    }

    public boolean execute(String arg0, String[] arg1) throws SQLException {
        return _statement.execute(arg0, arg1);
    }

    public int getResultSetHoldability() throws SQLException {
        return _statement.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        return _statement.isClosed();
    }

    public void setPoolable(boolean arg0) throws SQLException {
        _statement.setPoolable(arg0);
    }

    public boolean isPoolable() throws SQLException {
        return _statement.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        _statement.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return _statement.isCloseOnCompletion();
    }

    public <T> T unwrap(Class<T> arg0) throws SQLException {
        return _statement.unwrap(arg0);
    }

    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        return _statement.isWrapperFor(arg0);
    }
}
