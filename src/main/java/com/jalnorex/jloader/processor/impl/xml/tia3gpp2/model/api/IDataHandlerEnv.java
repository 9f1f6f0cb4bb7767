/*
 * Gathers the collaborators a handler shares: the data handler, DN rewriter, counter group
 * dictionary, model factory, time zone offset, timers and element list, plus string properties
 * looked up by key. It also holds the current file's DN, type, timestamp and file header SN, each
 * with a setter and a getter. A running total error count can be raised by one or by a given
 * delta.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.common.util.ITimeZoneOffset;

import java.util.Date;

/**
 * The data handler environment is used to pass special processing
 * state between processing interfaces.
 */
public interface IDataHandlerEnv
{
	public IDataHandler getDataHandler( );
	public IDistinguishedNameRewriter getDNRewriter( );
	public ICounterGroupDictionary getCounterGroupDictionary( );
	public IModelFactory getModelFactory( );
	public ITimeZoneOffset getTimeZoneOffset( );
	public String getProperty( String key );
	public IDataHandlerTimers getTimers( );
	public IElementList getElementList( );
	public void incrementTotalErrorCount( );
	public void incrementTotalErrorCount( int delta );
	public int getTotalErrorCount( );

	public IDistinguishedName getFileDN( );
	public String getFileType( );
	public Date getFileTstamp( );

	public IDistinguishedName getFileHeaderSN( );
	public void setFileHeaderSN( IDistinguishedName fileHeaderSN );

	public void setFileDN( IDistinguishedName fileDN );
	public void setFileType( String fileType );
	public void setFileTstamp( Date tstamp );
}
