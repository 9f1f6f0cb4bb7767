package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the target of a counter group to table mapping.
 */
public class CounterGroupTable {
	private String wmlTableRef;
	private String tableName;
	/**
	 * Filled by addColumn in configuration order; that order sets the column order of the built
	 * INSERT statement.
	 */
	private List columns = new ArrayList();
	private String dateFormat;
	private String keyColumns;
	private int maxBatchCount;
	private String moidRewriteClass;
	private String postLoadProc;
	private boolean postLoadTrace;
	/**
	 * Counts rows accepted into batches for this table across all counter groups; a table whose
	 * count stays at zero has no post-load procedure run for it.
	 */
	private int _totalRowCount = 0;
	/**
	 * Milliseconds from the start of the most recent counter group until this table's statement
	 * was closed; each group overwrites it.
	 */
	private long _insertTime;

	/**
	 * Constructor - creates the table mapping from its configured attributes.
	 */
	public CounterGroupTable(String wmlTableRef, String tableName, String postLoadProc,
			int maxBatchCount, String dateFormat, String keyColumns,
			boolean postLoadTrace, String moidRewriteClass)
	{
		this.wmlTableRef = wmlTableRef;
		this.tableName = tableName;
		this.postLoadProc = postLoadProc;
		this.maxBatchCount = maxBatchCount;
		this.dateFormat = dateFormat;
		this.keyColumns = keyColumns;
		this.postLoadTrace = postLoadTrace;
		this.moidRewriteClass = moidRewriteClass;
	}
	
	/**
	 * Get the associated WmlTable reference for this table.
	 * @return Returns the wmlTableRef.
	 */
	public String getWmlTableRef() {
		return wmlTableRef;
	}
	
	/**
	 * Get the associated table name for this table.
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Get the list of counter group columns associated with this table.
	 * @return Returns the columns.
	 */
	public List getColumns() {
		return columns;
	}
	
	/**
	 * Adds another column definition to the mapping for a table.
	 * @param column
	 */
	public void addColumn(CounterGroupColumn column) {
		columns.add(column);
	}
	
	/**
	 * Returns the date format for this table.
	 * @return Returns the dateFormat.
	 */
	public String getDateFormat() {
		return dateFormat;
	}
	
	/**
	 * Returns the database key columns for this table.
	 * @return Returns the keyColumns.
	 */
	public String getKeyColumns() {
		return keyColumns;
	}
	
	/**
	 * Maximum batch size for this table when addBatch is called on the table statement.
	 * @return Returns the maxBatchCount.
	 */
	public int getMaxBatchCount() {
		return maxBatchCount;
	}
	
	/**
	 * Class name of MOID rewrite class used when populating MOID columns for this table.
	 * @return Class name of MOID rewrite class used with this table.
	 */
	public String getMoidRewriteClass() {
		return this.moidRewriteClass;
	}
	
	/**
	 * Post-load procedure to be called after data has been loaded into the table mapped
	 * from this mapping.
	 * @return The stored procedure to be called.
	 */
	public String getPostLoadProc() {
		return postLoadProc;
	}
	
	public boolean isPostLoadTrace() {
		return this.postLoadTrace;
	}
	
	/**
	 * Called once per row added to a batch, before it is executed, so the count includes rows
	 * whose batch later fails.
	 */
	public void addRow() {
		_totalRowCount++;
	}
	
	public int getTotalRowCount() {
		return this._totalRowCount;
	}
	
	public void setInsertTime(long time) {
		this._insertTime = time;
	}
	
	public long getInsertTime() {
		return this._insertTime;
	}
}
