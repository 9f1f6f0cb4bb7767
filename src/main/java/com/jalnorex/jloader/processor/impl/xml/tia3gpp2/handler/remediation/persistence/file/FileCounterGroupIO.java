/*
 * Reads and writes counter group data as delimited text lines: an S line opens a group with its
 * name, version and attributes, an H line names its counter columns, D lines carry one row each,
 * and an E line closes the group. Reading is stateful: the open group, its column map, its master
 * group and a skip flag carry from line to line, so lines must arrive in S, H, D..., E order. Rows
 * are merged into the caller's map keyed by CounterGroupKey and stamped with the constructor's
 * timestamp. They are optionally filtered against a master collated map. output writes groups back
 * in a given order, in the same layout processLine parses.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DNPrintStreamPrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.MeasurementDataAdapter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileCounterGroupIO implements ICounterGroupIO
{
    private ICounterGroupData _masterCounterGroupData;
    /**
     * Set when the master collated map has no group of the current name; processLine then ignores
     * every line up to the next E record.
     */
    private boolean _skipToEndOfCounterGroup = false;
    /**
     * Optional; when it is not null, only data rows whose key already exists in the master group
     * with the same counter group name are loaded.
     */
    private Map _masterCollatedDataMap;
    private ICounterGroupData _currentCounterGroupData;
    /**
     * Maps each column of the current header line to the counter index in the group; a negative
     * value drops that column. Each H line rebuilds it.
     */
    private int[] _currentCounterMap;
    /**
     * Caller's map from CounterGroupKey to ICounterGroupData; read adds new groups and rows into
     * it.
     */
    private Map _counterGroupDataMap;
    /**
     * Stamped onto every row read, both in its key and as the TSTAMP attribute.
     */
    private Date _tstamp;
    /**
     * Used both to split lines when reading and to join fields when writing, so a file reads back
     * only with the same separator.
     */
    private char _separator = '|';
    private IElement _rootElement;
    private IDistinguishedNamePrinter _dnPrinter;
    
    public FileCounterGroupIO(IElement rootElement, Map counterGroupDataMap, Date tstamp, Map masterCollatedDataMap)
    {
        _rootElement = rootElement;
        _counterGroupDataMap = counterGroupDataMap;
        _tstamp = tstamp;
        _masterCollatedDataMap = masterCollatedDataMap;
    }
    
    /**
     * Lines of two characters or fewer and lines starting with # are skipped. The rest go to
     * processLine in order, since group state carries from one line to the next.
     */
    public void read(BufferedReader reader) throws JLoaderException
    {
        try
        {
            String line;
            while( (line = reader.readLine()) != null )
            {
                if (line.length() <= 2 || line.charAt(0) == '#')
                {
                    continue;
                }
                processLine(line);
            }
        }
        catch (IOException ex)
        {
            throw new JLoaderException("IO Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Same handling as the reader variant, but RandomAccessFile.readLine turns each byte into one
     * char, so multi-byte text is not decoded as a character reader would decode it.
     */
    public void read(RandomAccessFile raFile) throws JLoaderException
    {
        try
        {
            String line;
            while( (line = raFile.readLine()) != null )
            {
                if (line.length() <= 2 || line.charAt(0) == '#')
                {
                    continue;
                }
                processLine(line);
            }
        }
        catch (IOException ex)
        {
            throw new JLoaderException("IO Error: " + ex.getMessage(), ex);
        }
    }
    
    private void processLine (String line) throws JLoaderException
    {
        char lineType = line.charAt(0);

        // While skipping, S, H and D lines are all ignored, so their format checks do not run
        // until the E line resets the flag.
        if (_skipToEndOfCounterGroup && lineType != 'E')
        {
            //Skip everything up to the end of the counter group to reset our state.
            return;
        }

        if (lineType == 'D')
        {
            //This is a data line.
            if (_currentCounterGroupData == null)
            {
                throw new JLoaderException("File format error! No current counter group for line: " + line);
            }
            DelimitedStringUtil du = new DelimitedStringUtil(_separator);
            // substring(2) drops the type letter and the separator after it; for example D|dn|1|2
            // yields dn, 1, 2.
            Iterator items = du.parse(line.substring(2));
            processDataLine (items);
        }
        else if (lineType == 'S')
        {
            //This is a start-of-counter-group line
            if (_currentCounterGroupData != null)
            {
                throw new JLoaderException("Missing end-of-counter-group record for: " + 
                    _currentCounterGroupData.getCounterGroup().getCounterGroupName());
            }
            DelimitedStringUtil du = new DelimitedStringUtil(_separator);
            Iterator items = du.parse(line.substring(2));
            processStartLine(items, line);
        }
        else if (lineType == 'H')
        {
            //This is a header line
            if (_currentCounterGroupData == null)
            {
                throw new JLoaderException("File format error! No current counter group for line: " + line);
            }
            DelimitedStringUtil du = new DelimitedStringUtil(_separator);
            Iterator items = du.parse(line.substring(2));
            processHeaderLine (items);
        }
        else if (lineType == 'E')
        {
            //This is an end-of-counter-group line
            if (_currentCounterGroupData == null)
            {
                throw new JLoaderException("File format error! No current counter group for end-of-counter-group record" + line);
            }

            //Since this is the end of the current counter group, null out the
            //current and master counter group data
            _currentCounterGroupData = null;
            // Clearing the master group makes the next group look up its own master by name.
            _masterCounterGroupData = null;
            if (_skipToEndOfCounterGroup)
            {
                _skipToEndOfCounterGroup = false;
            }
        }
        else
        {
            throw new JLoaderException("File format error! Invalid line type. Line type must be one of [SHDE]: " + line);
        }
    }
    
    /**
     * The first field is the DN; a row whose DN text is empty or cannot be extracted is dropped.
     */
    private void processDataLine(Iterator items)
    {
        IDistinguishedName dn = null;
        if (items.hasNext())
        {
            String dnStr = (String)items.next();
            if (dnStr != null && dnStr.length() > 0)
            {
                dn = MeasurementDataAdapter.extractDN(dnStr, null);
            }
            if (dn == null)
            {
                //We don't have a dn!
                return;
            }
        }

        // Rows are unique per DN and the constructor's timestamp. When several reads feed the same
        // map, the first row read for a key wins and later duplicates are ignored.
        CounterDataKey key = new CounterDataKey(dn, _tstamp);
        if (_currentCounterGroupData.getCounterData(key) != null)
        {
            //This data has already been inserted
            return;
        }

        //We need to make sure that this object is part of the "master" collated map
        if (_masterCollatedDataMap != null)
        {
            // The master group is looked up by counter group name only, once per group, and is
            // cached until the E line.
            if (_masterCounterGroupData == null)
            {
                String counterGroupName = _currentCounterGroupData.getCounterGroup().getCounterGroupName();
                _masterCounterGroupData = (ICounterGroupData)_masterCollatedDataMap.get(counterGroupName);
            }
            if (_masterCounterGroupData == null)
            {
                _skipToEndOfCounterGroup = true;
                return;
            }

            if (!_masterCounterGroupData.containsCounterData(key))
            {
                //This data is not in the master collated map!
                return;
            }
        }

        ICounterData data = new CounterData(_currentCounterGroupData.getCounterGroup());
        data.setDistinguishedName(dn);
        data.addAttribute("TSTAMP", _tstamp);
        data.setKey(key);
        _currentCounterGroupData.putCounterData(key, data);

        int idx = 0;
        // Fields beyond the header width are ignored, and with fewer fields the remaining counters
        // stay unset. For example, map [1,0] with fields 5 and {1,2} sets counter 1 to the text 5
        // and counter 0 to an array built from 1,2.
        while (items.hasNext() && idx < _currentCounterMap.length)
        {
            String str = (String)items.next();
            // Only a field of at least three characters wrapped in braces counts as an array, so
            // {} is stored as plain text.
            if (str != null && str.length() > 2 && str.charAt(0) == '{' && str.charAt(str.length()-1) == '}')
            {
                //We found an array item
                int cIdx = _currentCounterMap[idx++];
                if (cIdx >= 0)
                {
                    CounterDataArray dataArray = new CounterDataArray();
                    dataArray.setValues(str.substring(1, str.length()-1));
                    data.setAttribute(cIdx, dataArray);
                }
            }
            else
            {
                //We found a single item
                int cIdx = _currentCounterMap[idx++];
                if (cIdx >= 0)
                {
                    data.setAttribute(cIdx,str);
                }
            }
        }
    }
    
    /**
     * The first header seen for a group with no counters defines its counter list in file order.
     * Later headers are matched by name against that list; for example, counters a,b with header
     * b,a give map [1,0]. A header line with no fields keeps the previous map.
     */
    private void processHeaderLine(Iterator it) throws JLoaderException
    {
        List hList = new ArrayList();
        while (it.hasNext())
        {
            hList.add(it.next());
        }
        if (hList.size() > 0)
        {
            _currentCounterMap = new int[hList.size()];
            ICounterGroup counterGroup = _currentCounterGroupData.getCounterGroup();
            if (counterGroup.getCounterListSize() == 0)
            {
                //This is a new header
                for(int idx = 0; idx < hList.size(); idx++)
                {
                    counterGroup.addCounterInfo((String)hList.get(idx), idx);
                    _currentCounterMap[idx] = idx;
                }
            }
            else
            {
                //We have an existing header - we need to create the current counter map!
                for(int idx = 0; idx < hList.size(); idx++)
                {
                    String counterName = (String)hList.get(idx);
                    int cIdx = counterGroup.getCounterIndex(counterName);
                    _currentCounterMap[idx] = cIdx;
                }
            }
        }
    }
    
    /**
     * The first two fields are the name and the version, and both are required; any further fields
     * are attributes. If the map already has this group it is reused as is, so attributes on later
     * S lines for it are not read.
     */
    private void processStartLine(Iterator items, String line) throws JLoaderException
    {
        String counterGroupName = null;
        String versionName = null;
        if (items.hasNext())
        {
            counterGroupName = (String)items.next();
        }
        if (items.hasNext())
        {
            versionName = (String)items.next();
        }

        if (counterGroupName == null || counterGroupName.length() == 0)
        {
            throw new JLoaderException("No counter group name defined for start-of-counter-group record: " + line);
        }
        if (versionName == null || versionName.length() == 0)
        {
            throw new JLoaderException("No version-name defined for start-of-counter-group record: " + line);
        }

        CounterGroupKey key = new CounterGroupKey(versionName, counterGroupName);
        _currentCounterGroupData = (ICounterGroupData)_counterGroupDataMap.get(key);
        if (_currentCounterGroupData == null)
        {
            ICounterGroup counterGroup = new CounterGroup(_rootElement);
            counterGroup.setCounterGroupName(counterGroupName);
            counterGroup.setVersionName(versionName);

            processCounterGroupAttributes(counterGroup, items);

            _currentCounterGroupData = new CounterGroupData(counterGroup);
            _counterGroupDataMap.put(key, _currentCounterGroupData);
        }
    }
    
    /**
     * Each attribute is Type:name=value, as written by CounterGroupAttributePrinter. The name is
     * cut out after the type prefix: for example, Integer:count=5 gives name count and value 5.
     * Entries without '=' or with an unknown prefix are passed over.
     */
    private void processCounterGroupAttributes(ICounterGroup group, Iterator items) throws JLoaderException
    {
        while (items.hasNext())
        {
            String attr = (String)items.next();
            if (attr == null || attr.length() <= 0)
            {
                continue;
            }
            if (attr.startsWith("String:"))
            {
                int i = attr.indexOf('=');
                if (i >= 0)
                {
                    String key = attr.substring(7,i);
                    String value = attr.substring(i+1);
                    group.addAttribute(key, value);
                }
            }
            else if (attr.startsWith("Date:"))
            {
                int i = attr.indexOf('=');
                if (i >= 0)
                {
                    String key = attr.substring(5,i);
                    String value = attr.substring(i+1);
                    try
                    {
                        // A value that does not match the printer's shared pattern aborts the
                        // read.
                        Date d = CounterGroupAttributePrinter._format.parse(value);
                        group.addAttribute(key, d);
                    }
                    catch (ParseException ex)
                    {
                        throw new JLoaderException("Bad date format for CounterGroup Attribute Value: " + attr);
                    }
                }
            }
            else if (attr.startsWith("Double:"))
            {
                int i = attr.indexOf('=');
                if (i >= 0)
                {
                    // Double and Integer values are stored as their text, not converted to
                    // numbers.
                    String key = attr.substring(7,i);
                    String value = attr.substring(i+1);
                    group.addAttribute(key, value);
                }
            }
            else if (attr.startsWith("Integer:"))
            {
                int i = attr.indexOf('=');
                if (i >= 0)
                {
                    String key = attr.substring(8,i);
                    String value = attr.substring(i+1);
                    group.addAttribute(key, value);
                }
            }
        }
    }
    
    /**
     * Groups are written in the order of sortedCounterGroups and looked up by their key; groups
     * with no data in the map are left out. The DN printer is created here over the same stream,
     * and writeData relies on it.
     */
    public void output(OutputStream out, Map counterGroupData, List sortedCounterGroups) throws JLoaderException
    {
        PrintStream ps = new PrintStream(new BufferedOutputStream(out));
        _dnPrinter = new DNPrintStreamPrinter(ps);
        for(Iterator it = sortedCounterGroups.iterator(); it.hasNext(); )
        {
            ICounterGroup counterGroup = (ICounterGroup)it.next();
            ICounterGroupData data = (ICounterGroupData)counterGroupData.get(counterGroup.getKey());
            if (data != null)
            {
                output(ps, data);
            }
        }
        // Flushing the buffer first makes any pending write failure show up in checkError.
        ps.flush();
        // the print stream keeps a write failure to itself
        if (ps.checkError())
        {
            throw new JLoaderException("IO Error writing counter group data");
        }
    } 
    
    /**
     * Writes one group as an S line, an H line, its D lines and an E line.
     */
    private void output(PrintStream ps, ICounterGroupData counterGroupData) throws JLoaderException
    {
        try
        {
            String counterGroupName = counterGroupData.getCounterGroup().getCounterGroupName();
            String versionName = counterGroupData.getCounterGroup().getVersionName();
            // The trailing separator lets the first attribute follow directly, since the printer
            // adds no separator before it; with no attributes the line ends in the separator.
            ps.print("S" + _separator + counterGroupName + _separator + versionName + _separator);
            CounterGroupAttributePrinter printer = new CounterGroupAttributePrinter(ps, _separator);
            counterGroupData.getCounterGroup().printAttributes(printer);
            ps.println();

            writeHeader(ps, counterGroupData.getCounterGroup());
            Iterator it = counterGroupData.getCounterDataIterator();
            while (it.hasNext())
            {
                ICounterData data = (ICounterData)it.next();
                writeData(ps, data);
            }

            // The E line carries only the name; on reading, processLine only checks that a group
            // is open.
            ps.println("E" + _separator + counterGroupName);
        }
        catch (IOException ex)
        {
            throw new JLoaderException("IO Error: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Writes a field for every index even when its name is null, so columns stay aligned with the
     * data lines; counters a, null, c give H|a||c.
     */
    private void writeHeader(PrintStream ps, ICounterGroup counterGroup) throws IOException
    {
        ps.print("H");
        int counterListSize = counterGroup.getCounterListSize();
        for(int i = 0; i < counterListSize; i++)
        {
            ps.print(_separator);
            String counterName = counterGroup.getCounterName(i);
            if (counterName != null)
            {
                ps.print(counterName);
            }
        }
        ps.println();
    }
    
    /**
     * Every row gets one field per counter in the group, left empty for null values. Dates go
     * through CounterGroup.toString, and arrays are written as {v1,v2}, the brace form
     * processDataLine reads back as an array.
     */
    private void writeData(PrintStream ps, ICounterData data) throws IOException
    {
        ps.print("D" + _separator);
        // _dnPrinter is built over this same stream in output and is reset before each row's DN.
        _dnPrinter.reset();
        data.getDistinguishedName().print(_dnPrinter);

        int counterListSize = data.getCounterGroup().getCounterListSize();
        for(int i = 0; i < counterListSize; i++)
        {
            ps.print(_separator);
            Object val = data.getValue(i);
            if (val != null)
            {
                if (val instanceof java.util.Date)
                {
                    ps.print(CounterGroup.toString((java.util.Date)val));
                }
                else if (val instanceof ICounterDataArray)
                {
                    ICounterDataArray array = (ICounterDataArray)val;
                    ps.print('{');
                    for(int j = 0; j < array.size(); j++)
                    {
                        if (j > 0)
                        {
                            ps.print(',');
                        }
                        Object o = array.get(j);
                        if (o != null)
                        {
                            ps.print(o.toString());
                        }
                    }
                    ps.print('}');
                }
                else
                {
                    ps.print(val.toString());
                }
            }
        }
        ps.println();
    }
}
