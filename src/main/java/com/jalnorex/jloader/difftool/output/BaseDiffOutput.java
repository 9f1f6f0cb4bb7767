/*
 * Keeps the table, partition and catalog state that the diff outputs share. startTable and
 * startPartition record names for later messages, startPartition also clears the per-partition
 * diff flag, and setCatalog stores the column mapping that row writers read.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.api.IDiffOutput;

public abstract class BaseDiffOutput
    implements IDiffOutput
{
    protected String _currentTable;
    protected boolean _currentPartDiff;
    protected String _currentPartition;
    protected int[] _catalog;

    public BaseDiffOutput()
    {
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
        _currentPartDiff = false;
    }

    public void setCatalog(int[] catalog)
    {
        _catalog = catalog;
    }
}
