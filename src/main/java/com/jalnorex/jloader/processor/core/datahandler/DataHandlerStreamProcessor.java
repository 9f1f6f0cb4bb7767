package com.jalnorex.jloader.processor.core.datahandler;

import com.jalnorex.common.util.ITimeZoneOffset;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;
import com.jalnorex.jloader.processor.core.api.IFileDecode;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.ElementList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * DataHandlerStreamProcessor
 * 
 * implements IDataHandlerEnv to be able to interpret calls from the
 * DataHandler
 * 
 * 
 * 
 * NOTE: Typically, an instance of this class will be responsible for
 * a single file: it's not designed to be re-used for multiple
 * CollectionFile (or File) inputs.  
 * 
 */
public abstract class DataHandlerStreamProcessor 
extends BaseStreamProcessor 
implements IDataHandlerEnv {
	private static Logger logger = Logger.getLogger(DataHandlerStreamProcessor.class);

	// data handler model factory: purely the model builder
	// factory...
	protected IModelFactory _modelFactory;
	
	// data handler: the guy in charge of iteration &
	// building
	protected IDataHandler _dataHandler;

	// counter group dictionary
	protected ICounterGroupDictionary _counterGroupDictionary;
	
	// element manager
	protected IElementManager _elementManager;
	
	// DN rewriter
	protected IDistinguishedNameRewriter _dnRewriter;
	
	// Time Zone Offset list
	protected ITimeZoneOffset _timeZoneOffset;
	
	// "Tz directory character might need replacing as a "/"
	private String _tzDirectorySeparator;
	
	protected IDataHandlerTimers _timers = new DataHandlerTimers();
	
	// Element list
	protected IElementList _elementList;
	
	private int _totalErrorCount = 0; 	

	protected IFileDecode _fileDecoder;
	
	private Date _fileTstamp;
	private IDistinguishedName _fileDN;
	private String _fileType;
	
	private IDistinguishedName _fileHeaderSN;
	
	public DataHandlerStreamProcessor() {
		super();

		// The start time is taken at construction, so timers measure from when this per-file
		// instance was created.
		_timers.setStartTime(System.currentTimeMillis());
	}

	protected void configureDataModelFactory() throws JLoaderException {
		String className;

		final String propertyName = "model-factory-class";

		className = getProcessorConfiguration().getProperty(propertyName);

		// The model factory is mandatory; a missing or empty property stops configuration, unlike
		// the optional element manager, DN rewriter, time zone and file decoder classes.
		if (className == null || className.length() == 0) {
			throw new JLoaderException("Bad configuration: no " + propertyName
					+ " property for processor for: " + baseEntryName);
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			// The class needs a public no-argument constructor; its configure call then receives
			// the whole processor configuration.
			_modelFactory = (IModelFactory) Class.forName(className)
					.newInstance();
			// Now call the configure method so that it has all the values from the
			// configuration file
			_modelFactory.configure(getProcessorConfiguration());
			
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException is not chained here, so only the class name reaches the
			// caller.
			throw new JLoaderException("Cannot find class for "
					+ propertyName + ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for "
					+ propertyName + ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for "
					+ propertyName + ": " + className, e);
		}
	}

	protected void configureDataHandler() throws JLoaderException {
		// get the data handler config like data handler configurations
		
		DataHandlerConfiguration dataHandlerConfig = getProcessorConfiguration().getDataHandlerConfiguration();

		// A processor without a data handler configuration cannot run, so this is a hard error
		// rather than an optional feature.
		if (dataHandlerConfig != null) {
			_dataHandler = configureDataHandler(dataHandlerConfig);
			// set the env  with us
			if (_dataHandler != null) {
				// Only the top handler is given this processor as its environment; child handlers
				// built by the recursive overload are not.
				_dataHandler.setDataHandlerEnv(this);
			}
			
			
		} else {
			throw new JLoaderException("Configuration error! No DataHandler has been defined for this stream processor");
		}
	}


	/**
	 * 
	 * Note: this method is recursive; each child configuration
	 * becomes an output handler of its parent.
	 * 
	 * @throws JLoaderException
	 */
	private IDataHandler configureDataHandler(DataHandlerConfiguration dataHandlerConfig) 
	throws JLoaderException {
		String dataHandlerClassName;
		IDataHandler dataHandler;
		Iterator childHandlers;
		
		dataHandlerClassName = dataHandlerConfig.getClassName();
		
		// A missing or empty class name in any node of the configuration tree aborts the whole
		// tree.
		dataHandler = configureDataHandler(dataHandlerClassName);
		dataHandler.configure(dataHandlerConfig);
		
		childHandlers = dataHandlerConfig.getChildConfigIterator();
		while (childHandlers.hasNext()) {
			// Each child configuration is built depth-first and passed to setOutputHandler in
			// iterator order, so a parent with several children receives several setOutputHandler
			// calls; whether they accumulate or replace each other is up to the handler class.
			dataHandler.setOutputHandler(configureDataHandler((DataHandlerConfiguration)childHandlers.next()));
		}
		
		return dataHandler;
	}
	
	/**
	 * Given a data handler class string, load the data handler class and return it.
	 * Called recursively, so that output handlers (which themselves
	 * might be data handlers or some other handler) are loaded too.
	 */
	private IDataHandler configureDataHandler(String dataHandlerClassName) 
	throws JLoaderException {
		IDataHandler dataHandler = null;  // return value
		final String propertyName = "<class>";

		if (dataHandlerClassName == null || dataHandlerClassName.length() == 0) {
			throw new JLoaderException("Bad configuration. : no "
					+ propertyName + " for data handler");
		}
		try {
			logger.info("Loading " + propertyName + ": " + dataHandlerClassName);
			dataHandler = (IDataHandler) Class.forName(dataHandlerClassName).newInstance();

			// The dictionary is attached only if configureCounterGroupDictionary ran before this;
			// called earlier, every handler in the tree is built without one and only a warning is
			// logged.
			if (_counterGroupDictionary != null) {
				dataHandler.setCounterGroupDictionary(_counterGroupDictionary);
			} else {
				logger.warn("No CounterGroupDictionary specified for processor: " + dataHandlerClassName);
			}
			
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for " + propertyName + ": " + dataHandlerClassName);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for " + propertyName + ": " + dataHandlerClassName, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for " + propertyName + ": " + dataHandlerClassName, e);
		}
		return dataHandler;
	}

	protected void configureElementManager() throws JLoaderException {
		final String propertyName = "element-manager-class";
		String className = null;
		
		className = getProcessorConfiguration().getProperty(propertyName);
		// An absent property means no element manager; _elementManager stays null and callers must
		// allow for that.
		if (className == null || className.length() == 0) {
			// No element manager required
			return;
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			_elementManager = (IElementManager)Class.forName(className).newInstance();
			// Now call the configure method so that it has all the values from the
			// configuration file
			_elementManager.configure(getProcessorConfiguration());
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for " + propertyName
					+ ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for " + propertyName
					+ ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for " 
					+ propertyName + ": " + className, e);
		}
	}

	protected void configureDNMapper() throws JLoaderException {
		final String propertyName = "dn-rewriter-class";
		String className = null;
		
		className = getProcessorConfiguration().getProperty(propertyName);
		if (className == null || className.length() == 0) {
			// No DN rewriter required
			return;
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			_dnRewriter = (IDistinguishedNameRewriter)Class.forName(className).newInstance();
			// Now call the configure method so that it has all the values from the
			// configuration file
			_dnRewriter.configure(getProcessorConfiguration());
			
			// give the element manager if available
			if (_elementManager != null) {
				_dnRewriter.setElementManager(_elementManager);
			}
			
			// Also provide a counter group dictionary!
			if (_counterGroupDictionary != null) {
				_dnRewriter.setCounterGroupDictionary(_counterGroupDictionary);
			}
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for " + propertyName
					+ ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for " + propertyName
					+ ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for " 
					+ propertyName + ": " + className, e);
		}
	}

	// IDataHandlerEnv support methods
	
	public IDataHandler getDataHandler() {
		return _dataHandler;
	}

	public IDistinguishedNameRewriter getDNRewriter() {
		return _dnRewriter;
	}
	// end IDataHandlerEnv support
	
	
	public ICounterGroupDictionary getCounterGroupDictionary() {
		return _counterGroupDictionary;
	}
	
	public IModelFactory getModelFactory() {
		return _modelFactory;
	}

	public ITimeZoneOffset getTimeZoneOffset() {
		return _timeZoneOffset;
	}
	
	/**
	 * The stream type is passed to the dictionary's configure, so the same class can serve several
	 * stream types.
	 */
	protected void configureCounterGroupDictionary(String streamType) throws JLoaderException {
		String className;

		final String propertyName = "counter-group-dictionary-class";

		className = getProcessorConfiguration().getProperty(propertyName);

		// The dictionary is mandatory, like the model factory.
		if (className == null || className.length() == 0) {
			throw new JLoaderException("Bad configuration: no " + propertyName
					+ " property for processor for: " + baseEntryName);
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			_counterGroupDictionary = (ICounterGroupDictionary) Class.forName(className).newInstance();
			
			_counterGroupDictionary.configure(getProcessorConfiguration(), streamType);
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for "
					+ propertyName + ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for "
					+ propertyName + ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for "
					+ propertyName + ": " + className, e);
		}
	}

	protected void configureTimeZoneOffset() throws JLoaderException {
		String className;

		// Get the directory separator character from the processor configuration
		_tzDirectorySeparator = getProcessorConfiguration().getProperty("tz-directory-separator");
		// This method will get confused if we have more than one character!
		if (_tzDirectorySeparator != null && _tzDirectorySeparator.length() > 1) {
			_tzDirectorySeparator = _tzDirectorySeparator.substring(0,1);
		}
		
		final String propertyName = "timezone-offset-class";

		className = getProcessorConfiguration().getProperty(propertyName);

		if (className == null || className.length() == 0) {
			// No Time zone list required
			return;
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			// Unlike the other loaded classes, the time zone offset object gets no configure call
			// here.
			_timeZoneOffset = (ITimeZoneOffset) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for "
					+ propertyName + ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for "
					+ propertyName + ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for "
					+ propertyName + ": " + className, e);
		}
	}

	
	public String getProperty(String propertyName) {
		return getProcessorConfiguration().getProperty(propertyName);
	}

	
	//------------------------------------------------------------------
	

	public IDataHandlerTimers getTimers() {
		return _timers;
	}

	
	public void configureElementList() throws JLoaderException {
		// Load the element list if required
		final String propertyName = "element-list-file";
		String fileName;  // File name for element list
		BufferedReader br = null;

		fileName = getProcessorConfiguration().getProperty(propertyName);
		// Without an element-list-file, getElementList returns null.
		if (fileName == null || fileName.length() == 0) {
			logger.info("No " + propertyName + " configured for this loader");
			return;
		}
		
		try {
			br = new BufferedReader(new FileReader(fileName));
			_elementList = new ElementList(br);
			
		} catch (IOException e) {
			String message = "IO error reading element list file: " + fileName;
			logger.error(message);
			throw new JLoaderException(message, e);
			
		} finally {

			// The reader is closed whether or not ElementList construction succeeded; a close
			// failure is ignored so it cannot hide a read error.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {}
		}
	}
	
	


	/**
	 * getElementList
	 * 
	 * return the element list
	 * 
	 * 
	 */
	public IElementList getElementList() {
		return _elementList;
	}
	
	public void incrementTotalErrorCount() {
		_totalErrorCount++;
	}
	
	public void incrementTotalErrorCount(int value) {
		// Negative values are refused so the total can only grow; zero is accepted and changes
		// nothing. Overflow past Integer.MAX_VALUE is not checked.
		if (value < 0) {
			throw new IllegalArgumentException("Can only increment total error count!!!");
		}
		_totalErrorCount += value;
	}

	/**
	 * returns the total number of errors seen up to this point
	 */
	public int getTotalErrorCount() {
		return _totalErrorCount;
	}
	
	/**
	 * Needed in a few cases because the TimeZone definition contains
	 * directory character and the collection file contains "/", in
	 * some cases these needs to be replaced!!
	 */
	public String replaceDirectorySeparator(String value) {
		String returnValue = value;
		
		// The length check matters because an empty tz-directory-separator survives
		// configureTimeZoneOffset and charAt(0) would throw on it. With a separator of "_",
		// "America_New_York" becomes "America/New/York".
		if (_tzDirectorySeparator != null && _tzDirectorySeparator.length() == 1) {
			returnValue = value.replace(_tzDirectorySeparator.charAt(0), '/');
		}
		return returnValue;
	}
	
	
	protected void configureFileDecode() throws JLoaderException {
		String className;

		final String propertyName = "file-decode-class";

		className = getProcessorConfiguration().getProperty(propertyName);

		// The file decoder is optional; when absent, registerFileLoadEvent has no effect.
		if (className == null || className.length() == 0) {
			// no error
			return;
		}

		try {
			logger.info("Loading " + propertyName + ": " + className);
			_fileDecoder = (IFileDecode) Class.forName(className).newInstance();
			// Now call the configure method so that it has all the values from the
			// configuration file
			_fileDecoder.configure(getProcessorConfiguration());
		} catch (ClassNotFoundException e) {
			throw new JLoaderException("Cannot find class for "
					+ propertyName + ": " + className);
		} catch (IllegalAccessException e) {
			throw new JLoaderException("Error loading class for "
					+ propertyName + ": " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JLoaderException("Error instantiating class for "
					+ propertyName + ": " + className, e);
		}
	}

	
	/**
	 * 
	 * @param directoryName
	 * @param fileName
	 * @param fileDN
	 * @param status
	 * @param fileTstamp
	 * @param recordCount
	 * @throws JLoaderException
	 */
	public void registerFileLoadEvent(
		String directoryName,
		String fileName, 
		IDistinguishedName fileDN,
		String status,  
		Date fileTstamp,
		int recordCount) throws JLoaderException {
		// do we have a fileDecoder configured?
		if (_fileDecoder != null) {
			// get a DB connection
			Connection conn = null;
			DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
			
			// The exclusive connection is committed only after the decoder's insert succeeds and
			// is rolled back on SQL failure; the release in finally runs even when conn is still
			// null because getExclusiveConnection threw.
			try {
				conn = dbConnectionFactory.getExclusiveConnection();
				_fileDecoder.registerFileLoadEvent(conn, directoryName, fileName, fileDN, status, fileTstamp, recordCount);
				conn.commit();
			} catch (SQLException e) {
				try {
					if (conn != null) {
						conn.rollback();
					}
				} catch (SQLException se) {}
				throw new JLoaderException("Unable to register file load event due to SQL error: " + e.toString(), e);
			} finally {
				dbConnectionFactory.releaseExclusive(conn);
			}
		}
		
	}

	public IDistinguishedName getFileDN() {
		return _fileDN;
	}
	
	public String getFileType() {
		return _fileType;
	}
	
	public Date getFileTstamp() {
		return _fileTstamp;
	}

	
	/**
	 * These per-file values are plain fields set by whoever parses the file header; they match the
	 * note that one instance serves one file.
	 */
	public void setFileDN(IDistinguishedName fileDN) {
		_fileDN = fileDN;
	}
	
	public void setFileType(String fileType) {
		_fileType = fileType;
	}
	
	public void setFileTstamp(Date fileTstamp) {
		_fileTstamp = fileTstamp;
	}

	
	public IDistinguishedName getFileHeaderSN() {
		return _fileHeaderSN;
	}

	public void setFileHeaderSN(IDistinguishedName fileHeaderSN) {
		_fileHeaderSN = fileHeaderSN;
	}
}
