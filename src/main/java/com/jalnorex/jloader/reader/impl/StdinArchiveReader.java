package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;

public class StdinArchiveReader
	extends BaseArchiveReader
	implements ArchiveReader
{
	/**
	 * This holds the stdin stream opened last, so closeInputStream can close it later.
	 */
	private InputStream _inputStream = null;
	
	/**
	 * This method will read the data from stdin and will call the process
	 * inputStream method with data attributes.
	 *
	 * @param fileName
	 * @throws com.jalnorex.jloader.reader.api.ArchiveReaderException
	 * @throws JLoaderException
	 * @see BaseArchiveReader#processFileEntry(java.io.InputStream, String , String)
	 */
	public int processFile( String fileName )
		throws ArchiveReaderException, JLoaderException {

		// file object to hold each entry
		InputStream inputStream = openInputStream( fileName );

		// process file one entry at a time
		return processFileEntry( inputStream, fileName, fileName );
	}

	/**
	 * The file name is only checked for emptiness; the data always comes from System.in.
	 */
	protected InputStream openInputStream(String fileName) {
		// check to make sure that the fileName is not null
		Validate.notEmpty( fileName, "fileName is null" );

		// open a stream from stdin
		_inputStream = new BufferedInputStream( System.in ); 
		
		return _inputStream;
	}
	
	protected void closeInputStream() throws ArchiveReaderException {

		try {
			// A null stream means openInputStream was never called, so there is nothing to close.
			if ( _inputStream != null )
				_inputStream.close();
		}
		catch (IOException ex) {
			throw new ArchiveReaderException( "Unable to close input stream", ex );
		}
	}
}
