/*
 * Sits between the parser callbacks and one output data handler and drops repeated counter data
 * within a counter group. startCounterData and startCounterDataArray only buffer the record.
 * endCounterData then builds a key from the record's distinguished name and timestamp, and
 * forwards start, the optional array and end to the output handler only the first time that key is
 * seen. The key set is cleared at each endCounterGroup, so the same record may appear again in a
 * later group. initCounterGroup must follow startCounterGroup because it reads the group stored
 * there.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValuesMap;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A wrapper data handler that removes any duplicates from the counter data
 */
public class UniqueDataHandler extends BaseDataHandler
{
  /**
   * Keys of the records already forwarded in the current counter group; membership depends on
   * CounterDataKey's equality.
   */
  Set _counterDataKeys = new HashSet();
  /**
   * Position of the TSTAMP counter among the current group's counters, looked up once per group. A
   * negative value makes endCounterData read the TSTAMP attribute instead.
   */
  int _tstampIndex = -1;

  // Single output data handler
  IDataHandler _outputDataHandler = null;

  public void complete() throws JLoaderException
  {
    _outputDataHandler.complete();
  }

  public void configure(DataHandlerConfiguration configuration) throws JLoaderException
  {
  }

  public void setDebugWriter(Writer out)
  {
  }

  public void setOutputHandler(IDataHandler dataHandler) throws JLoaderException
  {
    // A second call fails instead of replacing the first handler, because only one output is
    // forwarded to.
    if (_outputDataHandler != null)
    {
      throw new JLoaderConfigException("Config Error! UniqueDataHandler supports only a single output data handler. Check config.xml");
    }
    _outputDataHandler = dataHandler;
  }

  public void startArchive(IArchive archive) throws JLoaderException
  {
    if (_outputDataHandler == null)
    {
      throw new IllegalStateException("No output DataHandler defined for this UniqueDataHandler");
    }
    _outputDataHandler.startArchive(archive);
  }

  public void startEntry(IArchiveEntry entry) throws JLoaderException
  {
    _outputDataHandler.startEntry(entry);
  }

  public void startRootElement(IElement root) throws JLoaderException
  {
    _outputDataHandler.startRootElement(root);
  }

  public void startCounterGroup(ICounterGroup counterGroup) throws JLoaderException
  {
    _outputDataHandler.startCounterGroup(counterGroup);
    // Stored so that initCounterGroup can look up this group's TSTAMP counter.
    _currentCounterGroup = counterGroup;
  }

  public void initCounterGroup() throws JLoaderException
  {
    _outputDataHandler.initCounterGroup();

    // Get the index of the TSTAMP counter in the counter group
    _tstampIndex = _currentCounterGroup.getCounterIndex("TSTAMP");
  }

  public void startCounterData(ICounterData counterData) throws JLoaderException
  {
    // Nothing is forwarded yet; the record is held until endCounterData decides whether it is a
    // duplicate.
    _currentCounterData = counterData;
  }

  ICounterDataArray _currentCounterDataArray;

  public void startCounterDataArray(ICounterDataArray counterData) throws JLoaderException
  {
    // Held for the same record and replayed after its startCounterData, because the output handler
    // receives both only at endCounterData.
    _currentCounterDataArray = counterData;
  }

  public void endCounterData() throws JLoaderException
  {
    Date tstamp = null;
    if (_tstampIndex >= 0)
    {
      // The value at the TSTAMP index is cast to Date, so that counter must hold Date values.
      tstamp = (Date)_currentCounterData.getValue(_tstampIndex);
    }
    else
    {
      String tstampStr = _currentCounterData.getAttribute("TSTAMP");
      if (tstampStr != null)
        tstamp = AttributeValuesMap.toDate(tstampStr);
    }

    IDistinguishedName distinguishedName = _currentCounterData.getDistinguishedName();
    // A record without a distinguished name or timestamp cannot be keyed, so the else branch
    // passes it through unchecked.
    if (distinguishedName != null && tstamp != null)
    {
      CounterDataKey key = new CounterDataKey(distinguishedName, tstamp);
      // For example, with two records of the same name and timestamp in one group, the first adds
      // its key and is forwarded, and the second finds the key and is silently dropped.
      if (!_counterDataKeys.contains(key))
      {
        _counterDataKeys.add(key);
        _outputDataHandler.startCounterData(_currentCounterData);
        if (_currentCounterDataArray != null)
          _outputDataHandler.startCounterDataArray(_currentCounterDataArray);
        _outputDataHandler.endCounterData();
      }
    }
    else
    {
      _outputDataHandler.startCounterData(_currentCounterData);
      if (_currentCounterDataArray != null)
        _outputDataHandler.startCounterDataArray(_currentCounterDataArray);
      _outputDataHandler.endCounterData();
    }
    // Cleared after every record so that one record's array is not replayed with the next record.
    _currentCounterDataArray = null;
    _currentCounterData = null;
  }

  public void endCounterGroup() throws JLoaderException
  {
    // Clearing the keys here limits duplicate detection to a single counter group.
    _counterDataKeys.clear();
    _outputDataHandler.endCounterGroup();
  }

  public void endRootElement() throws JLoaderException
  {
    _outputDataHandler.endRootElement();
  }

  public void endEntry() throws JLoaderException
  {
    _outputDataHandler.endEntry();
  }

  public void endArchive() throws JLoaderException
  {
    _outputDataHandler.endArchive();
  }

  public List getOutputDataHandlers()
  {
    List dataHandlerList = new ArrayList();
    dataHandlerList.add(_outputDataHandler);
    return dataHandlerList;
  }

}
