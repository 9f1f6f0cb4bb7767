package com.jalnorex.jloader.reader.impl;

import com.jalnorex.common.io.cpio.CpioEntry;
import com.jalnorex.common.io.cpio.CpioInputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * This Reader will take an inputstream from a file that contains a cpio format and will
 * process each cpio entry individually.
 *
 * A FileArchiveReader is extended here.
 */
public class CpioArchiveReader extends FileArchiveReader
	implements ArchiveReader
{
	// local instance of logger
	private static final Logger _logger = Logger.getLogger( CpioArchiveReader.class );

	String _compression = "";
	
	public CpioArchiveReader()
	{
	}

	/**
	 * The readerType argument is not stored, and _compression keeps its empty default.
	 */
	public CpioArchiveReader(String readerType)
	{
	}
	
	/**
	 * This method will take a cpio file input stream and name and pass
	 * each entry of the archive on for processing.
	 *
	 * @param inputStream        cpio input stream.
	 * @param fileName
	 * @param rootFileName       name of the cpio file.
	 * @return   int  number of Archive Data objects constructed.
	 * @throws ArchiveReaderException
	 * @throws com.jalnorex.jloader.common.JLoaderException
	 */
	public int processFileEntry(InputStream inputStream, String fileName, String rootFileName)
		throws ArchiveReaderException, JLoaderException
	{
		// make sure that the input stream is not null
		Validate.notNull( inputStream, "InputStream is null" );
		// check to make sure that the fileName is not null
		Validate.notEmpty( rootFileName, "fileName not specified" );

		_logger.info( "processFileEntry: " + rootFileName);

		// The returned count is the sum of the base class results for each non-directory entry.
		// process the cpio entries of the input stream
		int count = processCpioFile(inputStream, rootFileName);
		
		// fail if no archive data was found
		if ( getArchiveCount() == 0 ) {
			// The check uses getArchiveCount() from the base class rather than the local count, so
			// an archive holding only directories also fails here.
			throw new ArchiveReaderException( "cpio file " + rootFileName + " contained no entries" );
		}

		_logger.info( "processFileEntry: complete result: " + count + "  archive count: " + getArchiveCount());

		return count;
	}

	/**
	 * Method to iterate through the cpio entries and pass each file entry to the base class.
	 *
	 * @param inputStream  cpio input stream
	 * @return  count  number of files processed
	 */
	private int processCpioFile(InputStream inputStream, String fileName)
		throws ArchiveReaderException, JLoaderException
	{
		int count = 0;

		try
		{
			// construct cpio stream object from the input stream.
			CpioInputStream cpioIS = new CpioInputStream(inputStream);

			// iterate through the cpio file and process each entry
			CpioEntry entry = null;
			// getNextEntry returns null at the end of the archive, which ends the loop.
			while ( (entry = cpioIS.getNextEntry()) != null ) {

				// if this is not a directory then process the data
				if ( ! entry.isDirectory() ) {

					_logger.info( "processCpioFile: processing: " + entry.getName());
					// The entry's bytes are read straight from the shared cpio stream, so the base
					// class must consume or stop within this entry; getNextEntry then moves past
					// whatever is left.
					count += super.processFileEntry( cpioIS, fileName, entry.getName());
				}
			} // end of while loop
		}
		catch (IOException ex) {
			_logger.error( "processCpioFile: " + ex.getMessage() );
			// The IOException is wrapped so callers only deal with ArchiveReaderException; any
			// JLoaderException from an entry is passed on unchanged and stops the rest of the
			// archive.
			throw new ArchiveReaderException( ex.getMessage(), ex );
		}
		finally {
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processCpioFile: complete" );
		}

		return count;
	}
}
