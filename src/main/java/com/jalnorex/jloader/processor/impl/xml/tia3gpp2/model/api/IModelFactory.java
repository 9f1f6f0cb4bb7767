/*
 * Creates the model objects: archives and entries by name, root elements, counter groups, counter
 * data and counter data arrays. It is configured from a ProcessorConfiguration. Unlike the create
 * methods, initCounterGroup and configure may throw JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Factory for the model objects.
 */
public interface IModelFactory
{
	public IArchive createArchive( String archiveName );
	public IArchiveEntry createEntry( String entryName );
	public IElement createRootElement( );
	public ICounterGroup createCounterGroup( );
	public void initCounterGroup( ) throws JLoaderException;
	public ICounterData createCounterData( );
	public ICounterDataArray createCounterDataArray( );
	public void configure( ProcessorConfiguration config )
		throws JLoaderException;
}
