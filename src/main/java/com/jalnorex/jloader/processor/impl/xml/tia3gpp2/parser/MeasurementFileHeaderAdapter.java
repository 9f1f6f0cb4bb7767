/*
 * Adapter for the mfh file header. It collects the sn distinguished name and the cbt timestamp
 * from child text. On close it replays them to the data handler as a root element holding one
 * global counter group with a placeholder counter. Inside that group it creates one empty counter
 * data record, unless the DN rewriter returns null or data already exists for the same name and
 * timestamp. While the environment has no file DN, it also stores there the header's sn name, the
 * rewritten DN, file type "RNC" and the timestamp; MeasurementDataAdapter later reads that sn name
 * as a fallback.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class MeasurementFileHeaderAdapter extends XMLBaseAdapter
{
	static public final String ADAPTER_NAME = "mfh"; 
	static public final String GLOBAL_CG_NAME = "jloader.core.Global"; 
	
	private static final SimpleDateFormat _from = new SimpleDateFormat("yyyyMMddHHmmss");

	Date _tstamp;
	IDistinguishedName _dn;
	/**
	 * A clone of the parsed sn name, handed to the environment on close.
	 */
	IDistinguishedName _fileHeaderSN;
	/**
	 * The subset of the sn name taken with index 0; its name becomes the snRegion attribute when a
	 * record is created.
	 */
	IDistinguishedName _snRegion;
	
	public MeasurementFileHeaderAdapter(IDataHandlerEnv env) throws JLoaderException
	{
		super(env);
	}

	public void text(String elementName, String elementText) throws Exception
	{
		if( elementName.equals("sn") )
		{
			processSN(elementText);
		}
		else if( elementName.equals("cbt") )
		{
			processCBT(elementText);
		}
	}

	private void processSN(String elementText)
	{
		_dn = MeasurementDataAdapter.extractDN(elementText, null);
		if( _dn != null )
		{
			_fileHeaderSN = _dn.cloneDN();
			_snRegion = _dn.subset(new int[] { 0 });
		}
	}

	private void processCBT(String elementText) throws Exception
	{
		if( _dataHandlerEnv.getTimeZoneOffset() != null )
		{
			// cbt text must match yyyyMMddHHmmss, fourteen digits from year to second; parse
			// throws otherwise. A configured time zone offset then shifts the parsed date.
			Date tstamp = _from.parse(elementText);
			_tstamp = _dataHandlerEnv.getTimeZoneOffset().shiftDate(tstamp);
		}
		else
		{
			_tstamp = _from.parse(elementText);
		}
	}
	
	public Adapter create(String elementName, Attributes attributes) throws Exception
	{
		return this;
	}
	
	public void close() throws JLoaderException
	{
		// Both checks run before anything reaches the data handler, so a header missing sn or cbt
		// produces no output.
		if( _tstamp == null )
		{
			throw new JLoaderException("No cbt tstamp in MeasurementFileHeader!");
		}
		if( _dn == null )
		{
			throw new JLoaderException("No <sn> value in MeasurementFileHeader!");
		}
		
		IDataHandlerEnv env = getDataHandlerEnv();
		IDataHandler dh = env.getDataHandler();
		IModelFactory factory = env.getModelFactory();
		
		// CREATE AND SEND AN ELEMENT TO THE DATA HANDLER
		IElement root = factory.createRootElement();
		root.setDistinguishedName(_dn);
		dh.startRootElement(root);
		
		ICounterGroup globalCounterGroup = factory.createCounterGroup();
		globalCounterGroup.setCounterGroupName(GLOBAL_CG_NAME);
		globalCounterGroup.setVersionName("");
		globalCounterGroup.addAttribute("TSTAMP", _tstamp);
		// One placeholder counter at index -1 gives the global group a counter entry.
		globalCounterGroup.addCounterInfo("dummy",-1);
		dh.startCounterGroup(globalCounterGroup);
		
		_dataHandlerEnv.getCounterGroupDictionary().findCounterGroupMapping(globalCounterGroup);

		// REWRITE THE DN
		IDistinguishedName dn = null;
		IDistinguishedNameRewriter rewriter = _dataHandlerEnv.getDNRewriter();
		if( rewriter != null)
		{
			// The rewriter sees the global group and the raw name. A null result suppresses the
			// record below and is also stored as the file DN.
			dn = rewriter.rewrite(globalCounterGroup, _dn);
		}
		else
		{
			dn = _dn;
		}

		dh.initCounterGroup();
		
		// A null from the rewriter drops the header's counter data; the group and the root
		// element are still ended and the file values set.
		if( dn != null )
		{
			CounterDataKey key = new CounterDataKey(dn,_tstamp);
			ICounterData  counterData = dh.getCounterDataForKey(key);
			// The lookup uses the rewritten name plus the timestamp, so a second header with the
			// same pair adds no further record.
			if( counterData == null )
			{
				if( _snRegion != null )
				{
					globalCounterGroup.addAttribute("snRegion", _snRegion.getName());
				}
				
				counterData = factory.createCounterData();
				counterData.setDistinguishedName(dn);
				counterData.setKey(key);
				dh.startCounterData(counterData);
				dh.endCounterData();
			}
		}
		
		dh.endCounterGroup();
		dh.endRootElement();

		if( _dataHandlerEnv.getFileDN() == null )
		{
			_dataHandlerEnv.setFileHeaderSN(_fileHeaderSN);
			// Setting the file DN here keeps later headers from overwriting these values. A null
			// rewritten DN leaves the guard open for the next header.
			_dataHandlerEnv.setFileDN(dn);
			_dataHandlerEnv.setFileType("RNC");
			_dataHandlerEnv.setFileTstamp(_tstamp);
		}
	}
}
