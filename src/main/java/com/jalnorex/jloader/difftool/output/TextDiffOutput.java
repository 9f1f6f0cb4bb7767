/*
 * Writes a fixed-width, pipe-separated text diff report to a stream the caller supplies.
 * write(group1, group2) reports a missing second partition, or builds a header and per-column
 * widths from group1. The first row-level write in a partition prints a DIFF heading, that header
 * and a dash rule. Each row-level write then prints a schema1 row and a schema2 row, both padded
 * to those widths. Schema2 values are looked up through the catalog, which maps group1 column
 * indices to group2 indices. setCatalog and the group-level write must therefore come before the
 * row-level writes.
 */
package com.jalnorex.jloader.difftool.output;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.PrintStream;

public class TextDiffOutput
    extends BaseDiffOutput
{
    /**
     * When true, endPartition prints an OK line for each partition with no diff.
     */
    private boolean _verbose;
    private PrintStream _out;
    /**
     * Non-null means a header has been built but not yet printed; it is cleared after its first
     * printing.
     */
    private StringBuffer _header;
    /**
     * Width of each group1 column, taken from the header; row values are padded to these widths.
     */
    private int[] _columnWidth;
    private int _minWidth = 8;
    private int _minKeyWidth = 20;

    public TextDiffOutput(PrintStream out, boolean verbose)
    {
        super();
        _out = out;
        _verbose = verbose;
    }

    public void write(ICounterGroup group1, ICounterGroup group2)
    {
        if(group2 == null)
        {
            // the partition in the 2nd file is missing
            _currentPartDiff = true;

            _out.println("PART " + _currentTable + "(" + _currentPartition + ") **DOES NOT EXIST**");

            return;
        }

        // header row:
        _header = new StringBuffer();
        // The leading space makes " source" seven characters, the same as the "schema1" and
        // "schema2" row labels, so the pipes line up.
        _header.append(" source");
        int count = group1.getCounterListSize();
        _columnWidth = new int[count];
        for(int i=0; i<count; i++)
        {
            String title = group1.getCounterName(i);
            _header.append("|");
            int len = title.length();
            int minWidth = 0;
            // The minimum widths are 20 for the key column, 21 for the second column and 8 for the
            // rest. For example, "TSTAMP" (6 characters) in column 1 gets 15 spaces and a width of
            // 21. A title longer than its minimum keeps its own length.
            if(i==0)
            {
                minWidth = _minKeyWidth;
            }
            else if(i==1)
            {
                // fixed minimum width for the second column
                minWidth = 21;
            }
            else
            {
                minWidth = _minWidth;
            }

            if(len < minWidth)
            {
                // Padding goes before the title, so titles are right-aligned like the values.
                for(int j=0; j<minWidth-len; j++)
                {
                    _header.append(' ');
                }
                len = minWidth;
            }
            _columnWidth[i] = len;
            _header.append(title);
        }
    }

    public void write(ICounterData t1, ICounterData t2)
    {
        // The heading is printed only when a row diff arrives, so a partition without row diffs
        // shows no header.
        if(_header != null)
        {
            // we've not printed the header yet -- print it now
            _out.println();
            _out.println("DIFF " + _currentTable + "(" + _currentPartition + ")");
            String header = _header.toString();
            _out.println(header);
            // The rule is exactly as long as the header line.
            for(int i=0; i<header.length(); i++)
            {
                _out.print('-');
            }
            _out.println();
            _header = null;
        }

        // column format: fixed width, left pad

        _out.print("schema1");

        if(t1 != null)
        {
            ICounterGroup group1 = t1.getCounterGroup();
            int count = group1.getCounterListSize();
            for(int i=0; i<count; i++)
            {
                String title = group1.getCounterName(i);
                Object value = t1.getValue(i);
                String value1Str = "";
                if(value != null)
                {
                    value1Str = value.toString();
                }

                int len = value1Str.length();
                _out.print('|');
                // Values are right-aligned. With width 8 and value "12345", three spaces are
                // printed. A value longer than its width gets no padding, and the loop does not
                // run.
                for(int j=0; j<(_columnWidth[i]-len); j++)
                {
                    _out.print(' ');
                }
                _out.print(value1Str);
            } // end for all columns

            _out.println();
        } // end if t1 != null
        else
        {
            // A null t1 means the row has no match in the first source.
            _out.println("| << NO MATCH >>");
        }

        _out.print("schema2");
        if(t2 != null)
        {
            ICounterGroup group2 = t2.getCounterGroup();
            ICounterGroup group1 = (t1 != null) ? t1.getCounterGroup() : group2;
            // one entry per group1 column, as the header and the column widths
            int count = _catalog.length;
            for(int i=0; i<count; i++)
            {
                // must correlate counter names using group1, because the catalog
                // maps group1 indices to group2 indices
                String title = group1.getCounterName(i);
                Object value = null;
                // A negative catalog entry means the column has no counterpart in the second
                // source, so the cell is printed empty but padded.
                int index = _catalog[i];
                if(index >= 0)
                {
                    value = t2.getValue(index);
                }

                String value2Str = "";

                if(value != null)
                {
                    value2Str = value.toString();
                }

                int len = value2Str.length();
                _out.print('|');
                for(int j=0; j<(_columnWidth[i]-len); j++)
                {
                    _out.print(' ');
                }
                _out.print(value2Str);
            } // end for all the key fields

            _out.println();
        } // end if t2 != null
        else
        {
            _out.println("| << NO MATCH >>");
        }

        _out.println();

        // Marks the partition as differing, so endPartition prints no OK line for it.
        _currentPartDiff = true;
    }

    public void endTable(boolean isDiff)
    {
    }

    public void complete()
    {
    }

    public void endPartition(boolean isDiff)
    {
        // _currentPartDiff is cleared by the base startPartition and set by either write method
        // when a diff is reported.
        if(!_currentPartDiff && _verbose)
        {
            _out.println("  OK " + _currentTable + "(" + _currentPartition + ")");
        }
    }

    public void moreTableDiffs(int count)
    {
        // Limit messages go to the same stream as the report.
        _out.println("Reached max table diff count: " + count);
    }

    public void moreDiffs(int count)
    {
        _out.println("      Reached max diff count: " + count);
    }
}
