/*
 * Loads parsed TIA/3GPP2 counter records into database tables through batched JDBC inserts on one
 * exclusive connection. configure opens the connection, reads the null-row discard settings and
 * the post-file procedure name, and loads the post-load procedure DAO; startArchive stores entry
 * attribute mappings and an optional NE list. For each counter group, initCounterGroup finds the
 * group's mapping and prepares one INSERT per mapped table, endCounterData hands every record to
 * each of those statements, and endCounterGroup closes them so partial batches are flushed.
 * endArchive commits; complete runs post-load procedures for tables that received rows, then the
 * post-file procedure, and finally commits and releases the connection.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.CachedDateFormat;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.NEListLoader;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.util.sql.EntryAttributeDAO;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureResult;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.CounterDataIO;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * SQL batch insert Data Handler for TIA/3GPP2 parsed records
 */
public class DataHandler extends BaseDataHandler {
	private static final Logger _logger = Logger.getLogger(DataHandler.class);

	/**
	 * Property naming a file whose NE list is loaded into the database at each archive start; when
	 * the property is absent no list is loaded.
	 */
	public static final String NE_LIST_PATH_PROPERTY = "ne-list-file";
	/**
	 * Property naming a procedure run once in complete, after the per-table post-load procedures,
	 * with the current archive name as its argument.
	 */
	public static final String POST_FILE_PROCEDURE_NAME_KEY = "post-load-procedure";
	/**
	 * Property naming a PostLoadProcedureDAO class created by reflection; when absent or empty,
	 * WmlPostLoadProcedureDAO is used.
	 */
	public static final String POST_LOAD_PROC_CLASS = "post-load-proc-class";
	
