package com.jalnorex.jloader.reader.impl;

import com.ice.tar.TarEntry;
import com.jalnorex.common.io.suntar.TarInputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * This Reader will take an inputstream from a file that contains a tar format and will
 * process each tar entry individually.
 *
 * This implementation will protect against tar entries that contain problems.
 * If a file entry throws an exception, this implementation will catch that exception
 * and log an error the continue processing the next entry.  
 *
 * A FileArchiveReader is extended here.
 */
public class TarArchiveReader
	extends FileArchiveReader
	implements ArchiveReader
{
	// local instance of logger
	private static final Logger _logger = Logger.getLogger( TarArchiveReader.class );

	/**
	 * This method will take a tar file input stream and name and pass
	 * each entry of the archive on for processing.
	 *
	 * @param inputStream        tar input stream.
	 * @param fileName
	 * @param rootFileName       name of the tar file.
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

		// The count is the sum of the results for each file entry plus one for each skipped entry.
		// process the tar entries of the input stream
		int count = processTarFile(inputStream, rootFileName);
		
		// fail if no archive data was found
		if ( getArchiveCount() == 0 ) {
			// The check uses the base class archive count, not the local count, so skipped entries
			// alone do not make this pass.
			throw new ArchiveReaderException( "Tar file " + rootFileName + " contained no entries" );
		}

		_logger.info( "processFileEntry: complete result: " + count + "  archive count: " + getArchiveCount());

		return count;
	}

	/**
	 * Method to iterate through the tar entries and pass each file entry to the base class.
	 *
	 * @param inputStream  tar input stream
	 * @return  count  number of files processed
	 */
	private int processTarFile(InputStream inputStream, String fileName)
		throws ArchiveReaderException, JLoaderException
	{
		int count = 0;

		try
		{
			// construct tar stream object from the input stream.
			TarInputStream tarIS = new TarInputStream(inputStream);

			// iterate through the outer tar file and process each entry
			TarEntry tarIE = null;
			// getNextEntry returns null at the end of the archive.
			while ( (tarIE = tarIS.getNextEntry()) != null ) {

				// if this is not a directory then process the data
				if ( ! tarIE.isDirectory() ) {

					_logger.info( "processTarFile: processing: " + tarIE.getName() );
					// extract data for each entry
                    try {
						// Each entry is read straight from the shared tar stream; getNextEntry
						// skips whatever part of the entry is left unread.
						count += super.processFileEntry( tarIS, fileName, tarIE.getName() );
					}
					// skip any bad entries
					catch (JLoaderException e) {
						// Only JLoaderException is caught for each entry; ArchiveReaderException
						// and any IOException still stop the whole archive.
						_logger.error( "processTarFile: skipped : " + tarIE.getName() );
						// A skipped entry still adds one to the count, so the total counts entries
						// attempted, not data objects built.
						count++; 
					}
				}
			} // end of while loop
		}
		catch (IOException ex) {
			_logger.error( "processTarFile: " + ex.getMessage() );
			throw new ArchiveReaderException( ex.getMessage(), ex );
		}
		finally {
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processTarFile: complete" );
		}

		return count;
	}
}
