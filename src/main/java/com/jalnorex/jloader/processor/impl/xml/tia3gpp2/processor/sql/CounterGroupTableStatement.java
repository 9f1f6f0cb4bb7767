package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A PreparedStatement and attached counter data accessors with the additional ability to 
 * discard rows when no counter data is associated with that row. This
 * proxies the actual jdbc PreparedStatement and the methods must be called appropriately.
 */
public class CounterGroupTableStatement {
	/**
	 * Holds one prepared INSERT for a table together with the accessors that bind each
	 * placeholder, plus the count of rows batched but not yet executed.
	 */
	private static final Logger _logger = Logger.getLogger(CounterGroupTableStatement.class);
	
	private CounterGroupTable _table;
	private PreparedStatement _preparedStatement;
	private ICounterDataAccess[] _counterDataAccessors;
	private int _currentBatchCount = 0;
	private String _sql;
	private boolean _discardAllNullRows;
	
	public CounterGroupTableStatement(CounterGroupTable table, PreparedStatement statement,
			ICounterDataAccess[] accessors, String sql, boolean discardAllNullRows)
	{
		// With debug logging on, the statement is wrapped by PreparedStatementWrapper, which
		// executeBatch appends to its debug message.
		_table = table;
		if (_logger.isDebugEnabled()) {
			_preparedStatement = new PreparedStatementWrapper(statement);			
		} else {
			_preparedStatement = statement;
		}
		_counterDataAccessors = accessors;
		_sql = sql;
		_discardAllNullRows = discardAllNullRows;
	}
	
	public CounterGroupTable getCounterGroupTable() {
		return _table;
	}
	
	public PreparedStatement getStatement() {
		return _preparedStatement;
	}

	public void close() throws JLoaderException {
		try {
			if (_currentBatchCount > 0) {
				executeBatch();
			}
		} finally {
			WmSqlUtil.close(_preparedStatement);
			_preparedStatement = null;
		}
	}
	
	private void executeBatch() throws JLoaderException {
		try {
			// The count is reset before executing, so a failing batch is not sent again by
			// close().
			_currentBatchCount = 0;
			if (_logger.isDebugEnabled()) {
				_logger.debug("executeBatch: " + _sql + " " + _preparedStatement);
			}			
			_preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw new JLoaderException("Error executing batch for table: " + _table.getTableName() + ", " + e.getMessage());
		}

	}
	
	/**
	 * Binds one record to the statement and either batches it or drops it. A row counts as
	 * non-null only if some non-key column got a value, so with discarding on, a row carrying only
	 * key values is skipped.
	 */
	public void addData(ICounterData data) throws JLoaderException {
		try {
			boolean nonNullColumns = false;
			//
			// walk through all the table columns and add the correct data[values] to the SQL statement.
			// Counters missing from the record are bound as null values.
			//
			ICounterDataAccess columnDataAccess;
			for (int idx = 0; idx < _counterDataAccessors.length; ++idx) {
				columnDataAccess = _counterDataAccessors[idx];
				// The accessor array is sized to every configured column, but only bound columns
				// fill it, in order, so the first null slot marks the end of the used entries.
				if (columnDataAccess == null) {
					break;
				}
				boolean nonNullValue = columnDataAccess.setValue(_preparedStatement, data);
				// key columns don't count towards a non-null row
				if (nonNullValue && !columnDataAccess.isKey()) nonNullColumns = true ;
				
			}
			
			//
			// now determine whether or not we should add this row to the batch
			//
			if (!_discardAllNullRows || nonNullColumns) {
				//
				// add it to the table's rowcount
				//
				_table.addRow();
				 
				_preparedStatement.addBatch();
				//
				// End: check batch count and possibly do some work
				//
				_currentBatchCount = _currentBatchCount + 1;
				// Once the pending count reaches the table's maximum the batch is sent, so at most
				// maxBatchCount rows wait in memory; with a maximum of zero or less every row is
				// sent at once.
				if (_currentBatchCount >= _table.getMaxBatchCount()) {
					executeBatch();
				}				
			} else {
				//
				// clear parameters so additional addBatch calls don't re-add
				//
				_preparedStatement.clearParameters();
			}
			
			
		} catch (SQLException sqle) {
			StringBuffer msg = new StringBuffer();
			msg.append("SQLException (");
			msg.append(sqle.getErrorCode());
			msg.append("), reason=");
			msg.append(sqle.getMessage());
			throw new JLoaderException(msg.toString(), sqle);
		}
	}
	
	public String getSQL() {
		return _sql;
	}
}
