/*
 * Loads pipe-delimited lines into database tables in three phases that run in order on one
 * instance. prepare() opens a connection, records entry attribute mappings and optionally loads a
 * network element list. process() reads each line, resolves its leading record type to a record
 * configuration, and binds the remaining fields into a cached, batched insert for that
 * configuration's table. complete() flushes the batches, runs per-record-type and per-file
 * procedures, commits and closes the connection. The connection, statement caches, statistics and
 * stopwatches are instance state shared by all three phases, and several failure paths roll back
 * and close the connection before throwing.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.sql.PDOConfigDAO;
import com.jalnorex.jloader.processor.impl.pdo.xml.PDOProcessorConfigDOM;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;
import com.jalnorex.jloader.processor.impl.util.sql.EntryAttributeDAO;
import com.jalnorex.jloader.processor.impl.util.sql.SqlConnectionUtil;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureResult;
import com.jalnorex.jloader.processor.impl.util.sql.SqlProcedureUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This processor implements the PDO logic. Pipe delimited records are mapped by record type to a table and
 * inserted using JDBC prepared statements and batching.
 * 
 * The record configurations can be supplied as XML or sourced from the database.
 */
public class PDOStreamProcessor extends BaseStreamProcessor
{
    /**
     * Record configurations known so far. prepare() replaces this with an empty one unless
     * configure() was called, and mapPDOEntry() adds to it as record types are resolved.
     */
    protected PDOConfiguration config = null;

    /**
     * Marks the configuration as supplied in memory, which stops prepare() from replacing it and
     * stops mapPDOEntry() from querying the database.
     */
    private static int XML_CONFIG = 1;

    private static int DB_CONFIG = 2;

    /**
     * Defaults to database lookup; only the two configure() overloads switch it to XML_CONFIG.
     */
    private int configType = DB_CONFIG;

    private static Logger logger = Logger.getLogger(PDOStreamProcessor.class);

    // caches for re-use - performance speed up
    private HashMap statementCache = null;

    /**
     * Maps each record type to the configuration last used for it. Its keys decide which post-load
     * procedures complete() runs, one per record type seen.
     */
    private HashMap recordTypeCache = null;
    
    /**
     * Record types that neither the configuration nor the database could resolve, so later lines
     * of the same type are skipped without another lookup.
     */
    private HashSet unsupportedRecordTypes = null;

    // convenience object for holding performance related statistics
    protected PDOStatistics pdoStatistics = null;
    
    /**
     * Holds the record keys of this run; processLine() checks each new key against it to detect
     * duplicates.
     */
    protected PDORecordKeyCache pdoRecordKeyCache = null;
    
    /**
     * Set once any keyed duplicate is dropped, which makes complete() return -1.
     */
    private boolean duplicateRecords = false;
    
    /**
     * The single connection opened in prepare() and used for metadata, inserts, procedures and the
     * final commit; complete() or abandonConnection() closes it.
     */
    private Connection connection = null;
    
    /**
     * When true, switching to a different table flushes and closes the prior table's statement;
     * nothing in this class sets it to false.
     */
    private boolean _closeStatementOnRecordTypeChange = true;
    
    /**
     * The entry used for the previous line, which getPreparedStatement() compares against to
     * detect a table switch.
     */
    private PreparedStatementEntry _priorStatementEntry = null;
    
    /** name of the file which contains the network element list, which if supplied is loaded into the database */
    public static final String NE_LIST_PATH_PROPERTY = "ne-list-file";

    /**
     * Property naming a procedure that complete() runs once, after the per-record-type procedures
     * and before the commit.
     */
    public static final String POST_FILE_LOAD_PROPERTY = "post-load-procedure";
    
    // timers for performance tuning
    protected Stopwatch totalSW;

    /**
     * Times processLine() calls only; the watches below time batch execution, per-record-type
     * procedures and the per-file procedure, while totalSW spans all phases.
     */
    protected Stopwatch processSW;

