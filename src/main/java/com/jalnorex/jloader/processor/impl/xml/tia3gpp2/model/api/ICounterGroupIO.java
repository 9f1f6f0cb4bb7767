package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/**
 * Interface used for reading and writing counter groups.
 */
public interface ICounterGroupIO
{
	/**
	 * Output the counter groups to the specified output stream.
	 * @param outputStream The stream where the output is written.
	 * @param dataList A list of ICounterData.
	 */
	void output( OutputStream outputStream, Map context, List dataList )
		throws JLoaderException;
	/**
	 * Reads counter groups back, either sequentially or from a random access file.
	 */
	void read( BufferedReader input ) throws JLoaderException;
	void read( RandomAccessFile input ) throws JLoaderException;
}
