/*
 * Writes processor output to a single file, compressed with gzip when the name ends in ".gz" in
 * any letter case. The constructor opens the file at once. getCurrentStream returns the same
 * stream every time, and startNewEntry does nothing. close flushes the buffers and, for gzip,
 * writes the trailer.
 */
package com.jalnorex.jloader.processor.impl.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.JLoaderExceptionHelper;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class FileProcessorOutputStream implements ProcessorOutputStream {
  private String       _filename;
  private OutputStream _os;
  
  /**
   * may have ".gz" gzip at end
   * @param filename
   */
  public FileProcessorOutputStream(String filename) throws JLoaderException {
    _filename = filename;
    
    try {
      //create the output writer
      String tmp = filename.toLowerCase();
      
      _os = new BufferedOutputStream(new FileOutputStream(filename));
      
      if ( tmp.endsWith(".gz") ) {
        // Gzip wraps the buffered stream, so compressed bytes are buffered before they reach the
        // file.
        _os = new GZIPOutputStream(_os);
      }
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create output file " + filename);
    }
    
  }
  
  public void startNewEntry(String entryName) throws JLoaderException {
    //do nothing here
  }

  public OutputStream getCurrentStream() throws JLoaderException {
    return _os;
  }

  public void close() throws JLoaderException {
    try {
      // Closing the outermost stream also closes the buffer and file beneath it.
      _os.close();
    }
    catch(IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Closing TAR file " + _filename);
    }
  }
}
