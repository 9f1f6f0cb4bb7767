/*
 * Base handler driven through a nested sequence of callbacks: archive, entry, root element,
 * counter group, counter data. Each start callback records the current object and clears every
 * deeper one, and each end callback stops or pauses its stopwatch and logs it. Subclasses override
 * the callbacks and read the current objects through the getters. The handler also runs a list of
 * bulk processors over whole data maps and passes error counts through to a shared environment
 * object.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IBulkProcessor;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseDataHandler implements IDataHandler {
	private static Logger _logger = Logger.getLogger(BaseDataHandler.class);

	protected IArchive _currentArchive;
	protected IArchiveEntry _currentEntry;
	protected IElement _currentElement;
	protected ICounterGroup _currentCounterGroup;
	protected ICounterData _currentCounterData;
	/**
	 * Each stopwatch is created anew in its start callback; the end callbacks check for null, so
	 * an end call without a matching start does nothing.
	 */
	protected Stopwatch _archiveStopwatch;
	protected Stopwatch _entryStopwatch;
	protected Stopwatch _elementStopwatch;
	protected Stopwatch _counterGroupStopwatch;
	protected ICounterGroupDictionary _counterGroupDictionary;
        /**
         * Filled by addBulkProcessor and walked in insertion order by runBulkProcessors.
         */
        private List _bulkProcessors = new ArrayList();
        private IDataHandlerEnv _dataHandlerEnv;

	public void configure(DataHandlerConfiguration dataHandlerConfiguration) throws JLoaderException {
            configureBulkProcessors(dataHandlerConfiguration);
	}

	/**
	 * Clearing the deeper fields stops the getters from returning objects left over from the
	 * previous archive.
	 */
	public void startArchive(IArchive archive) throws JLoaderException {
		_currentArchive = archive;
		_currentEntry = null;
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		_archiveStopwatch = new Stopwatch("ARCHIVE " + archive.getArchiveName());
		_archiveStopwatch.start();
	}

	public void startEntry(IArchiveEntry entry) throws JLoaderException {
		_currentEntry = entry;
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		_entryStopwatch = new Stopwatch("ENTRY " + entry.getEntryName());
		_entryStopwatch.start();
	}

	public void startRootElement(IElement rootElement) throws JLoaderException {
		_currentElement = rootElement;
		_currentCounterGroup = null;
		_currentCounterData = null;
		_elementStopwatch = new Stopwatch("ELEMENT " + rootElement.getElementName());
		_elementStopwatch.start();
	}

	/**
	 * Group timing starts in initCounterGroup, not here. That call must come after this one
	 * because it reads the current group's name; called first, it throws NullPointerException.
	 */
	public void startCounterGroup(ICounterGroup counterGroup) throws JLoaderException {
		_currentCounterGroup = counterGroup;
		_currentCounterData = null;
	}

	public void initCounterGroup() throws JLoaderException {
		_counterGroupStopwatch = new Stopwatch("COUNTER-GROUP " + _currentCounterGroup.getCounterGroupName());
		_counterGroupStopwatch.start();
	}

	public void startCounterData(ICounterData counterData) throws JLoaderException {
		_currentCounterData = counterData;
	}

	public void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException {
		// do nothing
	}

	/**
	 * Adds one sample to the group stopwatch for each finished counter data, but only once a group
	 * has been initialised.
	 */
	public void endCounterData() throws JLoaderException {
		if (_counterGroupStopwatch != null) {
			_counterGroupStopwatch.addSample();
		}
	}

        public void discardCurrentCounterData() {
            _currentCounterData = null;
        }
        
	/**
	 * Pauses rather than stops the group stopwatch, then logs it. The field stays set, so a later
	 * endCounterData without a new initCounterGroup still adds samples to this stopwatch.
	 */
	public void endCounterGroup() throws JLoaderException {
		if (_counterGroupStopwatch != null) {
			_counterGroupStopwatch.pause();
			_counterGroupStopwatch.log(_logger);
		}
	}

	public void endRootElement() throws JLoaderException {
		if (_elementStopwatch != null) {
			_elementStopwatch.stop();
			_elementStopwatch.log(_logger);
		}
	}

	public void endEntry() throws JLoaderException {
		if (_entryStopwatch != null) {
			_entryStopwatch.stop();
			_entryStopwatch.log(_logger);
		}
	}

	public void endArchive() throws JLoaderException {
		if (_archiveStopwatch != null) {
			_archiveStopwatch.stop();
			_archiveStopwatch.log(_logger);
		}
	}

	public void setCounterGroupDictionary(ICounterGroupDictionary dictionary) {
		_counterGroupDictionary = dictionary;
	}
	
	public IArchive getCurrentArchive() {
		return _currentArchive;
	}
	
	public IArchiveEntry getCurrentEntry() {
		return _currentEntry;
	}
	
	public IElement getCurrentRootElement() {
		return _currentElement;
	}
	
	public ICounterGroup getCurrentCounterGroup() {
		return _currentCounterGroup;
	}
	
	
	public ICounterData getCurrentCounterData() {
		return _currentCounterData;
	}
	
	/**
	 * Returns null in this class for every key.
	 */
	public ICounterData getCounterDataForKey(ICounterDataKey counterDataKey) {
		return null;
	}
        
        private void configureBulkProcessors(DataHandlerConfiguration dataHandlerConfiguration) throws JLoaderException {
        }
        
        /**
         * Creates the named class through its no-argument constructor and configures it with the
         * handler configuration. Only then is it appended, so a processor whose configure throws
         * is not kept. Class, access and instantiation failures become JLoaderException, while a
         * class that is not an IBulkProcessor fails with ClassCastException.
         */
        private void addBulkProcessor(DataHandlerConfiguration dataHandlerConfiguration, String bulkProcessorClass) throws JLoaderException {
            String description = "bulk processor";
            try {
                _logger.info("Loading bulk processor: " + bulkProcessorClass);
                IBulkProcessor bulkProcessor = (IBulkProcessor)Class.forName(bulkProcessorClass).newInstance();
                bulkProcessor.configure(dataHandlerConfiguration);
                _bulkProcessors.add(bulkProcessor);
            } catch (ClassNotFoundException classNotFoundExc) {
                throw new JLoaderException("Cannot find class for " + description + ": " + bulkProcessorClass);
            } catch (IllegalAccessException illegalAccessExc) {
                throw new JLoaderException("Error loading class for " + description + ": " + bulkProcessorClass, illegalAccessExc);
            } catch (InstantiationException instExc) {
                instExc.printStackTrace();
                throw new JLoaderException("Error instantiating class for " + description + ": " + bulkProcessorClass, instExc);
            }
        }
        

        /**
         * Each processor gets the same dictionary, map and row list, in list order, so later
         * processors see any changes earlier ones made. The dictionary is null unless
         * setCounterGroupDictionary was called, and the first exception stops the remaining
         * processors.
         */
        public void runBulkProcessors(Map fullDataMap, List rowsToCommit) throws JLoaderException {
            Iterator bulkProcessorIter = _bulkProcessors.iterator();
            while (bulkProcessorIter.hasNext()) {
                IBulkProcessor currProcessor = (IBulkProcessor)bulkProcessorIter.next();
                currProcessor.process(_counterGroupDictionary, fullDataMap, rowsToCommit);
            }
        }
        
        public void bulkCounterGroupData(Map fullDataMap, List rowsToCommit) throws JLoaderException {
            runBulkProcessors(fullDataMap, rowsToCommit);
        }
        
	/**
	 * Debug output is discarded in this class.
	 */
	public void setDebugWriter(Writer debugWriter) {
		// do nothing, ignored
	}
        
	public boolean requiresBulkData() {
            return false;
        }
        
        public void setDataHandlerEnv(IDataHandlerEnv dataHandlerEnv) {
            _dataHandlerEnv = dataHandlerEnv;
        }
        
        public IDataHandlerEnv getDataHandlerEnv() {
            return _dataHandlerEnv;
        }
        
        /**
         * This method and the two below delegate to the environment, which must be set through
         * setDataHandlerEnv first; otherwise they throw NullPointerException.
         */
        public void incrementTotalErrorCount() {
            _dataHandlerEnv.incrementTotalErrorCount();
        }
        
        public int getTotalErrorCount() {
            return _dataHandlerEnv.getTotalErrorCount();
        }
        
        public void incrementTotalErrorCount(int incrementBy) {
            _dataHandlerEnv.incrementTotalErrorCount(incrementBy);
        }
}