	/**
	 * Default timestamp format for tables that configure no date format of their own; it is
	 * static, so all handler instances share it.
	 */
	private static DateFormat _dateFormat = new CachedDateFormat(
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	/**
	 * Opened by connect, committed in endArchive and closeConnection, then released and set to
	 * null so a later connect opens a new one.
	 */
	private Connection _connection;
	/**
	 * When set, each counter group header and each record are echoed through CounterDataIO; write
	 * errors are ignored so echoing never stops loading.
	 */
	private Writer _debugOut;
		
	/**
	 * Each mapping used in this run, kept once and in first-seen order, so complete can run
	 * post-load procedures for their tables.
	 */
	private List _processedMappings = new ArrayList();
	private HashSet _unsupportedGroupIds = new HashSet();
	/**
	 * Statements for the current counter group, one per mapped table that has at least one usable
	 * column.
	 */
	private List _tableStatements = new ArrayList();
	public static final String POST_FILE_LOAD_PROPERTY = "post-load-procedure";
	private boolean duplicateRecords = false;
	private String _postFileProcedureName;
	private PostLoadProcedureDAO _postLoadProcedureDAO;
	private DataHandlerConfiguration _configuration;
	/**
	 * Start time of the current counter group; clearTableStatements stores the time elapsed since
	 * then as each table's insert time.
	 */
	private long _counterGroupInitTime;
	/**
	 * While true, rows with no non-key value are skipped; configuring "all" as
	 * discard-null-row-exceptions sets it to false.
	 */
	private boolean _discardAllNullRows = true;
	/**
	 * Upper-cased table names that keep all-null rows even while discarding is on.
	 */
	private Set _discardNullRowExceptions = new HashSet();
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#startArchive(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive)
	 */
	public void startArchive(IArchive archive) throws JLoaderException {
		// connect only opens a connection when none is held, so this also recovers after
		// closeConnection has released it.
		connect();
		super.startArchive(archive);
		// The configured attribute map is written under the archive name before any record of the
		// archive is handled.
		Map mapsInCompressedFile = _configuration.getAttributeMap();
		_logger.info("Adding mappings from entry name to temporary table size "+mapsInCompressedFile.size());
		EntryAttributeDAO.addMappings(_connection, archive.getArchiveName(),mapsInCompressedFile);

		// Runs on the same connection after the mappings; an unreadable configured file aborts the
		// archive start.
		loadNEList();
	}

	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler#endCounterData()
	 */
	public void endCounterData() throws JLoaderException {
		// The elapsed time of this method, including failed calls, is added to the "INS" timer in
		// the finally block.
		long start = System.currentTimeMillis();
		
		if (_debugOut != null) {
			try {
				CounterDataIO.write(_debugOut, _currentCounterData);
			} catch (IOException ioe) {}
		}
		
		// Write the data...
		String theSQL = null;
		// Every statement binds the same record; theSQL keeps the statement being tried so the
		// error log names it, and the base class only sees the record after all statements
		// accepted it.
		try {
			for (Iterator iter = _tableStatements.iterator(); iter.hasNext();) {
				CounterGroupTableStatement stmt = (CounterGroupTableStatement) iter.next();
				theSQL = stmt.getSQL();
				stmt.addData(_currentCounterData);
			}
			super.endCounterData();
		} catch (JLoaderException jle) {
			_logger.error("Error executing SQL: " + theSQL + ", " + jle.getMessage());
			throw jle;
		} finally {
			// Timing is recorded only when a handler environment is present.
			if (getDataHandlerEnv() != null) {
				getDataHandlerEnv().getTimers().addTime("INS", (System.currentTimeMillis() - start));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler#endCounterGroup()
	 */
	public void endCounterGroup() throws JLoaderException {
		// The name is only built for debug output; a group without a name is identified by its
		// counter names instead.
		if (_logger.isDebugEnabled()) {
			String groupName = _currentCounterGroup.getCounterGroupName();
			if (groupName == null || groupName.length() == 0) {
				groupName = _currentCounterGroup.getCounterNames();
			}
			_logger.debug("endCounterGroup: " + groupName);
		}
		// Closing here flushes any partial batch before the base class ends the group; a close
		// failure is thrown after every statement has been closed.
		clearTableStatements();
		super.endCounterGroup();
	}
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#endRootElement()
	 */
	public void endRootElement() throws JLoaderException {
		if (_logger.isDebugEnabled()) {
			_logger.debug("endRootElement: " + _currentElement.getElementName());
		}
		super.endRootElement();
	}
	
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#endEntry()
	 */
	public void endEntry() throws JLoaderException {
		if (_logger.isDebugEnabled()) {
			_logger.debug("endEntry: " + _currentEntry.getEntryName());
		}
		super.endEntry();
	}
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler#endArchive()
	 */
	public void endArchive() throws JLoaderException {
		if (_logger.isDebugEnabled()) {
			_logger.debug("endArchive: " + this._currentArchive.getArchiveName());
		}
		//
		// commit the work done for this archive
		//
		try { _connection.commit(); } catch (SQLException se) {_logger.error("SQL error during endArchive commit: " + se.getMessage()); throw new JLoaderException("SQL error during endArchive commit: " + se.getMessage(), se); }
		// Reached only after the commit above succeeded; a failed commit is logged and thrown
		// before the base class ends the archive.
		super.endArchive();
	}
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#setDebugWriter(java.io.Writer)
	 */
	public void setDebugWriter(Writer out) {
		// A null writer turns debug echoing off.
		_debugOut = out;
	}
		
	/**
	 * Clears all active table statements and closes the statements.
	 */
	public void clearTableStatements() throws JLoaderException {
		// A close failure, whose last batch is lost, is logged and thrown once every statement is
		// closed and the list cleared.
		JLoaderException failure = null;
		// The insert time is set even when close failed. Example: a group begun at 1000 ms whose
		// statement closes at 1250 ms stores 250; a later group using the same table replaces that
		// value.
		for (Iterator iter = _tableStatements.iterator(); iter.hasNext();) {
			CounterGroupTableStatement tblStmt = (CounterGroupTableStatement) iter.next();
			try {
				tblStmt.close();
			} catch (JLoaderException e) {
				_logger.error(e.getMessage());
				failure = e;
			}
			long currentTime = System.currentTimeMillis();
			long elapsedTime = currentTime - _counterGroupInitTime;
			tblStmt.getCounterGroupTable().setInsertTime(elapsedTime);
		}
		
		// Cleared so the next group starts with no statements; when several closes fail, only the
		// last failure is thrown.
		_tableStatements.clear();
		if (failure != null) {
			throw failure;
		}
	}
	
	/**
	 * Prepares the table statements for the counter group being started.
	 * 
	 * @throws JLoaderException
	 */
	public void initCounterGroup() throws JLoaderException {
		// Captured first, so statement preparation counts toward each table's insert time.
		_counterGroupInitTime = System.currentTimeMillis();
		super.initCounterGroup();
		if (_logger.isDebugEnabled()) {
			_logger.debug("initCounterGroup: " + _currentCounterGroup.getCounterGroupName());
		}
		
		if (_debugOut != null) {
			try {
				CounterDataIO.writeHeader(_debugOut, _currentCounterGroup);				
			} catch (IOException ioe) {}
		}
		
		// Closes and flushes any statements left from the previous group before new ones are
		// built.
		clearTableStatements();
		
		try {
			//
			// get the mapping that we want to use for this counter group
			//
			CounterGroupMapping cgm = _counterGroupDictionary.findCounterGroupMapping(_currentCounterGroup);
			
			// remember each mapping used so its post load procedures can run on completion
			if (cgm != null) {
				// contains uses equals, so a mapping reached by many groups is kept once and its
				// procedures run once per complete.
				if (!_processedMappings.contains(cgm)) {
					_processedMappings.add(cgm);
				}
				
				//
				// run through the mapping collection getting table statements for each table in this mapping
				//
				Iterator iter = cgm.getTableIterator();
				// A table whose statement comes back null, having no usable columns, is left out.
				while (iter.hasNext()) {
					 CounterGroupTableStatement cgts = buildCounterGroupTableStatement(((CounterGroupTable) iter.next()));
					 if (cgts != null) {
						 _tableStatements.add(cgts);
					 }
				} 		
			}	
		} catch (JLoaderException jle) {
			// Logged here so the group is named, then rethrown unchanged.
			_logger.error("initCounterGroup: " + jle.getMessage());
			throw jle;
		} 		
	}
	
	/**
	 * Creates a DN printer by reflection through the public no-argument constructor; a null or
	 * empty class name fails before any loading. Each ":fdn" column gets its own instance.
	 */
	private IDistinguishedNamePrinter getDNPrinterClass(String className) throws JLoaderException {
	    IDistinguishedNamePrinter dnPrinter = null;
	    
	    if (className == null || className.length() == 0) {
	        throw new JLoaderException("Bad configuration: no class name defined for DN MOID rewriter");
	    }
	    
	    try {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Loading DN Printer Class: " + className);
			}
	        // The instance is cast to IDistinguishedNamePrinter, so the named class must implement
	        // it.
	        dnPrinter = (IDistinguishedNamePrinter) Class.forName(className).newInstance();
	    } catch (ClassNotFoundException cnfe) {
	        throw new JLoaderException("Cannot find DN Printer Class: " + className);
	    } catch (IllegalAccessException iae) {
	        throw new JLoaderException("Error loading DN Printer Class: " + className, iae);
	    } catch (InstantiationException ie) {
	    	ie.printStackTrace();
	        throw new JLoaderException("Error instantiating DN Printer Class: " + className, ie);
	    }
	    
	    return dnPrinter;
	}
	
	/**
	 * Configure a counter group, table, prepared statement for the new arriving data according to
	 * the configured column mappings.
	 * 
	 * @param tbl The counter group table to build a counter group table statement for.
	 * @return A populated table statement with correct column types and setValue types that have been set up,
	 *         or null if the table has no usable columns.
	 * @throws JLoaderException
	 */
	
	public CounterGroupTableStatement buildCounterGroupTableStatement(CounterGroupTable tbl) throws JLoaderException {

		if (_logger.isDebugEnabled()) {
			_logger.debug("Preparing insert statement for counter group: " + tbl.getTableName());
		}
		
		CounterGroupTableStatement result = null;
		try {
			StringBuffer cols = new StringBuffer();
			StringBuffer vals = new StringBuffer();
			
			// A table date format replaces the shared default, with a new formatter built per
			// statement.
			DateFormat tableDateFormat = _dateFormat;
			if (tbl.getDateFormat() != null && tbl.getDateFormat().length() > 0) {
				tableDateFormat = new CachedDateFormat(new SimpleDateFormat(tbl.getDateFormat()));
			}
			
			// colIdx counts only columns bound with a '?' placeholder, so it is both the slot in
			// cda and, plus one, the JDBC parameter index.
			int colIdx = 0;
			Iterator colIter = tbl.getColumns().iterator();
			// Sized for all columns; slots past the last bound column stay null, and
			// CounterGroupTableStatement.addData stops at the first null slot.
			ICounterDataAccess[] cda = new ICounterDataAccess[tbl.getColumns().size()];
			while (colIter.hasNext()) {
				CounterGroupColumn col = (CounterGroupColumn) colIter.next();
				
				
				String columnCounterName = col.getCounterName();
				int counterIndex = -1;
				
				// ":fdn" binds a full distinguished name key built by the printer named as the
				// table's MOID rewrite class; a counterIndex of 0 marks the column as bound.
				if (columnCounterName.equalsIgnoreCase(":fdn")) {
					// 
					// Build a full key format
					//
				    IDistinguishedNamePrinter dnPrinter = this.getDNPrinterClass(tbl.getMoidRewriteClass());
					cda[colIdx] = new FullkeyDataAccess(colIdx + 1, col.getSqlDataType(), dnPrinter);
					counterIndex = 0;
					
				} else if (columnCounterName.equalsIgnoreCase(":tstamp")) {
					// 
					// TSTAMP column fill 
					//
					cda[colIdx] = new TstampDataAccess(colIdx + 1, col.getSqlDataType(), "TSTAMP", tableDateFormat,true);
					counterIndex = 0;

				} else if (columnCounterName.length() > 0 && columnCounterName.charAt(0) == ':') {
					//
					// Attribute column fill case
					//
					String attrName = columnCounterName.substring(1);
					AttributeDataAccess ca = null;
					if (col.getSqlDataType() == Types.TIMESTAMP) {
						ca = new TstampDataAccess(colIdx + 1, col.getSqlDataType(), attrName, tableDateFormat, false);
					} else {
						ca = new AttributeDataAccess(colIdx + 1, col.getSqlDataType(), attrName);
					}
					cda[colIdx] = ca;
					counterIndex = 0;
				} else if (columnCounterName.length() > 0 && columnCounterName.charAt(0) == '$') {
					//
					// Literal SQL value case: the text after '$' is inserted as is
					//
					String entryAttr = columnCounterName.substring(1);
					if (cols.length() > 0) {
						cols.append(", ");
						vals.append(", ");
					}					
					cols.append(col.getColumnName());
					vals.append(entryAttr);
					
				} else {
					
					// Looks the name up in the current counter group; a negative index means the
					// group lacks the counter, and the column is left out of the INSERT.
					counterIndex = _currentCounterGroup.getCounterIndex(col.getCounterName());
					//
					// otherwise, determine the kind of recordchange to be done
					//
					if (counterIndex >= 0) {
						//
						// This is the case for standard counter data bindings.
						//
						SqlCounterDataAccess ca = null;
						//
						// determine the kind of insert we are doing - either regular or array
						//
						if (col.getArrayIndex() < 0) {

							if (col.getSqlDataType() == Types.TIMESTAMP) {
								//
								// Timestamp counter fill case
								//
								ca = new TstampDataAccess(colIdx + 1, col.getSqlDataType(), col.getCounterName(), tableDateFormat, false);
							} else {
								//
								// plain old counter fill
								//
								ca = new MeasurementDataAccess(colIdx + 1, col.getSqlDataType(), counterIndex);								
							}
							
						} else {
							//
							// array counter fill
							//
							ca = new MeasurementArrayDataAccess(colIdx + 1, col.getSqlDataType(), counterIndex, col.getArrayIndex());
						}
						cda[colIdx] = ca;	
					}
				}
				
				// Every bound column gets its counter name, a column name and a placeholder.
				// Example: A (counter found), B ("$x"), C (counter missing), D (":tstamp") give
				// "A, B, D" and "?, x, ?", with A as parameter 1 and D as parameter 2.
				if (counterIndex >= 0) {
					cda[colIdx].setCounterName(columnCounterName);
					if (cols.length() > 0) {
						cols.append(", ");
						vals.append(", ");
					}					
					cols.append(col.getColumnName());
					vals.append("?");
					colIdx = colIdx + 1;
				}
			}
			
			// With no column at all the result stays null; a table whose only columns are literals
			// still gets a statement without parameters.
			if (cols.length() > 0) {
				

				// build the insert statement with the correct columns
				String insertSQL = "INSERT INTO " + tbl.getTableName() + " (" + cols.toString() + ") VALUES (" + vals.toString() + ")";
				// and prepare it for the inserts
				PreparedStatement pstmt = _connection.prepareStatement(insertSQL);
				
				// The discard decision is made per table, from the global setting and the
				// exception list.
				boolean discardNullRows = _discardAllNullRows;
				if (discardNullRows) {
					// The exception names are stored upper-cased, so the table name is matched
					// upper-cased too.
					if (_discardNullRowExceptions.contains(tbl.getTableName().toUpperCase())) {
						discardNullRows = false;
					}					
				}
				// The table statement takes over pstmt and closes it in its own close.
				result = new CounterGroupTableStatement(tbl, pstmt, cda, insertSQL, discardNullRows);
				
				if (_logger.isDebugEnabled()) {
					_logger.debug("Prepared counter group insert statement: " + insertSQL);
				}				
			} else {
				_logger.warn("Table " + tbl.getTableName() + " has no configured columns. Ignoring");
			}
			
		} catch (SQLException se) {
			// The message names the table and the database error text.
			String msg = "Unable to create statement for table: " + tbl.getTableName() + ", " + se.getMessage();
			_logger.error(msg);
			throw new JLoaderException(msg);
		}
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#complete()
	 */
	public void complete() throws JLoaderException {
		// The connection is committed and released in finally, even when post-load processing
		// fails.
		_logger.info( "Tables populated - executing post load procedure for each table" );
		//
		// report unsupported group ids
		//
		if (_unsupportedGroupIds.size() > 0) {
			_logger.info( "Input contained unsupported groups" );
		}
	
		try {
			processCounterGroupMappings();
			_logger.info("Processing of post load procedures complete" );
			// When duplicateRecords is set, one error is added to the total count.
			if ( this.duplicateRecords ) {
				this.incrementTotalErrorCount();
			}
			
		} finally {
			closeConnection();
		}
		
	}

	/**
	 * Runs each used mapping's table procedures in first-seen order, then the post-file procedure,
	 * adding the whole time to the "PROC" timer.
	 */
	private void processCounterGroupMappings() throws JLoaderException {
		
		long start= System.currentTimeMillis();
		
		Iterator procIter = _processedMappings.iterator();
		while (procIter.hasNext()) {
			CounterGroupMapping cgm = (CounterGroupMapping) procIter.next();
			Iterator tblIter = cgm.getTableIterator();
			while (tblIter.hasNext()) {
				CounterGroupTable cgt = (CounterGroupTable) tblIter.next();
				// Tables that received no rows are skipped; row counts build up over the life of
				// each table object.
				if (cgt.getTotalRowCount() <= 0) continue;
				long procStart = System.currentTimeMillis();
				// runPostLoadProcedure counts failures instead of throwing, so the remaining
				// tables are still processed.
				runPostLoadProcedure( cgt );
				long procEnd = System.currentTimeMillis();
				long elapsedTime = procEnd - procStart;
				_logger.info("DO_LOAD: " + cgt.getTableName() + " ROWS=" + cgt.getTotalRowCount()
						     + ", INS_ELAPSED= " + cgt.getInsertTime() + ", PROC_TIME= " + elapsedTime);
				
			} 
		}
		
		// Runs even when some table procedures failed; only a null procedure name skips it.
		if ( this._postFileProcedureName != null ) {
			runPostFileLoadProcedure( this._postFileProcedureName );
		}

		long end = System.currentTimeMillis();
		
		
		if (getDataHandlerEnv() != null) {
			getDataHandlerEnv().getTimers().addTime("PROC", (end - start));
		}
	}

	/**
	 * Run the post load procedure for the table passed in for the current archive.
	 *   
	 * @param cgt to pass into the data access object
	 */
	private void runPostLoadProcedure( CounterGroupTable cgt) {
		// A failure is logged and counted as an error but not rethrown.
		try {
			this._postLoadProcedureDAO.call(_connection, _currentArchive.getArchiveName(), cgt);
		} catch (JLoaderException jle) {
			_logger.error("Error while runnning procedure for entry "+_currentEntry.getEntryName());
			this.incrementTotalErrorCount();
		}
	}

	/**
	 * Picks the DAO class from the configuration, creating it by reflection through its public
	 * no-argument constructor, or falls back to the default DAO.
	 */
	private void initiatePostLoadProc() throws JLoaderException {
		String postLoadProcClassName = _configuration.getProperty(POST_LOAD_PROC_CLASS );
		if (postLoadProcClassName != null && postLoadProcClassName.length() != 0) {
			try {
				_logger.info("Loading post-load-proc-class: " + postLoadProcClassName);
				_postLoadProcedureDAO = (PostLoadProcedureDAO) Class.forName(postLoadProcClassName).newInstance();
			} catch (ClassNotFoundException cnfe) {
				throw new JLoaderException("Cannot find version name detector class: " + postLoadProcClassName, cnfe);
			} catch (IllegalAccessException iae) {
				throw new JLoaderException("Error loading version name detector class: " + postLoadProcClassName, iae);
			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new JLoaderException("Error instantiating version name detector class: " + postLoadProcClassName, ie);
			}
		} else {
			_logger.info("No post-load-proc-class property for processor "+this.getClass().getName());	
			_logger.info("Loading post-load-proc-class WmloadProcedureDAO")	; 
			_postLoadProcedureDAO = new WmlPostLoadProcedureDAO();
		}
		

	}

	/**
	 * Commits the run's remaining work; the connection is released and nulled in finally, even
	 * when the commit fails.
	 */
	private void closeConnection() throws JLoaderException {
		_logger.info("complete - all procedures executed - committing transactions");
		try {
			_connection.commit();			
		} catch (SQLException sqle) {
			String msg = "Exception while committing connection transaction " + sqle.getErrorCode();
			_logger.error(msg, sqle);
			throw new JLoaderException(msg, sqle);
		} finally {
			DBConnectionFactory.getInstance().releaseExclusive(_connection);
			_connection = null;
		}
	}

	/**
	 * Opens a connection only when none is held, so configure and startArchive can both call it.
	 */
	private void connect() throws JLoaderException {
		if (_connection == null) {
			try {
				_connection = DBConnectionFactory.getInstance().getExclusiveConnection();
			} catch (JLoaderException jle) {
				_logger.error("SQL DataHandler: error connecting to database ");
				throw jle;
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#configure(com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration)
	 */
	public void configure(DataHandlerConfiguration configuration)
	throws JLoaderException {
		// The connection is opened before the properties are read and the DAO is loaded.
		_configuration = configuration;
		connect();	
		this._postFileProcedureName = _configuration.getProperty(POST_FILE_PROCEDURE_NAME_KEY);

		// "all" turns discarding off; anything else is a comma list, each name upper-cased and
		// trimmed. Example: " cell_stats,Sector" yields CELL_STATS and SECTOR.
		String discardNullRowExceptions = _configuration.getProperty("discard-null-row-exceptions");
		if (discardNullRowExceptions != null && discardNullRowExceptions.length() > 0) {
			if ("all".equalsIgnoreCase(discardNullRowExceptions)) {
				_discardAllNullRows = false;
			} else {
				String[] exceptions = discardNullRowExceptions.split(",");
				for (int ii = 0; ii < exceptions.length; ++ii) {
					_discardNullRowExceptions.add(exceptions[ii].toUpperCase().trim());
				}				
			}
		}
		
		// Loaded last; a failure here throws while the connection is already held.
		initiatePostLoadProc();
	}

	/**
	 * Does nothing when the property is absent; a path that is not a readable file throws, and the
	 * reader is closed in finally.
	 */
	private void loadNEList() throws JLoaderException {
		String nePath = _configuration.getProperty(NE_LIST_PATH_PROPERTY);
		if (nePath != null) {
			File neFile = new File(nePath);
			if (false == neFile.isFile() || false == neFile.canRead()) {
				String emsg = "loadNEList - cannot find/read NE file " + nePath
						+ " check configuration ";
				_logger.error(emsg);
				throw new JLoaderException(emsg);
			} else {
				_logger.info("Loading ne list from file " + nePath);
				NEListLoader nel = new NEListLoader();

				try {
					FileReader reader = new FileReader(neFile);
					try {
						nel.load(_connection, reader);
					} finally {
						reader.close();
					}
				} catch (IOException ioe) {
					String amsg = "IOException which trying to load file error "
							+ ioe.getMessage() + " path " + nePath;
					_logger.error(amsg, ioe);
					throw new JLoaderException(amsg, ioe);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#setOutputHandler(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler)
	 */
	public void setOutputHandler(IDataHandler handler) throws JLoaderException {
		// Any attempt to chain another handler fails.
		throw new JLoaderException("Configuration Error: " + getClass().getName() + " cannot be chained to output to a child data handler!");
	}

	/* (non-Javadoc)
	 * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler#getOutputDataHandlers()
	 */
	public List getOutputDataHandlers() {
		// A new empty list each call, since no output handlers can be set.
		return new ArrayList();
	}

	/**
	 * @param procedureName name of the post file load procedure to execute
	 * @throws JLoaderException if any error in running occurs
	 */
	private void runPostFileLoadProcedure( String procedureName ) throws JLoaderException {
		// Passes the archive name; an SQLException is thrown, a nonzero procedure result is logged
		// and counted as an error without throwing, and zero counts as success.
		_logger.info("runPostLoadProcedure() named " + procedureName);	
        SqlProcedureResult result ;
        try {
           result = SqlProcedureUtil.executeProcedureWithResult(this._connection, procedureName, this._currentArchive.getArchiveName());
        } catch (SQLException sqle) {
        	String emsg = "Exception while executing post file load procedure " + procedureName
        	+ " file "+this._currentEntry.getEntryName();
			_logger.error(emsg, sqle);
			throw new JLoaderException(emsg, sqle);
		}
        if ( result.getResult() != 0 ) {
           String emsg = "Execution of post file load procedure failed "+procedureName;
           String amsg = "Result from procedure "+result;
 		   _logger.error("runPostLoadProcedure() "+emsg);	
 		   _logger.error("runPostLoadProcedure() "+amsg);
           this.incrementTotalErrorCount();
           
        } else {
        	_logger.info("runPostLoadProcedure() successfully executed procedure "+procedureName);
        }
	}
}
