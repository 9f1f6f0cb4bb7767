package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;

import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Receives parse events in nested start/end order: archive, entry, root element, counter group,
 * counter data.
 */
public interface IDataHandler
{
	/**
	 * Receives the DataHandlerConfiguration before processing starts.
	 */
	void configure( DataHandlerConfiguration dataHandlerConfig )
		throws JLoaderException;
	/**
	 * Handlers can be chained so output flows to a further handler.
	 */
	void setOutputHandler( IDataHandler dataHandler ) throws JLoaderException;
	void setCounterGroupDictionary( ICounterGroupDictionary dictionary );
	void startArchive( IArchive archive ) throws JLoaderException;
	void startEntry( IArchiveEntry entry ) throws JLoaderException;

	/** Indicates the start of a new root element. */
	void startRootElement( IElement rootElement ) throws JLoaderException;
	void startCounterGroup( ICounterGroup cg )
		throws JLoaderException;
	void startCounterData( ICounterData data )
		throws JLoaderException;
	void startCounterDataArray( ICounterDataArray array )
		throws JLoaderException;
	/**
	 * Receives a whole batch at once; used when requiresBulkData returns true.
	 */
	void bulkCounterGroupData( Map context, List dataList )
		throws JLoaderException;
	/**
	 * Prepares the next counter group before its start event.
	 */
	void initCounterGroup( ) throws JLoaderException;
	void endCounterData( ) throws JLoaderException;
	void endCounterGroup( ) throws JLoaderException;
	void endRootElement( ) throws JLoaderException;
	void endEntry( ) throws JLoaderException;
	void endArchive( ) throws JLoaderException;
	void setDebugWriter( Writer debugWriter );
	/**
	 * Called once after all archives have ended, to flush remaining output.
	 */
	void complete( ) throws JLoaderException;
	/**
	 * These return what the most recent start event set.
	 */
	IArchive getCurrentArchive( );
	IArchiveEntry getCurrentEntry( );
	IElement getCurrentRootElement( );
	ICounterGroup getCurrentCounterGroup( );
	ICounterData getCurrentCounterData( );

	/**
	 * Discards the current CounterData (typically because of an
	 * error condition) and prevents it from being written to the
	 * output data handler.
	 */
	void discardCurrentCounterData( );

	/**
	 * Get CounterData for specified key. Used for accumulators
	 * if a previous counter group was retrieved.
	 */
	ICounterData getCounterDataForKey( ICounterDataKey previousKey );

	/**
	 * Handlers that receive this handler's output.
	 */
	List getOutputDataHandlers( );
	boolean requiresBulkData( );
	void setDataHandlerEnv( IDataHandlerEnv env );
}
