/*
 * A data handler that writes a tab-separated group configuration to the debug writer instead of
 * keeping data. Each call to initCounterGroup names a new group GROUP000, GROUP001 and so on, and
 * writes rows mapping ID to :fdn, TSTAMP to :tstamp and F000, F001 and onward to the current
 * group's counter names. setDebugWriter must be called before the first group, because _out starts
 * null. It produces no output handlers.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupConfigGenerator extends BaseDataHandler
{
	private Writer _out;
	private int _groupCount = 0;
	private static final NumberFormat _format = new DecimalFormat("000");

	public void initCounterGroup() throws JLoaderException
	{
		try
		{
			// Post-increment means the first group is GROUP000. The "000" pattern only pads, so
			// the thousandth group is GROUP999 and the next is GROUP1000.
			String groupName = "GROUP" + _format.format(_groupCount++);
			
			_out.write("VERSION_NAME\t" + groupName + "\t" + "TABLE_NAME\t" + "ID\t" + ":fdn" + "\n");
			_out.write("VERSION_NAME\t" + groupName + "\t" + "TABLE_NAME\t" + "TSTAMP\t" + ":tstamp" + "\n");
					
			int counterListSize = _currentCounterGroup.getCounterListSize();
			for( int i=0; i<counterListSize; i++ )
			{
				// Field names follow the counter's position, not a count of written rows, so a
				// null name at index 1 leaves a gap: F000, then F002.
				String fieldName = "F" + _format.format(i);
				String counterName = _currentCounterGroup.getCounterName(i);

				if( counterName == null ) continue;
				
				_out.write("VERSION_NAME\t" + groupName + "\t" + "TABLE_NAME\t" + fieldName + "\t" + counterName + "\n");
			}
		}
		catch( IOException e )
		{
			throw new JLoaderException("Error writing group config: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The group is cleared, so the next mi starts a group of its own.
	 */
	public void endCounterGroup() throws JLoaderException
	{
		super.endCounterGroup();
		_currentCounterGroup = null;
	}

	public void configure(DataHandlerConfiguration config){}
	public void complete() throws JLoaderException {}
	
	public void setDebugWriter(Writer writer)
	{
		_out = writer;
	}

	public void setOutputHandler(IDataHandler outputHandler) {}

	public List getOutputDataHandlers()
	{
		return new ArrayList<IDataHandler>();
	}
}
