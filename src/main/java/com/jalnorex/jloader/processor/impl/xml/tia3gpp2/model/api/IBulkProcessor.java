/*
 * A named, described processor that is configured from a DataHandlerConfiguration and then turns a
 * list of data into a returned list. It receives a counter group dictionary and a context map
 * alongside the data, and either step may throw JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;

import java.util.List;
import java.util.Map;

public interface IBulkProcessor
{
	public String getName( );
	public String getDescription( );
	public void configure( DataHandlerConfiguration dataHandlerConfig )
		throws JLoaderException;
	public List process(
		ICounterGroupDictionary counterGroupDictionary,
		Map context,
		List dataList )
			throws JLoaderException;
}
