package com.jalnorex.jloader.reader.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;

import java.io.InputStream;

/**
 * Base reader for file-backed input, which opens the named file and hands the stream to
 * processFileEntry. Subclasses override processFileEntry to unpack one archive layer before
 * delegating.
 */
public class FileArchiveReader
	extends BaseArchiveReader
	implements ArchiveReader
{
	/**
	 * This method will open the named file and will call the process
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
}
