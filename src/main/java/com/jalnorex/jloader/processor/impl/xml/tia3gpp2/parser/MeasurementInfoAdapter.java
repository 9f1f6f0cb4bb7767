/*
 * Adapter for an mi block. It fills a local counter group from mt children and reads the
 * measurement timestamp (mts) and granularity period (gp). It passes the group, counter map,
 * timestamp and suspect-flag setting to a new MeasurementValueAdapter for each mv child. The
 * timestamp is moved back by the granularity period in seconds, and since mts and gp may come in
 * either order, the shift happens when the second of them arrives. Because mv adapters copy the
 * timestamp when created, mts and gp must precede the mv children. Close ends the data handler's
 * current counter group if one is open.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class MeasurementInfoAdapter extends XMLBaseAdapter
{
	static public final String ADAPTER_NAME = "mi";

	private int _granularityPeriod = -1;
	private boolean _honorSuspectFlag = false;
	private String _granularityPeriodAttrName = "granularityPeriod";

	private static final SimpleDateFormat _from = new SimpleDateFormat("yyyyMMddHHmmss");

	private ICounterGroup _localCounterGroup;
	private CounterGroupCounterMap _localCounterGroupCounterMap;
	private Date _tstamp;
	private String _tstampString;

	public MeasurementInfoAdapter(IDataHandlerEnv env) throws JLoaderException
	{
		super(env);

		_localCounterGroup = env.getModelFactory().createCounterGroup();
		_localCounterGroupCounterMap = new CounterGroupCounterMap();

		if (env != null)
		{
			// The property enables the suspect flag when it is "yes", "y", "true" or "t" in any
			// case, or exactly "1". Any other value or no value leaves the flag false.
			String honorSuspectFlagStr = env.getProperty("honor-suspect-flag");

			if (honorSuspectFlagStr != null)
			{
				if (honorSuspectFlagStr.equalsIgnoreCase("yes")
						|| honorSuspectFlagStr.equalsIgnoreCase("y")
						|| honorSuspectFlagStr.equalsIgnoreCase("true")
						|| honorSuspectFlagStr.equalsIgnoreCase("t")
						|| honorSuspectFlagStr.equals("1"))
				{
					_honorSuspectFlag = true;
				}
			}

			String granularityPeriodAttrStr = env.getProperty("granularity-period-attr-name");

			// An empty property keeps the default attribute name "granularityPeriod".
			if (granularityPeriodAttrStr != null && granularityPeriodAttrStr.length() > 0)
			{
				_granularityPeriodAttrName = granularityPeriodAttrStr;
			}
		}
	}

	public String getName()
	{
		return ADAPTER_NAME;
	}

	public Adapter create(String elementName, Attributes attributes) throws Exception
	{
		Adapter nextAdapter = this;

		if (elementName.equals("mv"))
		{
			// The current _tstamp and _tstampString are handed over now; they are null if no mts
			// has been read yet.
			nextAdapter = new MeasurementValueAdapter(_dataHandlerEnv, _localCounterGroup,
					_localCounterGroupCounterMap, _tstamp, _tstampString, _honorSuspectFlag);
		}
		else if (elementName.equals(MeasurementTypeAdapter.ADAPTER_NAME))
		{
			// The mt adapter adds counters straight into the shared local group, and its p
			// attribute sets the index used for them.
			nextAdapter = new MeasurementTypeAdapter(_localCounterGroup);
			nextAdapter.setAttributes(attributes);
		}

		return nextAdapter;
	}

	private void extractTstamp(String elementText) throws Exception
	{
		if (_dataHandlerEnv.getTimeZoneOffset() != null)
		{
			Date tstamp = _from.parse(elementText);
			_tstamp = _dataHandlerEnv.getTimeZoneOffset().shiftDate(tstamp);
			_tstampString = _from.format(_tstamp);
		}
		else
		{
			_tstampString = elementText;
			_tstamp = _from.parse(elementText);
		}

		// SUBTRACT OUT THE GRANULARITY PERIOD
		if (_granularityPeriod > 0)
		{
			// granularityPeriod * 1000 is int arithmetic, so periods above 2147483 seconds
			// overflow before the subtraction.
			_tstamp.setTime(_tstamp.getTime() - (_granularityPeriod * 1000));
			_tstampString = _from.format(_tstamp);
		}
	}

	public void text(String elementName, String elementText) throws Exception
	{
		if (elementName.equals("mts"))
		{
			extractTstamp(elementText);
		}
		else if (elementName.equals("gp"))
		{
			// Non-numeric gp text makes parseInt throw NumberFormatException.
			setGranularityPeriod(Integer.parseInt(elementText));
		}
	}

	private void setGranularityPeriod(int granularityPeriod)
	{
		_granularityPeriod = granularityPeriod;
		_localCounterGroup.addAttribute(_granularityPeriodAttrName, "" + granularityPeriod);

		// This covers mts arriving before gp, so each order shifts the timestamp once.
		if (_tstamp != null && _granularityPeriod > 0)
		{
			_tstamp.setTime(_tstamp.getTime() - (_granularityPeriod * 1000));
			_tstampString = _from.format(_tstamp);
		}
	}

	public void close() throws Exception
	{
		// The check avoids ending a group when no counter group is open on the handler.
		if( _dataHandlerEnv.getDataHandler().getCurrentCounterGroup() != null )
		{
			_dataHandlerEnv.getDataHandler().endCounterGroup();
		}
	}
}
