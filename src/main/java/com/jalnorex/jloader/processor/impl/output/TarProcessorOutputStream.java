/*
 * Writes processor output as a TAR archive, gzip-compressed when the name ends in ".gz" or ".tgz".
 * Callers must call startNewEntry before writing: each call ends the open entry and starts a new
 * one. getCurrentStream returns the single archive stream, which writes into whichever entry is
 * open. close ends the last entry and then the archive.
 */
package com.jalnorex.jloader.processor.impl.output;

import com.ice.tar.TarEntry;
import com.ice.tar.TarGzOutputStream;
import com.ice.tar.TarOutputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.JLoaderExceptionHelper;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates a TAR output file
 *
 */
public class TarProcessorOutputStream implements ProcessorOutputStream {

  String       _filename;
  TarOutputStream _os;
  /**
   * Null until the first startNewEntry and again after close; it records whether an entry is open.
   */
  TarEntry _currentEntry;

  public TarProcessorOutputStream(String filename) throws JLoaderException {
    _filename = filename;
    
    try {
      //create the output writer
      boolean isGzip = false;
      String tmp = filename.toLowerCase();
      if ( tmp.endsWith(".gz") || tmp.endsWith(".tgz") ) isGzip = true;

      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
      if ( isGzip ) {
        _os = new TarGzOutputStream(bos);
      }
      else {
        _os = new TarOutputStream(bos);
      }
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create TAR file " + filename);
    }
  }

  public void startNewEntry(String entryName) throws JLoaderException {
    try {
      //close any prior tar entry
      if ( _currentEntry != null ) {
        _os.closeEntry();
      }
      
      //create an entry
      _currentEntry = new TarEntry(entryName);
      _os.putNextEntry(_currentEntry);
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create TAR entry " + _filename + "/" + entryName);
    }
  }

  public OutputStream getCurrentStream() throws JLoaderException {
    // Bytes written before any entry exists would belong to no entry, so the stream is refused
    // until startNewEntry.
    if ( _currentEntry == null ) {
      throw new JLoaderException("TAR stream not valid until startNewEntry");
    }
    return _os;
  }

  public void close() throws JLoaderException {
    try {
      if ( _currentEntry != null ) {
        _os.closeEntry();
        // Cleared so that later calls see no open entry.
        _currentEntry = null;
      }
      
      _os.close();
    }
    catch(IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Closing TAR file " + _filename);
    }
  }

}
