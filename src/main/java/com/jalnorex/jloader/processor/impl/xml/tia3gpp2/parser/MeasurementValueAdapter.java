/*
 * Loads the values of one measurement element into counter-data records. The `moid` text drives
 * setup. For the first managed object of a group it builds a counter group from the local group
 * and the dictionary mapping, starts that group, and fills the shared index table that maps an `r`
 * position to a column. It then finds or creates the record keyed by DN and timestamp. Each `r`
 * text is stored by position in that record, and `close` either ends the record or, when `sf` was
 * TRUE and suspect flags are honoured, clears it and discards it. Any `r` text seen while no
 * record exists is dropped.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class MeasurementValueAdapter extends XMLBaseAdapter {
	private final static Logger _logger = Logger.getLogger(MeasurementValueAdapter.class);
	public static final String ADAPTER_NAME = "mv";
	/**
	 * Running position for `r` elements without a usable `p` attribute; three such elements in a
	 * row get 0, 1 and 2.
	 */
	private int _attributeCount = 0;
	/**
	 * Stays -1 until the first `r` start tag is seen.
	 */
	private int _currentMeasurementIndex = -1;
	private ICounterGroup _localCounterGroup;
	private ICounterData _counterData;
	private Date _tstamp;
	private String _tstampString;
	private boolean _honorSuspectFlag;
	private boolean _suspect = false;
	/**
	 * True when the data handler already held a record for the same DN and timestamp, so this
	 * element wrote into a shared record.
	 */
	private boolean _reuseCounterData = false;
	/**
	 * Holds the position-to-column table; extractMOID fills it when it creates a group, and later
	 * elements read it back.
	 */
	private CounterGroupCounterMap _localCounterGroupCounterMap;

	/**
	 * IMPORTANT: the group passed in is a local copy
	 */
	public MeasurementValueAdapter(IDataHandlerEnv dataHandlerEnv, ICounterGroup group, CounterGroupCounterMap counterGroupCounterMap, Date tstamp,String tstampString, boolean honorSuspectFlag)
			throws JLoaderException {
		super(dataHandlerEnv);
		// This group is the template whose attributes and counter names seed each counter group
		// built in extractMOID.
		_localCounterGroup = group;
		_localCounterGroupCounterMap = counterGroupCounterMap;
		_tstamp = tstamp;
		_tstampString = tstampString;
		_honorSuspectFlag = honorSuspectFlag;
	}

	public String getName() {
		return ADAPTER_NAME;
	}
	public String getTstampString(){return _tstampString;}

	/**
	 * Returns itself for every child, so `r`, `moid` and `sf` text all come back here; only `r`
	 * moves the current position.
	 */
	public Adapter create(String qName, Attributes attributes) throws Exception {
		if (qName.equals("r")) {
			_currentMeasurementIndex = extractMeasurementIndex(attributes);
		}
		// e.g. <r p="1" name="mCD1">6</r>
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public void text(String qName, String chars) throws Exception {
		if (qName.equals("r")) {
			if (_counterData != null) {
				int[] counterIndexTable = _localCounterGroupCounterMap.getCounterIndexTable();
				// Positions past the table are skipped, e.g. p="5" with a four-entry table, and a
				// negative entry means the counter has no column in the group.
				if (_currentMeasurementIndex < counterIndexTable.length) {
					int counterIndex = counterIndexTable[_currentMeasurementIndex];
					if (counterIndex >= 0) {
						// Text with a comma is split on commas into an array, which is announced
						// to the data handler before it is stored; text such as "6" is stored as a
						// plain string.
						if (chars.indexOf(',') >= 0) {
							ICounterDataArray array = getArrayFromData(chars);
							_dataHandlerEnv.getDataHandler().startCounterDataArray(array);
							_counterData.setAttribute(counterIndex, array);
						}
						else
							_counterData.setAttribute(counterIndex,chars);
					}
				}
			}
		}
		else if (qName.equals("moid")) {
			extractMOID(chars);
		}
		else if (_honorSuspectFlag && qName.equals("sf")) {
			// Text other than TRUE, with case ignored, leaves the flag unchanged; once set, it
			// stays set for this adapter.
			if (chars.equalsIgnoreCase("TRUE")) _suspect = true; 
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() throws Exception {
		if (!_suspect) {
			IDataHandler dataHandler = _dataHandlerEnv.getDataHandler();
			dataHandler.endCounterData();
		}
		else {
			// A reused record may hold values from earlier elements; every mapped column is reset
			// to null before the record is discarded.
			if (_reuseCounterData && _counterData != null) {
				//We need to clear the set counter indexes in the counter data set
				int[] counterIndexTable = _localCounterGroupCounterMap.getCounterIndexTable();
				for (int i = 0; i < counterIndexTable.length; i++) {
					int counterIndex = counterIndexTable[i];
					if (counterIndex >= 0) {
						_counterData.setAttribute(counterIndex, (String)null);
					}
				}
			}
			_dataHandlerEnv.getDataHandler().discardCurrentCounterData();
		}
	}

	/**
	 * Either creates a new counter data, or reuses the existing one
	 * 
	 * @throws IOException 
	 */
	private void extractMOID(String tagData) throws IOException {
		IDataHandler dataHandler = _dataHandlerEnv.getDataHandler();
		
		// The DN is built from the moid text on a clone of the current root element's DN.
		IDistinguishedName tmpDN = MeasurementDataAdapter.extractDN(tagData, dataHandler.getCurrentRootElement().getDistinguishedName().cloneDN());
		
		// Only the first managed object without a current group builds the group and the index
		// table; later ones go straight to the record lookup.
		if (dataHandler.getCurrentCounterGroup() == null) {
			ICounterGroup tmpGroup = _dataHandlerEnv.getModelFactory().createCounterGroup();
			tmpGroup.setCounterGroupName(tmpDN.getType());
			tmpGroup.addAllAttributes(_localCounterGroup);  //copy attributes from group context
			// Besides the copied context attributes, the group carries this adapter's timestamp as
			// TSTAMP when the dictionary searches for a mapping.
			tmpGroup.addAttribute("TSTAMP",_tstamp);
			try {
				CounterGroupMapping counterGroupMapping = _dataHandlerEnv
						.getCounterGroupDictionary().findCounterGroupMapping(tmpGroup);
				if (counterGroupMapping != null) {
					//Create all the counter infos
					for (Iterator iter = counterGroupMapping.getCounters().iterator(); iter.hasNext();) {
						CounterInfo counterInfo = (CounterInfo) iter.next();
						// Special fields get no counter slot; only the mapping's other counters
						// are added to the group.
						if ( !counterInfo.isSpecialField()) {
							tmpGroup.addCounterInfo(counterInfo.getName(), -1);
						}
					}
					dataHandler.startCounterGroup(tmpGroup);
					_dataHandlerEnv.getCounterGroupDictionary().addVendorAttributes(
							_dataHandlerEnv.getDataHandler().
							getCurrentCounterGroup(), _dataHandlerEnv);
					dataHandler.initCounterGroup();
					// The table has one entry per local counter: names are upper-cased when the
					// dictionary ignores case, and a null name gets -1. For example, local
					// counters [mCD1, null] look up MCD1 and store -1 for the second entry.
					int[] counterIndexTable = new int[_localCounterGroup.getCounterListSize()];
					for (int i = 0; i < _localCounterGroup.getCounterListSize(); i++) {
						String counterName = _localCounterGroup.getCounterName(i);
						if (counterName != null) {
							if (_dataHandlerEnv.getCounterGroupDictionary().isIgnoreCase()) {
								counterName = counterName.toUpperCase();
							}
						}
						if (counterName != null) {
							counterIndexTable[i] = tmpGroup.getCounterIndex(counterName);
						}
						else {
							counterIndexTable[i] = -1;
						}
					}
					_localCounterGroupCounterMap.setCounterIndexTable(counterIndexTable);
				}
				else {
					// Without a mapping, no group is started here and no index table is set.
					_logger.warn("No counter group mapping found for: " + tmpGroup.getCounterGroupName());
				}
			}
			catch (JLoaderConfigException e) {
				// Dictionary configuration errors propagate as an IOException; any other
				// JLoaderException is only logged.
				throw new IOException(
						"Error accessing CounterGroupDictionary for '"
								+ tmpDN.toString() + "', reason= "
								+ e.getMessage());
			}
			catch (JLoaderException e) {
				_logger.warn("Unable to configure counter group for '"
						+ tmpDN.getFDN() + "', reason=" + e.getMessage());
			}
		}
		
		// If we created a header, we have a current counter group
		ICounterGroup cg = dataHandler.getCurrentCounterGroup();
		if (cg != null) {
			try {
				IDistinguishedNameRewriter rewriter = _dataHandlerEnv
						.getDNRewriter();
				if (rewriter != null) {
					// The rewriter may replace the DN; a null result creates no record.
					tmpDN = rewriter.rewrite(cg, tmpDN);
				}
				if (tmpDN != null) {
					// Records are keyed by DN plus timestamp, so a later moid with the same DN and
					// time gets back the record the data handler already holds.
					CounterDataKey key = new CounterDataKey(tmpDN, _tstamp);
					_counterData = dataHandler.getCounterDataForKey(key);
					if (_counterData == null) {
						_counterData = _dataHandlerEnv.getModelFactory()
								.createCounterData();
						_counterData.setDistinguishedName(tmpDN);
						_counterData.setKey(key);
					}
					else {
						_reuseCounterData = true;
					}
					dataHandler.startCounterData(_counterData);
				}
			}
			catch (JLoaderException e) {
				_logger.warn("Problem starting counter data. Reason=" + e.getMessage());
				// Cleared so that the following `r` values are ignored.
				_counterData = null;
			}
		}
	}

	/**
	 * Extract the measurement index from the given attributes.
	 * The 'p' attribute is used if present; if it is
	 * not provided, we will assume it is incremental from the start of the element.
	 */
	public int extractMeasurementIndex(Attributes attributes) {
		int index = -1;
		// The loop stops at the first usable `p`. For example, p="3" returns 3 and leaves the
		// counter alone, while a missing or empty p returns the counter and then increments it. A
		// non-numeric p throws NumberFormatException.
		for (int i = 0; index == -1 && i < attributes.getLength(); i++) {
			String qName = attributes.getQName(i);
			String value = attributes.getValue(i);
			if (qName.equals("p")) {
				if (value != null && value.length() > 0) {
					index = Integer.parseInt(value);
				}
			}
		}
		if (index == -1) {
			index = _attributeCount++;
		}
		return index;
	}

	public ICounterDataArray getArrayFromData(String data) {
		ICounterDataArray array = _dataHandlerEnv.getModelFactory().createCounterDataArray();
		// Tokens are added to the array in input order.
		Iterator itr = new DelimitedStringUtil(',').parse(data);
		while (itr.hasNext()) {
			String token = (String) itr.next();
			array.add(token);
		}
		return array;
	}
}
