/*
 * Buffers the counter data of every entry in an archive in memory, grouped by counter group key
 * and keeping the first data seen for each counter data key. At endArchive it hands the result to
 * the single output handler. If the output handler requires bulk data, it receives the map and the
 * ordered group list. Otherwise the data is replayed as one entry, using the first entry and first
 * root element seen. The output handler must be set before startArchive. Within a counter group,
 * initCounterGroup must follow startCounterGroup before any counter data ends.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collates multiple entries from a single archive into one entry. A single output DataHandler
 * _MUST_ be registered with a call to setOutputHandler. If there is no supplied DataHandler an
 * IllegalStateException will be thrown.
 *
 * The output handler is kept in a private variable and the base data handler behaviour is
 * overridden, so that the output handler receives the collated data as a single entry.
 */
public class CollatingDataHandler extends BaseDataHandler
{
   /**
    * Maps a counter group key to the CounterGroupData that holds all counter data collected for
    * that key across the archive's entries.
    */
   protected Map       _counterGroupDataMap = new HashMap();
   /**
    * Holds one counter group per key, in the order the keys were first seen. The replay follows
    * this order and takes the data for each group from the map.
    */
   protected List      _counterGroupList = new ArrayList();
   private   IDataHandler _outputDataHandler = null;
   /**
    * Only this first entry is passed to the output when replaying. Later entries contribute their
    * data but not their entry objects.
    */
   private   IArchiveEntry _firstEntry = null;
   private   IElement _rootElement = null;

   /**
    * Set by initCounterGroup, and relied on by endCounterData to store data, so data ending before
    * initCounterGroup has no group to go into.
    */
   protected ICounterGroupData _currentCounterGroupData = null;

   /**
    * Only forwards completion. The buffered data has already been handed off by endArchive.
    */
   public void complete() throws JLoaderException
   {
      _outputDataHandler.complete();
   }

   public void configure(DataHandlerConfiguration conf) throws JLoaderException
   {
      super.configure(conf);
   }

   public void setDebugWriter(Writer writer)
   {
   }

   /**
    * A second call throws a configuration exception. The output handler receives this handler's
    * current environment now, and later environment changes are passed on by setDataHandlerEnv.
    */
   public void setOutputHandler(IDataHandler dataHandler) throws JLoaderException
   {
      if (_outputDataHandler != null)
      {
         throw new JLoaderConfigException("Config Error! CollatingDataHandler supports only a single output data handler. Check config.xml");
      }
      _outputDataHandler = dataHandler;
      _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
   }

   public void setDataHandlerEnv(IDataHandlerEnv dataHandlerEnv) {
      super.setDataHandlerEnv(dataHandlerEnv);
      if (_outputDataHandler != null) {
         _outputDataHandler.setDataHandlerEnv(dataHandlerEnv);
      }
   }

   /**
    * Only the archive start is forwarded. Entry, element and counter events are held back until
    * endArchive.
    */
   public void startArchive(IArchive archive) throws JLoaderException
   {
      if (_outputDataHandler == null)
      {
         throw new IllegalStateException("No output DataHandler defined for this CollatingDataHandler. Check config.xml <data-handler> configuration");
      }
      _outputDataHandler.startArchive(archive);
   }

   public void startEntry(IArchiveEntry archiveEntry) throws JLoaderException
   {
      if (_firstEntry == null)
      {
         _firstEntry = archiveEntry;
      }
      _currentEntry = archiveEntry;
   }

   public void startRootElement(IElement rootElement) throws JLoaderException{
      if (_rootElement == null){
         _rootElement = rootElement;
      }
      _currentElement = rootElement;
   }


   public void startCounterGroup(ICounterGroup group) throws JLoaderException
   {
      _currentCounterGroup = group;
      _currentCounterData    = null;
   }

   /**
    * If two entries both contain group key K, the first creates the CounterGroupData and appends
    * its group to the list. The second reuses that data, so the list still holds only the first
    * entry's group object for K.
    */
   @Override
   public void initCounterGroup() throws JLoaderException {
      _currentCounterGroupData = (ICounterGroupData)_counterGroupDataMap.get(_currentCounterGroup.getKey());
      if (_currentCounterGroupData == null)
      {
         _currentCounterGroupData = new CounterGroupData(_currentCounterGroup);
         _counterGroupDataMap.put(_currentCounterGroup.getKey(), _currentCounterGroupData);
         _counterGroupList.add(_currentCounterGroup);
      }
   }

