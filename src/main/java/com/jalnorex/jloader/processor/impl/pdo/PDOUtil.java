/*
 * Builds and prepares the parameterized INSERT statements that PDOStreamProcessor caches per
 * table. createInsertStatement() reads the table's column metadata, turns it into an INSERT with
 * one placeholder per column, stores the SQL and metadata on a new entry, and prepares it through
 * prepareAndSetStatement(). The processor also calls prepareAndSetStatement() on its own to
 * prepare an entry again after its statement was closed. SQLExceptions from either step are logged
 * and rethrown as JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;
import com.jalnorex.jloader.processor.impl.util.sql.DBMetaDataUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utilities for supporting PDO.
 */
public class PDOUtil
{
    private static Logger logger = Logger.getLogger(PDOUtil.class);

    /**
     * Build a parameterized JDBC insert statement
     * 
     * @param tableName table to insert into
     * @param connection connection used to read the column data and prepare the statement
     * @return the entry holding the prepared insert statement
     */
    public static PreparedStatementEntry createInsertStatement(String tableName, Connection connection) throws JLoaderException
    {
        final String methodName = "createInsertStatement()";
        PreparedStatementEntry entry = null;
        // if we get to this point there isn't an entry for this type of table
        if (logger.isDebugEnabled())
        {
            logger.debug(methodName + " creating prepared statement for table " + tableName);
        }
        try
        {
            // Column order from the metadata fixes both the INSERT column list and the binding
            // order in processLine(). For example, a table T with columns ID and NAME gives INSERT
            // INTO T(ID, NAME) VALUES (?, ?).
            List data = DBMetaDataUtil.getColumnData(tableName, connection);
            StringBuffer colNames = new StringBuffer();
            StringBuffer colValues = new StringBuffer();
            Iterator itr = data.iterator();
            boolean firstColumn = true;
            ColumnMetaData colData;
            while (itr.hasNext())
            {
                colData = (ColumnMetaData) itr.next();
                // The separator goes before every column except the first, so neither list gets a
                // leading or trailing comma.
                if (firstColumn)
                {
                    firstColumn = false;
                }
                else
                {
                    colNames.append(", ");
                    colValues.append(", ");
                }
                colNames.append(colData.getColumnName());
                colValues.append("?");
            }
            String insertCommand = "INSERT INTO " + tableName + "(" + colNames.toString() + ")" + " VALUES (" + colValues.toString() + ")";
            entry = new PreparedStatementEntry(tableName);
            entry.setColumnMetaData(data);
            entry.setSql(insertCommand);
            // The SQL is kept on the entry, so the statement can be prepared again after cleanUp()
            // closes it.
            PDOUtil.prepareAndSetStatement(entry, connection);
        }
        catch (SQLException sqle)
        {
            String message = "createInsertStatement() SQLException while creating prepared statement " + sqle.getErrorCode();
            logger.error(message);
            throw new JLoaderException(message, sqle);
        }
        return entry;
    }
    
    /**
     * Does nothing when the entry already holds a statement, so repeated calls never prepare
     * twice. Otherwise it prepares the stored SQL, and throws JLoaderException when that SQL is
     * null or empty.
     */
    public static void prepareAndSetStatement(PreparedStatementEntry entry, Connection connection) throws JLoaderException
    {
        if(entry.getPreparedStatement() != null)
        {
            return;
        }            
        try
        {
            String sql = entry.getSql();
            if(sql == null || sql.length() <= 0)
            {
                throw new JLoaderException("Empty sql string for PreparedStatementEntry: " + entry.getTableName());
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("Creating PreparedStatement for " + sql);
            }
            PreparedStatement statement =  connection.prepareStatement(sql);
            entry.setPreparedStatement(statement);
        }
        catch (SQLException sqle)
        {
            String message = "createInsertStatement() SQLException while creating prepared statement " + sqle.getErrorCode();
            logger.error(message);
            throw new JLoaderException(message, sqle);
        }
    }    
}
