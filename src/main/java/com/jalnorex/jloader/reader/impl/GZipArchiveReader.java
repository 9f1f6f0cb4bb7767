package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * This Reader will take a GZip input stream and will unzip the archive and then pass
 * the expanded stream to the super class.
 *
 * A FileArchiveReader is extended here.
 */
public class GZipArchiveReader
	extends FileArchiveReader
	implements ArchiveReader
{
	// local instance of logger
	private static final Logger _logger = Logger.getLogger( GZipArchiveReader.class );

	/**
	 * This method will take a gzip file input stream, unzip it, and then send the file to base class for
	 * processing.
	 *
	 * @param inputStream        gzip input stream.
	 * @param sourceFile
	 * @param fileName           name of the gzip file.
	 * @return   int  number of Archive Data objects constructed.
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
		
		_logger.info( "processFileEntry: " + fileName );
		
		// construct GZIPInputStream object from the input stream
		GZIPInputStream gzipInputStream = null;
		try {
			// A GZIPInputStream reads the gzip header in its constructor, so a stream that is not
			// gzip fails here with an IOException.
			gzipInputStream = new GZIPInputStream( inputStream );

			// if no data available throw exception
			if ( gzipInputStream.available() == 0 )
				throw new ArchiveReaderException( "Reached end of gzip stream before any processing" );
		}
		catch (IOException ex) {
			// IOException is wrapped, but the ArchiveReaderException thrown inside the try is not
			// an IOException and passes through as it is.
			throw new ArchiveReaderException( ex.getMessage(), ex );
		}

		// The output name is the input name with the configured suffix removed, for example
		// "data.csv.gz" with suffix ".gz" gives "data.csv". This assumes fileName ends with the
		// suffix and is at least as long; a shorter name throws StringIndexOutOfBoundsException.
		String outFileName = null;
		// extract out the suffix that this reader knows how to process
		String suffix = getReaderConfig().getSuffix();

		// determine the extracted file name by stripping the suffix
		outFileName = fileName
						.substring( 0,  // beginIndex
									fileName.length() - suffix.length()  // endIndex
								);
		// if there is an append suffix then append it to the end of the
		// extracted file name
		if ( getReaderConfig().hasAppendSuffix() )
			// this file is being sent to the base class  
			outFileName += getReaderConfig().getAppendSuffix();
		
		// With an append suffix of ".zip", "data.gz" becomes "data.zip", so the next reader chosen
		// by suffix can unpack the expanded content.
		if ( _logger.isDebugEnabled() )
			_logger.debug( "passing on ungzipped entry for processing " + outFileName );
		
		// call the base class with the ungzipped stream
		return super.processFileEntry( gzipInputStream, fileName, outFileName );
	}
}
