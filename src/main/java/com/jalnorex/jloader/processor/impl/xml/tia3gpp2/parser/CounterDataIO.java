/*
 * Writes counter data as pipe-separated text lines. writeHeader emits '#' followed by the group's
 * counter names. write emits the distinguished name, printed through a DistinguishedNameWriter,
 * followed by one field per value.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistinguishedNameWriter;

import java.io.IOException;
import java.io.Writer;

public class CounterDataIO
{
	static public void write(Writer writer, ICounterData data) throws IOException
	{
		DistinguishedNameWriter dnWriter = new DistinguishedNameWriter(writer);
		data.getDistinguishedName().print(dnWriter);
		
		int counterDataSize = data.getSize();
		for( int i=0; i<counterDataSize; i++ )
		{
			// Every value is prefixed by a separator and a null value leaves its field empty, so
			// after the name a row of values 5, null, 7 ends in "|5||7".
			writer.write("|");
			Object datum = data.getValue(i);
			if( datum != null )
			{
				writer.write(datum.toString());
			}
		}
		writer.write("\n");
	}
	
	static public void writeHeader(Writer writer, ICounterGroup counterGroup) throws IOException
	{
		writer.write("#");
		
		int counterGroupSize = counterGroup.getCounterListSize();
		for( int i=0; i<counterGroupSize; i++ )
		{
			// Header names are separated rather than prefixed, so counters a and b give "#a|b",
			// while a data row carries a separator before its first value.
			if( i > 0 )
			{
				writer.write("|");
			}
			
			String counterName = counterGroup.getCounterName(i);
			if( counterName != null )
			{
				writer.write(counterName);
			}
		}
		
		writer.write("\n");
	}
}
