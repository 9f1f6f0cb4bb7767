/*
 * Writes counter group attributes to a stream as Type:name=value entries. With a '|' separator,
 * print("site","A") then print("count",5) gives String:site=A|Integer:count=5, the form
 * FileCounterGroupIO.processCounterGroupAttributes reads back. The separator goes before every
 * entry but the first, and the first-entry flag is never reset, so one instance serves one line.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CounterGroupAttributePrinter implements ICounterGroupAttributePrinter
{

    private PrintStream _printStream;
    private char _separator;
    private boolean _first = true;
    /**
     * Shared with FileCounterGroupIO, which parses Date attributes with this same pattern, so a
     * change here changes which files can be read back.
     */
    public static final DateFormat _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CounterGroupAttributePrinter(PrintStream out, char separator)
    {
        _printStream = out;
        _separator = separator;
    }

    /**
     * A null value leaves the entry as name= with nothing after the equals sign; the Integer and
     * Double overloads do the same.
     */
    public void print(String name, String value)
    {
        printSeparator();
        _printStream.print("String:");
        _printStream.print(name);
        _printStream.print('=');
        if (value != null)
        {
            _printStream.print(value);
        }
    }

    public void print(String name, Date value)
    {
        printSeparator();
        _printStream.print("Date:");
        _printStream.print(name);
        _printStream.print('=');
        _printStream.print(_format.format(value));
    }

    public void print(String name, Integer value)
    {
        printSeparator();
        _printStream.print("Integer:");
        _printStream.print(name);
        _printStream.print('=');
        if (value != null)
        {
            _printStream.print(value);
        }
    }

    public void print(String name, Double value)
    {
        printSeparator();
        _printStream.print("Double:");
        _printStream.print(name);
        _printStream.print('=');
        if (value != null)
        {
            _printStream.print(value);
        }
    }

    private void printSeparator()
    {
        if (_first)
        {
            _first = false;
        }
        else
        {
            _printStream.print(_separator);
        }
    }
}
