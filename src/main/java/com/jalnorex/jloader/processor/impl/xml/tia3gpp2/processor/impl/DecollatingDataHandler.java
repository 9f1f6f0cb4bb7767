/*
 * Relays an archive's parse callbacks to one output data handler, and for bulk data replays the
 * whole archive, entry, root, counter group and counter data sequence itself. bulkCounterGroupData
 * walks an ordered grouping list and looks up each group's data in a map by the group's key.
 * Groups with no data are skipped. Counter data whose clobber flag is set is dropped unless the
 * honor-clobber-flag property starts with "n". The output handler must be set before startArchive,
 * and each environment setter copies the environment across, so both handlers hold the same one
 * whichever setter runs later.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A wrapper data handler that passes bulk counter group data on to a single output data handler,
 * skipping clobbered counter data when configured to.
 */
public class DecollatingDataHandler extends BaseDataHandler
{

  // Single output data handler
  private IDataHandler _outputDataHandler = null;
  /**
   * Defaults to true, so clobbered counter data is suppressed unless configuration turns this off.
   */
  private boolean _honorClobberFlag = true;

  public void setOutputHandler(IDataHandler dataHandler) throws JLoaderException
  {
    _outputDataHandler = dataHandler;
    // Passes on the environment this handler already holds, so the output handler does not have to
    // wait for a later setDataHandlerEnv call.
    _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
  }

  /**
   * Set the datahandler environment
   *
   * @param dataHandlerEnv
   */
  public void setDataHandlerEnv(IDataHandlerEnv dataHandlerEnv)
  {
    super.setDataHandlerEnv(dataHandlerEnv);
    // The output handler may not exist yet when the environment arrives; in that case
    // setOutputHandler copies the environment across later.
    if (_outputDataHandler != null)
    {
      _outputDataHandler.setDataHandlerEnv(dataHandlerEnv);
    }
  }

  public void setDebugWriter(Writer out)
  {
  }

  public void configure(DataHandlerConfiguration configuration) throws JLoaderException
  {
    super.configure(configuration);
    String honorClobberFlagProperty = configuration.getProperty("honor-clobber-flag");
    if (honorClobberFlagProperty != null && honorClobberFlagProperty.length() > 0)
    {
      // Only the first character is checked, ignoring case: "No" or "n" turns honoring off, while
      // "yes", "true" or "x" keep it on. A missing or empty property leaves the default of true.
      _honorClobberFlag = !"n".equalsIgnoreCase(honorClobberFlagProperty.substring(0, 1));
    }
  }

  public void complete() throws JLoaderException
  {
    _outputDataHandler.complete();
  }

  public List getOutputDataHandlers()
  {
    List dataHandlerList = new ArrayList();
    dataHandlerList.add(_outputDataHandler);
    return dataHandlerList;
  }

  public void startArchive(IArchive archive) throws JLoaderException
  {
    // The output handler must be set before the first archive starts; otherwise streaming fails
    // here with an IllegalStateException.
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
  }

  public void initCounterGroup() throws JLoaderException
  {
    _outputDataHandler.initCounterGroup();
  }

  public void startCounterData(ICounterData counterData) throws JLoaderException
  {
    _outputDataHandler.startCounterData(counterData);
  }

  public void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException
  {
    _outputDataHandler.startCounterDataArray(counterDataArray);
  }

  public void endCounterData() throws JLoaderException
  {
    _outputDataHandler.endCounterData();
  }

  public void endCounterGroup() throws JLoaderException
  {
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

  public void bulkCounterGroupData(Map counterGroupDataMap, List groupingList) throws JLoaderException
  {
    // Loop through each counter group and process the data in it.
    boolean firstGroup = true;
    for (Iterator iterator = groupingList.iterator(); iterator.hasNext();)
    {
      ICounterGroup cntrGrp = (ICounterGroup)iterator.next();
      if (firstGroup)
      {
        // The archive, entry and root element are all taken from the first group's element and
        // opened once, so every group in the list is written under that one root.
        _outputDataHandler.startArchive(cntrGrp.getElement().getArchiveEntry().getArchive());
        _outputDataHandler.startEntry(cntrGrp.getElement().getArchiveEntry());
        _outputDataHandler.startRootElement(cntrGrp.getElement());
        firstGroup = false;
      }
      // Data is looked up by the group's key. A group in the list with no entry in the map
      // produces no output at all, not even empty start and end group calls.
      ICounterGroupData cntrGrpData = (ICounterGroupData)counterGroupDataMap.get(cntrGrp.getKey());
      if (cntrGrpData == null)
      {
        continue; // No data for this group
      }

      _outputDataHandler.startCounterGroup(cntrGrp);

      // For each counter group print out the counter data elements in it
      _outputDataHandler.initCounterGroup();
      for (Iterator cntrDataIter = cntrGrpData.getCounterDataIterator(); cntrDataIter.hasNext();)
      {
        ICounterData cntrData = (ICounterData)cntrDataIter.next();
        // With honoring on, only data whose clobber flag is false passes; with it off, everything
        // passes. For example, three records flagged false, true and false emit two records when
        // honored and three otherwise.
        if (!_honorClobberFlag || cntrData.getClobberFlag() == false)
        {
          // Each record is emitted as an immediately closed start and end pair, and no counter
          // data array is forwarded on this path.
          _outputDataHandler.startCounterData(cntrData);
          _outputDataHandler.endCounterData();
        }
      }

      _outputDataHandler.endCounterGroup();
    }
    // The root element started with the first group is ended before the entry.
    if (!firstGroup)
    {
      _outputDataHandler.endRootElement();
    }
    // Entry and archive are closed after the loop in the reverse of their opening order.
    _outputDataHandler.endEntry();
    _outputDataHandler.endArchive();
  }

  public boolean requiresBulkData()
  {
    // Reports that this handler takes bulk data, which it processes in bulkCounterGroupData.
    return true;
  }

}
