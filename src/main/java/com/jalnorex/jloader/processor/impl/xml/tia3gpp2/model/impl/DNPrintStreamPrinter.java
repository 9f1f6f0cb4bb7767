/*
 * Writes distinguished-name parts to a print stream as type=name pairs separated by commas; call
 * reset before printing each new name so its first pair gets no leading comma.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.io.PrintStream;

public class DNPrintStreamPrinter
  implements IDistinguishedNamePrinter
{
  private PrintStream _printStream;
  
  private boolean _first = true;
  
  public DNPrintStreamPrinter (PrintStream printStream)
  {
    _printStream = printStream;
  }
  
  public void reset ()
  {
    _first = true;
  }
  
  public void print (String type, String name)
  {
    // After construction or reset, print("a","b") then print("c","d") writes a=b,c=d.
    if (_first)
    {
      _first = false;
    }
    else
    {
      _printStream.print(",");
    }
    _printStream.print(type);
    _printStream.print("=");
    _printStream.print(name);
  }
  
}
