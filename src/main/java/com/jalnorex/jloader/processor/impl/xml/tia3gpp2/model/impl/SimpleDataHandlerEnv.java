/*
 * Bundles what a data handler works with: the handler, DN rewriter, counter group dictionary,
 * model factory, properties, timers and element list, all passed in through the full constructor.
 * It also keeps per-file state (timestamp, file DN, file type and header DN), which is set later
 * through setters, and a running error total. Getters hand back the stored references directly.
 * The no-argument constructor leaves every reference null.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.common.util.ITimeZoneOffset;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;

import java.util.Date;
import java.util.Properties;

public class SimpleDataHandlerEnv 
	implements IDataHandlerEnv {

	protected IDataHandler 		_dataHandler;
	protected IDistinguishedNameRewriter _dnRewriter;
	protected ICounterGroupDictionary _counterGroupDictionary;
	protected IModelFactory		_modelFactory;
	/**
	 * No constructor or setter here assigns this field, so getTimeZoneOffset returns null unless a
	 * subclass sets this protected field.
	 */
	protected ITimeZoneOffset	_timeZoneOffset;
	
	protected Properties		_properties;
	
	protected IDataHandlerTimers _timers;
	protected IElementList _elementList;
	
	/**
	 * Starts at zero and is only ever raised, because the int overload rejects negative counts.
	 */
	protected int _totalErrorCount;
	
	/**
	 * These per-file values stay null until their setters are called, and they keep their last
	 * values until they are set again.
	 */
	private Date _fileTstamp;
	private IDistinguishedName _fileDN;
	private String _fileType;
	private IDistinguishedName _fileHeaderSN;

		
	public SimpleDataHandlerEnv() {
		super();
	}

	public SimpleDataHandlerEnv(
		IDataHandler dataHandler, 
		IDistinguishedNameRewriter dnRewriter,
		ICounterGroupDictionary counterGroupDictionary,
		IModelFactory modelFactory,
		Properties props,
		IDataHandlerTimers timers,
		IElementList elementList) {
		
		super();
		
		_dataHandler = dataHandler;
		_dnRewriter = dnRewriter;
		_counterGroupDictionary = counterGroupDictionary;
		_modelFactory = modelFactory;
		_properties = props;
		_timers = timers;
		_elementList = elementList;
	}

	public IDataHandler getDataHandler() {
		return _dataHandler;
	}

	public IDistinguishedNameRewriter getDNRewriter() {
		return _dnRewriter;
	}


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
	 * Needs the properties given to the full constructor; after the no-argument constructor
	 * _properties is null, so this call throws a NullPointerException.
	 */
	public String getProperty(String prop) {
		return _properties.getProperty(prop);
	}

	public IDataHandlerTimers getTimers() {
		return _timers;
	}
	
	public IElementList getElementList() {
		return _elementList;
	}

	public void incrementTotalErrorCount() {
		_totalErrorCount++;		
	}

	public void incrementTotalErrorCount(int count) {
		// A negative count throws before the total changes; zero leaves it as it is. For example,
		// a total of 2 plus a count of 3 gives 5, while a count of -1 throws.
		if (count < 0) {
			throw new IllegalArgumentException("Can only increment total error count!!!");
		}
		_totalErrorCount += count;		
	}


	public int getTotalErrorCount() {
		return _totalErrorCount;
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

	public void setFileDN(IDistinguishedName fileDN) {
		_fileDN = fileDN;
	}

	public void setFileType(String fileType) {
		_fileType = fileType;
	}

	public void setFileTstamp(Date fileTstamp) {
		_fileTstamp = fileTstamp;
	}

	/**
	 * Returns the fileHeaderSN.
	 * @return IDistinguishedName
	 */
	public IDistinguishedName getFileHeaderSN() {
		return _fileHeaderSN;
	}

	/**
	 * Sets the fileHeaderSN.
	 * @param fileHeaderSN The fileHeaderSN to set
	 */
	public void setFileHeaderSN(IDistinguishedName fileHeaderSN) {
		_fileHeaderSN = fileHeaderSN;
	}

}
