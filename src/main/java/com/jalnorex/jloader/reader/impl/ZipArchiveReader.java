package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Reads a zip format file.
 * Uses the standard java.util.zip library.
 */
public class ZipArchiveReader
	extends FileArchiveReader
	implements ArchiveReader
{
	// local instance of logger
	private static final Logger _logger = Logger.getLogger( ZipArchiveReader.class );

	/**
	 * This method will take a zip archive input stream and file name.
	 *
	 * @param inputStream zip input stream.
	 * @param sourceFile
	 * @param fileName name of the zip archive.
	 * @return number of Archive Data objects constructed.
	 * @throws ArchiveReaderException
	 * @throws com.jalnorex.jloader.common.JLoaderException
	 */
	public int processFileEntry(InputStream inputStream, String sourceFile, String fileName)
		throws ArchiveReaderException, JLoaderException
	{
		// make sure that the input stream is not null
		Validate.notNull( inputStream, "InputStream is null" );
		// check to make sure that the fileName is not null
		Validate.notEmpty( fileName, "fileName not specified" );

		_logger.info( "processFileEntry: " + fileName);

		// The count is the sum of the base class results for each non-directory zip entry.
		int count = processZipFile( inputStream, fileName );
		
		// fail if no archive data was found
		if ( getArchiveCount() == 0 )
		{
			// The check uses the base class archive count, so a zip that holds only directories
			// fails here.
			throw new ArchiveReaderException( "Zip file " + fileName + " contained no entries" );
		}

		_logger.info( "processFileEntry: complete result: " + count + "  archive count: " + getArchiveCount());

		return count;
	}

	/**
	 * Method to iterate through zip archives.
	 *
	 * @param inputStream  zip input stream
	 * @return  count  number of files processed
	 */
	private int processZipFile(InputStream inputStream, String fileName)
		throws ArchiveReaderException, JLoaderException
	{
		int count = 0;

		try
		{
			// construct zip stream object from the input stream.
			ZipInputStream zipIS = new ZipInputStream( inputStream );

			// if no data available throw exception
			if ( zipIS.available() == 0 )
				throw new ArchiveReaderException( "Reached end of zip stream before any processing" );

			// get each entry from zip file input stream.
			ZipEntry entry = null;
			while ( (entry = zipIS.getNextEntry()) != null )
			{
				// Directory entries are logged as well, but they are not passed on for processing.
				_logger.info("processZipFile: processing zip entry: " + entry.getName());

				if ( ! entry.isDirectory() )
				{
					// pass the entry on to the supertype implementation
					count += super.processFileEntry( zipIS, fileName, entry.getName() );
				}
			}
		}
		catch ( ZipException ex ) {

			// ZipException is a subclass of IOException, so it has to be caught first to get this
			// message with the file name.
			String message = "Exception while attempting to process zip archive: " + ex.getMessage()
						+ " file: " + fileName;
			_logger.error( "processZipFile: " + message );
			throw new ArchiveReaderException( message, ex );
		}
		catch (IOException ex) {
			_logger.error( "processZipFile: " + ex.getMessage() );
			throw new ArchiveReaderException( ex.getMessage(), ex );
		}
		finally {
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processZipFile: complete" );
		}

		return count;
	}
}