    protected Stopwatch batchInsertSW;
    
    protected Stopwatch postLoadSW;
    
    protected Stopwatch fileLoadSW;
    
    
    /**
     * Load in a string of xml representing the PDO configuration information.
     * 
     * @param configXml
     * @throws JLoaderException
     */
    protected void configure(String configXml) throws JLoaderException
    {
        // The DOM reader yields the whole record configuration at once; since XML mode never
        // queries the database, any record type missing from it is skipped.
        PDOProcessorConfigDOM reader = new PDOProcessorConfigDOM(configXml);
        config = reader.getPDOConfiguration();
        // set a flag to prevent db calls for retrievals of config (since they were loaded)
        configType = XML_CONFIG;
    }
    
    /**
     * Accepts a ready-built configuration and, like the XML overload, turns off database lookups
     * of record types.
     */
    protected void configure(PDOConfiguration config)
    {
        this.config = config;
        configType = XML_CONFIG;
    }
    /**
     * Method used to prepare for processing by setting up performance timers, libraries and caches. This should be run prior to processing any input
     * and should only be done once.
     * 
     */
    public void prepare(String archiveName, String entryName) throws JLoaderException
    {
        prepareLogging(archiveName, entryName);
        
        // The stopwatches must exist before totalSW.start() on the next line.
        createStopwatches();
        
        totalSW.start();
        // cache for pre-prepared PreparedStatement objects
        statementCache = new HashMap();
        // cache mapping each processed record type to its config (used for the post load procedures)
        recordTypeCache = new HashMap();
        // Fresh caches are created on every prepare() call, so nothing from an earlier run on this
        // instance carries over.
        unsupportedRecordTypes = new HashSet();
        
        // convenience object for maintaining stats for this run
        pdoStatistics = new PDOStatistics();
        
        // cache of every key loaded in this run
        pdoRecordKeyCache = new PDORecordKeyCache();

        // no statement has been used yet in this run
        _priorStatementEntry = null;
        
        // Only database mode gets an empty configuration, which mapPDOEntry() fills lazily; a
        // configuration set by configure() is kept.
        if(configType == DB_CONFIG)
        {
            config = new PDOConfiguration();
        }
        
        try
        {
            // The connection must be opened before the attribute mappings and the NE list are
            // written, because both use it.
            connection = SqlConnectionUtil.getConnection();
        }
        catch(SQLException sqle)
        {
            logger.error("SQLException when attempting to create connection ");
            throw new JLoaderException("PDOProcessor.prepare() exception when attempting to create database connection " + sqle.getErrorCode(), sqle);
        }
        // The processor configuration's attribute map is recorded in the database against
        // baseEntryName on the run's connection.
        Map attributeMap = processorConfiguration.getAttributeMap();
        logger.info("Adding mappings from entry name to temporary table size " + attributeMap.size());        
        EntryAttributeDAO.addMappings(connection, baseEntryName, attributeMap);
        
        // A missing or unreadable NE list file aborts prepare() after rolling back and closing the
        // connection.
        loadNEList();
        
        // totalSW is paused here and restarted at the start of process() and complete();
        // complete() is the only place it is stopped.
        totalSW.pause();
    }


