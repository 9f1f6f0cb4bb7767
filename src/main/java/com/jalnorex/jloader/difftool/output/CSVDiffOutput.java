package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

/**
 * Writes the diff of each partition as comma-separated rows, one CSV file per table and partition
 * as opened by FileDiffOutput.
 */
public class CSVDiffOutput
    extends FileDiffOutput
{
    private StringBuffer _header;

    public CSVDiffOutput(String baseFilename)
    {
        super(baseFilename, ".csv");
    }

    public void startPartition(String part)
        throws JLoaderException
    {
        super.startPartition(part);
        _currentPartDiff = false;
    }

    public void setCatalog(int[] catalog)
    {
        _catalog = catalog;
    }

    public void write(ICounterGroup group1, ICounterGroup group2)
        throws JLoaderException
    {
        // A null group2 means the partition exists only in the first source; the partition is
        // marked as differing and no header is built.
        if(group2 == null)
        {
            // the partition in the 2nd file is missing
            _currentPartDiff = true;

            _out.println("PART " +
                         _currentTable + "(" + _currentPartition + ") **DOES NOT EXIST**");

            return;
        }

        // header row:
        _header = new StringBuffer();
        _header.append("source");
        int count = group1.getCounterListSize();
        for(int i=0; i<count; i++)
        {
            String title = group1.getCounterName(i);
            _header.append(",");
            _header.append(title);
        }
    }

    /**
     * Prints a pair of rows, first source then second, followed by a blank line; a null side
     * prints a NO MATCH marker instead of values.
     */
    public void write(ICounterData t1, ICounterData t2)
    {
        if(_header != null)
        {
            // we've not printed the header yet -- print it now
            String header = _header.toString();
            _out.println(header);
            _header = null;
        }

        _out.print("schema1");

        if(t1 != null)
        {
            ICounterGroup group1 = t1.getCounterGroup();
            int count = group1.getCounterListSize();
            for(int i=0; i<count; i++)
            {
                String title = group1.getCounterName(i);
                Object value = t1.getValue(i);
                // Null column values print as empty fields, so null and empty strings look the
                // same in the output.
                String value1Str = "";
                if(value != null)
                {
                    value1Str = value.toString();
                }

                _out.print(',');
                _out.print(value1Str);
            } // end for all columns

            _out.println();
        } // end if t1 != null
        else
        {
            _out.println(",<< NO MATCH >>");
        }

        _out.print("schema2");
        if(t2 != null)
        {
            ICounterGroup group2 = t2.getCounterGroup();
            // If t1 is null, group2 stands in for group1, so names are taken from group2 by group1
            // indices.
            ICounterGroup group1 = (t1 != null) ? t1.getCounterGroup() : group2;
            // The loop runs over the catalog, one entry per group1 column, so the row lines up
            // with the header whatever group2's size.
            int count = _catalog.length;
            for(int i=0; i<count; i++)
            {
                // must correlate counter names using group1, because the catalog
                // maps group1 indices to group2 indices
                String title = group1.getCounterName(i);
                Object value = null;
                int index = _catalog[i];
                // A negative catalog entry means the column has no counterpart in the second
                // source, and an empty field is written.
                if(index >= 0)
                {
                    value = t2.getValue(index);
                }

                String value2Str = "";

                if(value != null)
                {
                    value2Str = value.toString();
                }

                _out.print(',');
                _out.print(value2Str);
            } // end for all the key fields

            _out.println();
        } // end if t2 != null
        else
        {
            _out.println(",<< NO MATCH >>");
        }

        _out.println();

        _currentPartDiff = true;
    }

    public void endPartition()
    {
    }

    public void complete()
    {
    }

    public void moreTableDiffs(int count)
    {
        System.out.println("#Reached max table diff count: " + count);
    }

    public void moreDiffs(int count)
    {
        System.out.println("#      Reached max diff count: " + count);
    }
}