   public void startCounterData(ICounterData data) throws JLoaderException
   {
      _currentCounterData = data;
   }

   @Override
   public void startCounterDataArray(ICounterDataArray array) throws JLoaderException {
   }

   /**
    * When a key was already collected, the new data is dropped, so the first value wins. For
    * example, key k with value A from entry 1 and value B from entry 2 keeps A.
    */
   public void endCounterData() throws JLoaderException
   {
      if (_currentCounterData != null)
      {
         ICounterDataKey cdkey = _currentCounterData.getKey();
         // counter data without a key is dropped
         if (cdkey != null && !_currentCounterGroupData.containsCounterData(cdkey))
         {
            _currentCounterGroupData.putCounterData(cdkey, _currentCounterData);
         }
         _currentCounterData = null;
      }
   }

   public void endCounterGroup() throws JLoaderException
   {
     _currentCounterGroupData = null;
     _currentCounterGroup = null;
     _currentCounterData = null;
   }

   public void endRootElement() throws JLoaderException{
      _currentElement = null;
   }

   public void endEntry() throws JLoaderException
   {
      _currentEntry = null;
   }

   /**
    * The bulk processors run on the full collated map first, so the output handler receives the
    * data they have processed.
    */
   public void endArchive() throws JLoaderException
   {
      // Collated data, run the bulk processors for the data
      runBulkProcessors(_counterGroupDataMap, _counterGroupList);

      try
      {
         if (_outputDataHandler.requiresBulkData())
         {
            _outputDataHandler.bulkCounterGroupData(_counterGroupDataMap, _counterGroupList);
         }
         else
         {
            // The replay calls the output in the same order this handler expects: entry, root
            // element, then startCounterGroup and initCounterGroup for each group before its
            // counter data, and matching end calls.
            Iterator cgit = _counterGroupList.iterator();
            _outputDataHandler.startEntry(_firstEntry);
            _outputDataHandler.startRootElement(_rootElement);
            while (cgit.hasNext())
            {
               ICounterGroup cg = (ICounterGroup) cgit.next();
               _outputDataHandler.startCounterGroup(cg);
               _outputDataHandler.initCounterGroup();
               ICounterGroupData cgd = (ICounterGroupData) _counterGroupDataMap.get(cg.getKey());
               Iterator cdit = cgd.getCounterDataIterator();
               while (cdit.hasNext())
               {
                  ICounterData cd = (ICounterData) cdit.next();
                  _outputDataHandler.startCounterData(cd);
                  _outputDataHandler.endCounterData();
               }
               _outputDataHandler.endCounterGroup();
            }
            _outputDataHandler.endRootElement();
            _outputDataHandler.endEntry();
         }
      }
      finally
      {
         // State is cleared after the bulk hand-off or the replay, even when it fails, so the next
         // archive starts empty.
         _counterGroupDataMap.clear();
         _counterGroupList.clear();
         _currentCounterGroupData = null;
         _firstEntry = null;
         _rootElement = null;
      }
      // This is reached only when the output succeeded.
      _outputDataHandler.endArchive();
   }

   /**
    * @return the counter data stored for the key in the current counter group, or null
    */
   public ICounterData getCounterDataForKey(ICounterDataKey cdkey)
   {
      ICounterData data = null;
      if (_currentCounterGroupData != null)
      {
         data = _currentCounterGroupData.getCounterData(cdkey);
      }
      return data;
   }

   /**
    * Always returns a list with exactly one element, which is null if no output handler has been
    * set.
    */
   public List getOutputDataHandlers()
   {
      List l = new ArrayList();
      l.add(_outputDataHandler);
      return l;
   }

   /**
    * Bulk input passes straight through the base handling to the output and is not added to this
    * handler's own map. A non-bulk output handler causes a configuration exception, because it
    * cannot receive the data in this form.
    */
   @Override
   public void bulkCounterGroupData(Map counterGroupDataMap, List counterGroupList) throws JLoaderException {
      if (_outputDataHandler == null){
         throw new IllegalStateException("No output DataHandler defined for this CollatingDataHandler. Check config.xml <data-handler> configuration");
      }

      // Let the base data handler process the bulk data first
      super.bulkCounterGroupData(counterGroupDataMap, counterGroupList);

      if (_outputDataHandler.requiresBulkData()){
         _outputDataHandler.bulkCounterGroupData(counterGroupDataMap, counterGroupList);
      } else {
         throw new JLoaderConfigException("CollatingDataHandler must have an output data handler capable of bulk " +
                 "processing when accepting bulk data");
      }
   }
}
