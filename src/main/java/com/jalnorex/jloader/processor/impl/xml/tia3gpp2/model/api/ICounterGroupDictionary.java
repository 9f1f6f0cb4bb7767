/*
 * Supplies per-group definitions, after being configured from a ProcessorConfiguration and a
 * config file name. Given an ICounterGroup, it finds the matching CounterGroupMapping and
 * CounterGroupVersion. It can also add vendor attributes to a group using the data handler
 * environment. Configuration, both lookups and the attribute step may throw JLoaderException, and
 * close ends use of the dictionary.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupVersion;

/**
 * The counter group dictionary.
 */
public interface ICounterGroupDictionary
{
	void configure(
		ProcessorConfiguration config,
		String sqlConfigFileName )
			throws JLoaderException;
	CounterGroupMapping findCounterGroupMapping(
		ICounterGroup counterGroup ) throws JLoaderException;
	CounterGroupVersion getCounterGroupVersion(
		ICounterGroup counterGroup ) throws JLoaderException;
	void addVendorAttributes( ICounterGroup counterGroup, IDataHandlerEnv env )
		throws JLoaderException;
	boolean isIgnoreCase( );
	void close( );
}
