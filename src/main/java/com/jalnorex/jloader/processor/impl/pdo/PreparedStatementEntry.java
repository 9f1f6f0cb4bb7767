package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.common.util.WmSqlUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Convenience class which holds table and data dictionary related. Also supported batch counts
 * and total row counts.
 */

public class PreparedStatementEntry
{
    private String tableName = null;

    /**
     * Rows added since the last execute; moved into totalRows when the batch runs.
     */
    private int batchCount;

    private int totalRows;

    private PreparedStatement preparedStatement;

    private String sql;

    private List columnMetaData = null;

    public PreparedStatementEntry(String tableName)
    {
        this.tableName = tableName;
        this.totalRows = 0;
        this.batchCount = 0;
    }

    public PreparedStatement getPreparedStatement()
    {
        return preparedStatement;
    }

    public void setPreparedStatement(PreparedStatement preparedStatement)
    {
        this.preparedStatement = preparedStatement;
    }

    public int getBatchCount()
    {
        return batchCount;
    }

    public void setColumnMetaData(List columnMetaData)
    {
        this.columnMetaData = columnMetaData;
    }

    public List getColumnMetaData()
    {
        return this.columnMetaData;
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Set the sql string for a preparedStatement, this should include field names to inserts
     * as well
     * @param sql
     */
    public void setSql(String sql)
    {
        this.sql = sql;
    }

    /**
     * @return the sql statement to build a PreparedStatement
     */
    public String getSql()
    {
        return sql;
    }

    /**
     * @return the total row count for calls to executeBatch() method
     */
    public int getTotalRowCount()
    {
        return totalRows;
    }

    /**
     * Add a set of parameters to the batched statement
     * 
     * @throws SQLException
     */
    public void addBatch() throws SQLException
    {
        // Once cleaned up, rows added without re-preparing are dropped silently and not counted.
        if (preparedStatement != null)
        {
            preparedStatement.addBatch();
            batchCount = batchCount + 1;
        }
    }

    public void resetParameters() throws SQLException
    {
    }

    /**
     * Execute the batch increment total row count by the number that will be executed.
     * 
     * @throws SQLException
     */

    public void executeBatch() throws SQLException
    {
        if (preparedStatement != null)
        {
            preparedStatement.executeBatch();
            // Counts rows submitted, not rows reported by the driver; for example, batches of 500
            // and 120 give a total of 620.
            totalRows = totalRows + batchCount;
            batchCount = 0;
        }
    }

    public void cleanUp()
    {
        // Clears the reference so the statement can be detected as closed and prepared again
        // later.
        if (preparedStatement != null)
        {
            WmSqlUtil.close(preparedStatement);
            preparedStatement = null;
        }
    }
}