    public void process(Reader reader) throws JLoaderException
    {
        totalSW.start();

        final String methodName = "process()";
        logger.info(methodName + " entry " + entryName);
        BufferedReader bufReader;
        DelimitedStringUtil util;
        try
        {
            bufReader = new BufferedReader(reader);
            // Lines are split on '|'. The first field is the record type, and the same iterator
            // then yields the column values in order.
            util = new DelimitedStringUtil('|');
            String line = null;
            Iterator iterator;

            // Every line read is counted, including skipped ones, so lineCount also serves as the
            // line number in duplicate warnings.
            while ((line = bufReader.readLine()) != null)
            {
                pdoStatistics.lineCount++;

                iterator = util.parse(line);
                // A line whose parse yields no fields is counted but otherwise ignored.
                if (iterator.hasNext())
                {
                    String recordType = (String) iterator.next();
                    // This local config is the record configuration for the type, not the
                    // processor-wide field; null means the type could not be resolved.
                    PDORecordConfiguration config = mapPDOEntry(recordType);
                    if (config == null)
                    {
                        // can't find match in config or db skip over it
                        logger.info(methodName + " Ignoring unsupported record type " + recordType); 
                        continue;
                    }
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(methodName + " processing line: "  + line);
                    }
                    processSW.start();
                    // processLine() continues the same iterator, so it sees only the values after
                    // the record type.
                    processLine(config, iterator);
                    processSW.stop();
                }
            }
        }
        catch (IOException ioe)
        {
            logger.error("PDOProcessor.process() ioException while reading input stream ", ioe);
            throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", ioe);
        }
        logger.info("Processing of input stream complete line count: " + pdoStatistics.lineCount);
        totalSW.pause();
    }

    /**
     * Internal method which handles the processing of a "row" of input. A row at this level is within a reader and represents one "line"
     * of formatted input which has the following format X|value_1|value_2 ..., where X is the record type, and value_1 is the first value, etc.
     * 
     * 
     */
    protected void processLine(PDORecordConfiguration config, Iterator iterator) throws JLoaderException
    {
        final String methodName = "processLine()";
        if (logger.isDebugEnabled())
        {
            logger.debug(methodName + " using config " + config);
        }
        PreparedStatement statement;
        String text = null;
        ColumnMetaData columnMetaData = null;

        String recordType = config.getRecordType();
        // Recording the configuration here is what later makes complete() run this record type's
        // post-load procedure.
        recordTypeCache.put(recordType, config);
        // The key starts from the record type; values of key columns are appended while the
        // parameters are bound.
        PDORecordKey key = new PDORecordKey(recordType);
        
        boolean configuredUsingKey = config.isKeyColumnListConfigured();
        List keyList = config.getKeyColumnList();
        
        // Fetching the entry may first flush and close a different table's statement; see
        // getPreparedStatement().
        PreparedStatementEntry entry = getPreparedStatement(config.getTableName(), connection);

        try
        {
            statement = entry.getPreparedStatement();
            // The batch is executed before this row is bound, so a flush happens when the row
            // after the limit arrives. With a maximum of 100, the 101st row executes the 100
            // queued rows and becomes the first row of the next batch.
            if (entry.getBatchCount() >= config.getMaxBatchCount())
            {
                // execute the batch
                if (logger.isDebugEnabled())
                {
                    logger.debug("processLine() executing batch due to max records reached table: " + config.getTableName());
                }
                batchInsertSW.start();
                entry.executeBatch();
                pdoStatistics.batchedInsertCount++;
                batchInsertSW.stop();
            }
            
            // JDBC parameters are 1-based and follow the table's column metadata order, which is
            // the same order as the INSERT built by PDOUtil.
            int parameterIndex = 1;
            Iterator dataIterator = entry.getColumnMetaData().iterator();
            while (dataIterator.hasNext())
            {
                columnMetaData = (ColumnMetaData) dataIterator.next();
                text = null;
                // Each column consumes one field. Missing trailing fields are bound as null, and
                // extra fields are never read. For example, with columns ID INTEGER, NAME VARCHAR
                // and VAL FLOAT, the fields 5||2.5 bind 5, null and 2.5, while the single field 5
                // binds 5, null and null.
                if (iterator.hasNext())
                {
                    text = (String) iterator.next();
                    if(configuredUsingKey)
                    {
                        // Key values are appended in table column order, not key list order, and
                        // only for columns that received a field.
                        if(keyList.contains(columnMetaData.getColumnName()))
                        {
                            key.appendKey(text);
                        }                        
                    }
                }
                // An empty field and a missing field are both stored as SQL null of the column's
                // type.
                if (text == null || text.length() <= 0)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(methodName + " setting column to null " + columnMetaData.getColumnName());
                    }
                    statement.setNull(parameterIndex, columnMetaData.getColumnType());
                }
                else
                {
                    // Only these four JDBC types are handled; any other column type throws
                    // JLoaderException. A non-numeric value in an INTEGER or FLOAT column raises
                    // NumberFormatException, which is not caught here.
                    switch (columnMetaData.getColumnType())
                    {
                    case Types.INTEGER:
                        statement.setInt(parameterIndex, Integer.parseInt(text));
                        break;
                    case Types.VARCHAR:
                        statement.setString(parameterIndex, text);
                        break;
                    case Types.FLOAT:
                        statement.setFloat(parameterIndex, Float.parseFloat(text));
                        break;
                    case Types.TIMESTAMP:
                        // Timestamps are parsed with the record configuration's date format; a
                        // failure is reported below with the offending text and column.
                        Date parsedDate = config.getDateFormat().parse(text);
                        Timestamp sqlTime = new Timestamp(parsedDate.getTime());
                        statement.setTimestamp(parameterIndex, sqlTime);
                        break;
                    default:
                        String message = methodName + " unsupported type for statement " + columnMetaData.getColumnName();
                        logger.error(message);
                        throw new JLoaderException(message);
                    }
                }
                parameterIndex++;
            }
            // The duplicate lookup runs for every row, but a match drops the row only when the
            // configuration has key columns.
            PDORecordKey prior = pdoRecordKeyCache.isDuplicate(key);
            if(configuredUsingKey && prior != null)
            {
                // alert user of duplicate record found, do not add 
                logger.warn("Found duplicate key " + prior + " line number " + pdoStatistics.lineCount + " record will not be loaded");
                duplicateRecords = true;
                // The row is not added to the batch. Loading continues, but duplicateRecords makes
                // complete() return -1.
                entry.resetParameters();
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(methodName + " executing addBatch to add row");
                }
                // addBatch() also increments the entry's batch count, which the check above
                // compares to the maximum.
                entry.addBatch();                
            }
        }
        catch (SQLException sqle)
        {
            String message = methodName + " SQLException while attempting to process line with config " + config + " code " + sqle.getErrorCode();
            logger.error(message, sqle);
            throw new JLoaderException(message, sqle);
        }
        catch (ParseException pe)
        {
            String message = methodName + " ParseException when attempting to parse date from text " + text + " into column " + columnMetaData;
            logger.error(message, pe);
            throw new JLoaderException(message, pe);
        }
    }

    /**
     * Finishes the run in a fixed order: flush batches, run per-record-type procedures, run the
     * per-file procedure, commit, then close. It returns 0, or -1 if a per-record-type procedure
     * returned a nonzero result or a keyed duplicate was dropped; a failing per-file procedure
     * does not change the result.
     */
    public int complete() throws JLoaderException
    {
        totalSW.start();
        logger.info("Completing processing of entry " + entryName);

        PreparedStatementEntry entry;

        Set recordTypes = recordTypeCache.keySet();
        PDORecordConfiguration config;

        // Execute remaining batches and close the statements
        Iterator itr = statementCache.values().iterator();
        while (itr.hasNext())
        {
            entry = (PreparedStatementEntry) itr.next();

            try
            {
                // Entries closed on a table switch already had their batch executed and now hold a
                // null statement, so they are skipped here, though their row counts are still
                // logged.
                if (entry.getPreparedStatement() != null)
                {
                    batchInsertSW.start();
                    entry.executeBatch();
                    entry.cleanUp();
                    pdoStatistics.batchedInsertCount++;
                    batchInsertSW.stop();
                }
            }
            catch (SQLException sqle)
            {
                String message = "complete() - executeBatch() failed for table " + entry.getTableName() + " with error: " + sqle.getErrorCode();
                logger.error(message);
                // A failed flush rolls back and closes the connection before throwing, so
                // complete() never reaches the commit.
                abandonConnection();
                throw new JLoaderException(message, sqle);
            }
            logger.info("complete() - table name: " + entry.getTableName() + " record count " + entry.getTotalRowCount());
        }

        logger.info("Tables populated - executing post load procedure for each table");
        itr = recordTypes.iterator();
        while (itr.hasNext())
        {

            String type = (String) itr.next();

            config = (PDORecordConfiguration) recordTypeCache.get(type);
            String procedureName = config.getPostLoadProcedure();
            String tableName = config.getTableName();
            // A null or empty procedure name only logs. Otherwise the procedure gets the base
            // entry name, the table name and the tracing flag. For example, two record types
            // mapped to one table, each with a procedure name, run their procedures once per
            // record type.
            if (procedureName != null && procedureName.length() != 0)
            {
                SqlProcedureResult procResult = null;
                try
                {
                    postLoadSW.start();
                    procResult = SqlProcedureUtil.executeProcedureWithResult(connection, procedureName, baseEntryName, tableName, config.isPostLoadTracing());
                    postLoadSW.stop();
                }
                catch (SQLException sqle)
                {
                    // The watch is also stopped on failure, so each start is paired with a stop.
                    postLoadSW.stop();
                    String message = "Exception while executing post load procedure " + procedureName + " for table " + tableName + " file " + entryName;
                    logger.error(message, sqle);
                    abandonConnection();
                    throw new JLoaderException(message, sqle);
                }
                // A nonzero result is only counted and logged; the load still goes on to the
                // commit, but complete() will return -1.
                if (procResult.getResult() != 0)
                {
                    logger.warn("Error while executing procedure " + procedureName + " for entry " + entryName + " table " + tableName);
                    logger.warn("Error message is " + procResult);
                    pdoStatistics.failedProcedureCount++;
                }
                else
                {
                    pdoStatistics.successfulProcedureCount++;
                }
                
            }
            else
            {
                logger.info("No post load procedure for config " + config);
            }
        }
        
        // run the post file load procedure
        String postFileLoadProcedureName = processorConfiguration.getProperty(POST_FILE_LOAD_PROPERTY);
        // Runs only when the property is set; runPostFileLoadProcedure() logs a nonzero result
        // without failing the load.
        if(postFileLoadProcedureName != null)
        {
            fileLoadSW.start();
            runPostFileLoadProcedure(postFileLoadProcedureName);
            fileLoadSW.stop();
        }
        

        logger.info("complete - all procedures executed - committing transactions");
        try
        {
            // The commit follows all procedures, and the finally block closes the connection
            // whether or not the commit succeeds.
            connection.commit();
        }
        catch (SQLException sqle)
        {
            String message = "Exception while committing connection transaction " + sqle.getErrorCode();
            logger.error(message, sqle);
            throw new JLoaderException(message, sqle);
            
        }
        finally
        {
            WmSqlUtil.closeConnection(connection);
        }
        logger.info("Processing of file complete and committed");
        totalSW.stop();
        // finish up performance timers
        logger.info("Processing stats " + pdoStatistics);
        logger.info("Duplicate records detected: " + duplicateRecords);
        logStopwatches();
        int response = 0;
        if(pdoStatistics.failedProcedureCount != 0 || duplicateRecords)
        {
            response = -1;
        }
        return response;
    }

    /**
     * Returns the cached entry for a table, building the INSERT on first use and preparing it
     * again if it was closed. While the flag is set, a table switch first executes the prior
     * entry's batch and closes its statement, so at most one statement stays open. Batch and row
     * counts survive the close. For example, lines for tables A, B, A flush A at the first B,
     * flush B at the second A, and prepare A again.
     */
    private PreparedStatementEntry getPreparedStatement(String tableName, Connection connection) throws JLoaderException
    {
        PreparedStatementEntry entry = (PreparedStatementEntry) statementCache.get(tableName);
        
        if(_priorStatementEntry != null && _priorStatementEntry != entry && _closeStatementOnRecordTypeChange)
        {
            if(logger.isDebugEnabled())
            {
                logger.debug("Closing prior statement. Record type switch from " + _priorStatementEntry.getTableName() + " to " + tableName);
            }
            executeBatch(_priorStatementEntry);
            _priorStatementEntry.cleanUp();
        }
        
        // A new table gets an INSERT built from its column metadata and prepared in one step.
        if (entry == null)
        {
            entry = PDOUtil.createInsertStatement(tableName, connection);
            statementCache.put(tableName, entry);
        }
        else
        {
            PreparedStatement statement = entry.getPreparedStatement();
            if (statement == null)
            {
                // initialize
                PDOUtil.prepareAndSetStatement(entry, connection);
            }
        }
        // The entry is remembered even when unchanged, so the next call compares against this
        // table.
        _priorStatementEntry = entry;
        return entry;
    }
    
    @Override
    public String toString()
    {
        return "PDOProcessor: " + processorConfiguration.getName();
    }

    /**
     * Using the configuration attempt to map the record type to a valid instance of PDORecordConfiguration
     * object. If unable to do so and database based configuration is configured, go to the database
     * to verify that the entry exists or not.
     */
    protected PDORecordConfiguration mapPDOEntry(String recordType)
        throws JLoaderException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Attempting to map record type: " + recordType);
        }
        // Known-unsupported types are answered from the set, and each such line is still counted
        // as unmatched.
        if(this.unsupportedRecordTypes.contains(recordType))
        {
            pdoStatistics.unmatchedRecordCount++;
            return null;
        }
        
        // record types already known to be unsupported are filtered above to prevent
        // repeated db calls for them
        
        PDORecordConfiguration pdoConfig = config.mapPDOEntry(recordType);
        
        try
        {
            // Only database mode falls back to a lookup; in XML mode a miss is final.
            if(pdoConfig == null)
            {
                if(configType == DB_CONFIG)
                {
                    // attempt to load the matching configuration from the database
                    pdoConfig = PDOConfigDAO.getPDORecordConfiguration(connection, recordType);
                }
            }
            // keep the map up to date for fast lookups (PDOConfiguration version)
            if(pdoConfig != null)
            {
                // Storing the result, even when it came from memory, lets later lines of this type
                // resolve without the database.
                config.addPDOEntry(pdoConfig);
            }
        }
        catch(SQLException sqle)
        {
            String message = "Exception while attempting to retrieve PDO Record configuration for " + recordType + " error " + sqle.getErrorCode();
            logger.error(message, sqle);
            throw new JLoaderException(message, sqle);
        }
        // A miss is remembered, so the database is asked at most once per unknown type in a run.
        if(pdoConfig == null)
        {
            pdoStatistics.unmatchedRecordCount++;
            // add to list of unsupported record types
            this.unsupportedRecordTypes.add(recordType);
            return null;
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Mapped record to config " + pdoConfig);
            }
        }
        // The matched count grows per line, not per distinct record type.
        pdoStatistics.matchedRecordCount++;
        return pdoConfig;
    }
    
    private void runPostFileLoadProcedure(String postFileLoadProcedure) throws JLoaderException
    {
        logger.info("runPostLoadProcedure() named " + postFileLoadProcedure);
        SqlProcedureResult procedureResult = null;
        try
        {
            // The procedure receives the base entry name. A SQLException rolls back and closes the
            // connection before the JLoaderException; a nonzero result only logs warnings, so the
            // load still commits.
            procedureResult = SqlProcedureUtil.executeProcedureWithResult(connection, postFileLoadProcedure, baseEntryName);
        }
        catch(SQLException sqle)
        {
            String message = "Exception while executing post file load procedure " + postFileLoadProcedure + " file " + entryName;
            logger.error(message, sqle);
            abandonConnection();
            throw new JLoaderException(message, sqle);
        }
        if(procedureResult.getResult() != 0)
        {
            String warnMsg = "Execution of post file load procedure failed " + postFileLoadProcedure;
            String procMsg = "Result from procedure " + procedureResult;
            logger.warn("runPostLoadProcedure() " + warnMsg);
            logger.warn("runPostLoadProcedure() " + procMsg);
        }
        else
        {
            logger.info("runPostLoadProcedure() successfully executed procedure " + postFileLoadProcedure);
        }
    }

    /**
     * Does nothing when the list-file property is absent. Otherwise NEListLoader loads the file
     * through the run's connection; a path that is not a readable regular file, or an IOException
     * while loading, rolls back and closes the connection and aborts prepare().
     */
    private void loadNEList() throws JLoaderException
    {
        
        String listFileName = processorConfiguration.getProperties().getProperty(NE_LIST_PATH_PROPERTY);
        
        if(listFileName != null)
        {
            File listFile = new File(listFileName);
            if(false == listFile.isFile() || false == listFile.canRead())
            {
                // loaded path name is not a valid file or cannot be read.
                String message = "loadNEList - cannot find/read NE file " + listFileName + " check configuration ";
                logger.error(message);
                abandonConnection();
                throw new JLoaderException(message);
            }
            logger.info("Loading ne list from file " + listFileName);
            NEListLoader loader = new NEListLoader();
            try
            {
                FileReader reader = new FileReader(listFile);
                try
                {
                    loader.load(connection, reader);
                }
                finally
                {
                    // Closing in finally releases the file even when load() throws.
                    reader.close();
                }
            }
            catch(IOException ioe)
            {
                String message = "IOException which trying to load file error " + ioe.getMessage() + " path " + listFileName;
                logger.error(message, ioe);
                abandonConnection();
                throw new JLoaderException(message, ioe);
            }
        }
    }
    
    /**
     * Each name carries baseEntryName, so logged timings can be told apart per entry.
     */
    private void createStopwatches()
    {
        totalSW = new Stopwatch("TOTAL " + baseEntryName);
        processSW = new Stopwatch("PROCESS_LINE " + baseEntryName);
        batchInsertSW = new Stopwatch("BATCHED_INSERT " + baseEntryName);
        postLoadSW = new Stopwatch("AE_POSTLOAD_PROCEDURE " + baseEntryName);
        fileLoadSW = new Stopwatch("AE_POSTFILELOAD_PROCEDURE " + baseEntryName);
    }
    
    private void logStopwatches()
    {
        totalSW.log(logger);
        processSW.log(logger);
        batchInsertSW.log(logger);
        postLoadSW.log(logger);
        fileLoadSW.log(logger);        
    }
    
    /**
     * Flushes one entry's batch under the batch stopwatch and counts it as a batched insert;
     * getPreparedStatement() calls it when the table changes.
     */
    private void executeBatch(PreparedStatementEntry entry) throws JLoaderException
    {
        try
        {
            batchInsertSW.start();
            entry.executeBatch();
            pdoStatistics.batchedInsertCount++;
            batchInsertSW.stop();
        }
        catch (SQLException sqle)
        {
            String message = "complete() - executeBatch() failed for table " + entry.getTableName() + " with error: " + sqle.getErrorCode();
            logger.error(message);
            throw new JLoaderException(message, sqle);
        }        
    }
    
    /**
     * Rolls back and closes the connection of a load that failed, so that closing it commits
     * nothing of the load.
     */
    private void abandonConnection()
    {
        try
        {
            connection.rollback();
        }
        catch (SQLException sqle)
        {
            logger.warn("rollback failed " + sqle.getErrorCode());
        }
        WmSqlUtil.closeConnection(connection);
    }

    /**
     * Returns the run's single connection, which is closed once complete() or a failure path has
     * run.
     */
    protected Connection getConnection()
    {
        return connection;
    }
}
