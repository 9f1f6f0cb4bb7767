/*
 * Writes each partition's diff to its own file. startPartition opens a stream named from the base
 * filename, the current table, the partition and a suffix. endPartition flushes and closes that
 * stream. The write methods and the end-of-run hooks do nothing here; startTable must run before
 * startPartition because the file name uses the current table.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileDiffOutput
    extends BaseDiffOutput
{
    protected PrintStream _out = null;
    private String _baseFilename;
    /**
     * A null suffix leaves this empty, so the file name then has no ending.
     */
    private String _suffix = "";

    public FileDiffOutput(String baseFilename, String suffix)
    {
        super();
        _baseFilename = baseFilename;
        if(suffix != null)
        {
            _suffix = suffix;
        }
    }

    public void startTable(String table)
        throws JLoaderException
    {
        _currentTable = table;
    }

    public void startPartition(String part)
        throws JLoaderException
    {
        _currentPartition = part;
        // Unlike the base version, this does not reset _currentPartDiff. endPartition should run
        // before the next startPartition, because this assignment replaces _out without closing
        // the earlier stream.
        _out = openPrintStream(_currentTable + "_" + part, _suffix);
    }

    public void write(ICounterGroup group1, ICounterGroup group2)
        throws JLoaderException
    {
    }

    public void write(ICounterData t1, ICounterData t2)
        throws JLoaderException
    {
    }

    protected PrintStream openPrintStream(String groupKey, String suffix)
        throws JLoaderException
    {
        String filename = getFilename(groupKey, suffix);
        return openPrintStream(filename);
    }

    protected PrintStream openPrintStream(String filename)
        throws JLoaderException
    {
        PrintStream retval = null;

        try
        {
            // Output is buffered, so it reaches the file only when endPartition flushes or closes
            // the stream.
            retval = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
        }
        catch(IOException ex)
        {
            // The thrown exception carries only the file name and not the IOException.
            throw new JLoaderException("Unable to open file for writing: " + filename);
        }

        return retval;
    }

    public String getFilename(String tableName, String suffix)
    {
        // For example, base "out", group key "T1_P2" and suffix ".csv" give "out-T1_P2.csv".
        return _baseFilename + "-" + tableName + suffix;
    }

    public void endTable(boolean isDiff)
    {
        // NOP
    }

    public void complete()
        throws JLoaderException
    {
        // NOP
    }

    public void endPartition(boolean isDiff)
        throws JLoaderException
    {
        if(_out != null)
        {
            _out.flush();
            _out.close();
            // Setting this to null makes a repeated endPartition a no-op through the null check
            // above.
            _out = null; // make sure last out file gets closed
        }
    }

    public void moreTableDiffs(int count)
    {
        // NOP
    }


    public void moreDiffs(int count)
    {
        // NOP
    }
}
