/*
 * Turns cumulative accumulator counters into per-period deltas, using files kept per element and
 * per period in a configured directory. configure reads the directory, attribute names and
 * thresholds. process then collates the inbound rows by counter group name and takes the period
 * length, TSTAMP and element name from those rows. It locks the previous, current and next period
 * files, merges the inbound data into the current file and reads the neighbouring files. With the
 * locks released, remediate subtracts earlier values from later ones in memory and returns one
 * CounterDataPacket per gap processed.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.LockedFile;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file.FileCounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IBulkProcessor;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValuesMap;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataPacket;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * State passes between steps through instance fields. _tstamp, _elementName and _granularityPeriod
 * are filled only while still empty. The collated map, both index caches and _clobberCount are
 * never cleared by process.
 */
public class RemediationBulkProcessor implements IBulkProcessor
{
   static Logger _logger = Logger.getLogger(RemediationBulkProcessor.class);
   private ICounterGroupDictionary _counterGroupDictionary;
   /**
    * Directory holding the .prd data files and their hidden .lck lock files. configure requires it
    * to already exist, be a directory and be writable.
    */
   private String _remediationDataDirName;
   /**
    * When true, unmatched rows are flagged with setClobberFlag and counted in _clobberCount. Their
    * accumulator values are set to null whether or not this is true.
    */
   private boolean _clobberUnmatchedRows = true;
   private int _clobberCount = 0;
   /**
    * Inbound rows of the current period, grouped under counter group name rather than group key,
    * so groups that share a name share one entry. It is the earlier side of the current-to-next
    * gap.
    */
   private Map _collatedGroupDataMap = new HashMap();
   /**
    * Previous-period rows collated by name. This stays null until a previous file is read, and a
    * null value makes every current row unmatched.
    */
   private Map _prevCollatedGroupDataMap;
   /**
    * Caches column-position tables per counter group. Two caches are kept because the reset check
    * uses only reset-test accumulators while diffing uses all of them, so their tables differ in
    * length and meaning.
    */
   private Map _indexTableCache = new HashMap();
   private Map _resetIndexTableCache = new HashMap();
   /**
    * Inbound counter groups that have at least one accumulator. processGap iterates this list for
    * both gaps, whatever list it is passed.
    */
   private List _counterGroupsNeedingRemediation;
   private Date _tstamp;
   private String _tstampString;
   private String _elementName;
   /**
    * _tstamp minus and plus one granularity period. These stamps name the neighbouring files and
    * their locks.
    */
   private Date _prevTstamp;
   private Date _nextTstamp;
   private String _elementNameAttrName;
   /**
    * Set by readCurr; writeCurr refuses to run while it is null.
    */
   File _currFile;
   Map _prevCounterGroupDataMap;
   Map _currCounterGroupDataMap;
   Map _nextCounterGroupDataMap;
   String _granularityPeriodAttrName = "granularityPeriod";
   /**
    * Period length in seconds, multiplied by 1000 to get milliseconds. 0 means not yet read, and
    * collateGroupDataMap throws if it is still 0 after a pass.
    */
   int _granularityPeriod = 0;
   /**
    * A group is left undiffed when more resets than this are detected. With the default 2, three
    * resets skip the group.
    */
   int _minResetCounters = 2;
   /**
    * Percentage-of-rows reset threshold. The default -1, or 0, turns the check off because
    * processGap only applies it when it is positive.
    */
   int _minPercResetCounters = -1;
   /**
    * Largest fraction of the counter range a wraparound delta may reach. null accepts every
    * wraparound.
    */
   Double _wraparoundTolerance = null;

   public RemediationBulkProcessor()
   {
   }

   public String getName() 
   {      
      return "Remediation Bulk Processor";
   }

   public String getDescription() 
   {      
      return "remediation-data-dir="+_remediationDataDirName;
   }

   /**
    * The directory and the element-name attribute are required. Numeric properties go through
    * Integer.parseInt or the Double constructor, so a non-numeric value fails with
    * NumberFormatException rather than JLoaderConfigException.
    */
   public void configure(DataHandlerConfiguration config) throws JLoaderException
   {
      _remediationDataDirName = config.getProperty("remediation-data-dir");
      if (_remediationDataDirName == null || _remediationDataDirName.length() == 0)
         throw new JLoaderConfigException("No remediation-data-dir is specified!");
      File dirFile;
      // The assignment inside the condition keeps the File for the remaining checks. The directory
      // is not created here.
      if (!(dirFile = new File(_remediationDataDirName)).exists() || 
                                       !dirFile.isDirectory() || !dirFile.canWrite())
         throw new JLoaderConfigException("Cannot access remediation data directory: "+
                                                _remediationDataDirName);
      String tmp = config.getProperty("granularity-period-attr-name");
      if (tmp != null && tmp.length() > 0)
         _granularityPeriodAttrName = tmp;

      _logger.info("Using Granularity Period Attribute: "+_granularityPeriodAttrName);
      // Name of the row attribute that identifies the element; used in the remediation file names.
      _elementNameAttrName = config.getProperty("element-name-attr-name");
      if (_elementNameAttrName == null || _elementNameAttrName.length() == 0)
         throw new JLoaderConfigException("No value for element-name-attr-name is defined!");

      if ((tmp = config.getProperty("min-reset-counters")) != null && tmp.length() > 0)
         _minResetCounters = Integer.parseInt(tmp);
      
      if ((tmp = config.getProperty("min-perc-reset-counters")) != null && tmp.length() > 0)
         _minPercResetCounters = Integer.parseInt(tmp);
      
      if ((tmp = config.getProperty("wraparound-tolerance")) != null && tmp.length() > 0)
         _wraparoundTolerance = new Double(tmp);
      
      // Only the first character counts. "No" or "n" turns clobbering off, while "false" or "yes"
      // leave it on.
      if ((tmp = config.getProperty("clobber-unmatched-rows")) != null && tmp.length() > 0)
         _clobberUnmatchedRows = !"n".equalsIgnoreCase(tmp.substring(0,1));
   }  

   /**
    * Remediates cumulative counters across time in order to create delta time values that
    * correctly account for counter reset events.
    *
    */
   public List process(ICounterGroupDictionary dict, Map counterGroupDataMap, List counterGroups) 
                                          throws JLoaderException 
   {
      // process needs configure to have run first, since file names and attribute names come from
      // it. Collation must come first because it fills _granularityPeriod, _tstamp and
      // _elementName, which the checks, file names and lock names below depend on.
      long startTime = System.currentTimeMillis();
      _counterGroupDictionary = dict;
      collateGroupDataMap(_collatedGroupDataMap, counterGroupDataMap);
      _currCounterGroupDataMap = counterGroupDataMap;

      _counterGroupsNeedingRemediation = getCounterGroupsNeedingRemediation(counterGroups);

      // Both checks rely on collation having found the values in at least one inbound row.
      if (_tstamp == null)
         throw new JLoaderException("No tstamp attribute found in data!");
      if (_elementName == null || _elementName.length() == 0)
         throw new JLoaderException("No element name found in data!");
      // Both the data file path and the lock file path are checked. An element name that resolves
      // outside the directory is rejected before any lock or file is created.
      checkInRemediationDir(getFilename(_tstamp, _elementName));
      checkInRemediationDir(new File(_remediationDataDirName,
                                     getLockFilename(_tstamp, _elementName)).getPath());

      LockedFile tLock = null;
      LockedFile t0Lock = null;
      LockedFile t1Lock = null;

      // With a granularity period of 900 seconds, the neighbours lie 900000 ms before and after
      // _tstamp.
      _prevTstamp = new Date(_tstamp.getTime() - _granularityPeriod*1000);
      _nextTstamp = new Date(_tstamp.getTime() + _granularityPeriod*1000);

      // Log how long each lock (prev/curr/next) takes to acquire.
      long lastPointInTime = System.currentTimeMillis();
      // The current file is rewritten by readCurr, so it is locked exclusively; the neighbours are
      // only read, so shared locks suffice. A run for an adjacent period takes the same
      // prev-curr-next order, and its exclusive lock is one of our shared ones.
      try
      {
         // Locks are always taken in the order prev, curr, next.
         t0Lock = getLock(_prevTstamp, _elementName, true);  // shared
         lastPointInTime = logTimeInfo("Locking (prev) took: ", lastPointInTime);
         tLock = getLock(_tstamp, _elementName, false);  // exclusive
         lastPointInTime = logTimeInfo("Locking (curr) took: ", lastPointInTime);
         t1Lock = getLock(_nextTstamp, _elementName, true);
         lastPointInTime = logTimeInfo("Locking (next) took: ", lastPointInTime);

         // All file access happens while the locks are held. The finally block releases each lock
         // that was acquired, even when a later acquisition or read throws.
         readPrev();
         readCurr();
         readNext();
      }
      catch (IOException ioex)
      {
         // Only IOException is wrapped here. A JLoaderException from the reads propagates
         // unchanged once the finally block has released the locks.
         throw new JLoaderException("IO Exception: "+ioex.getMessage());
      }
      finally
      {
         if (t0Lock !=null)
            t0Lock.releaseLock();
         if (tLock !=null)
            tLock.releaseLock();
         if (t1Lock !=null)
            t1Lock.releaseLock();
      }

      // Remediation runs after the locks are released because it changes only the in-memory maps.
      // The current file keeps the cumulative values written by readCurr.
      List resultCounterGroups = remediate(counterGroups);
      _logger.info("Clobbered unmatched row count: "+_clobberCount);

      lastPointInTime = logTimeInfo("Completed remediation processing in ", startTime);
      return resultCounterGroups;
   }

   /**
    * Merges rows from every inbound group into collatedGroupDataMap under the group's name, inside
    * a holder group created with a null argument. Rows are stored by row key. While scanning, it
    * takes the granularity period, TSTAMP and element name from the first rows carrying them, but
    * only while those fields are still empty.
    */
   private void collateGroupDataMap(Map collatedGroupDataMap, Map inBoundCounterGroupDataMap)
                                                                    throws JLoaderException
   {
      Iterator gIter = inBoundCounterGroupDataMap.values().iterator();
      while (gIter.hasNext())
      {
         ICounterGroupData inBoundGroupData = (ICounterGroupData)gIter.next();
         ICounterGroupData groupData = 
                  (ICounterGroupData)collatedGroupDataMap.get(inBoundGroupData.getCounterGroup().getCounterGroupName());
         if (groupData == null)
         {
            groupData = new CounterGroupData(new CounterGroup(null));
            collatedGroupDataMap.put(inBoundGroupData.getCounterGroup().getCounterGroupName(), groupData);
         }
         Iterator cIter = inBoundGroupData.getCounterDataIterator();
		   while(cIter.hasNext())
		   {
		      ICounterData counterData = (ICounterData)cIter.next();
		      groupData.putCounterData(counterData.getKey(),counterData);

            // Only a non-empty value is parsed. A non-numeric value throws NumberFormatException.
            if (_granularityPeriod == 0)
            {
               String tmp = counterData.getAttribute(_granularityPeriodAttrName);
               if (tmp != null && tmp.length() > 0)
                  _granularityPeriod = Integer.parseInt(tmp);
            }
            if (_tstamp == null)
            {
               _tstampString = counterData.getAttribute("TSTAMP");
               // A row without TSTAMP leaves _tstamp null so a later row can supply it. process
               // fails if no row does.
               if (_tstampString != null)
                  _tstamp = CounterGroup.toDate(_tstampString);
            }
            if (_elementName == null)
            {
               // An empty name is also kept, because only null is replaced. process then rejects
               // it.
               _elementName = counterData.getAttribute(_elementNameAttrName);
            }
		   }
      }
      if (_granularityPeriod == 0)
         throw new JLoaderException("Granularity period attribute not defined: "+_granularityPeriodAttrName);
   }

   /**
    * Builds the path remToDate_<stamp>_<element>.prd in the directory. The stamp is
    * yyyyMMdd_HHmmss, and getLockFilename uses the same stamp so each data file pairs with its
    * lock file.
    */
   private String getFilename(Date dateStamp, String elementName)
   {
      return _remediationDataDirName
                            +File.separator
                            +"remToDate_"
                            +getDateString(dateStamp)
                            +"_"
                            +elementName
                            +".prd";
   }

   /**
    * Both paths are resolved canonically, and the file path must start with the directory path
    * plus a separator. Appending the separator stops a sibling directory whose name merely begins
    * with the same text from passing.
    */
   private void checkInRemediationDir(String filename) throws JLoaderException
   {
      try
      {
         String base = new File(_remediationDataDirName).getCanonicalPath();
         if (!base.endsWith(File.separator))
            base = base + File.separator;
         if (!new File(filename).getCanonicalPath().startsWith(base))
            throw new JLoaderException("Element name leads outside the remediation data directory: "
                                                      +_elementName);
      }
      catch (IOException ioex)
      {
         throw new JLoaderException("IO Error resolving: "+filename
                                                      +", reason="+ioex.getMessage());
      }
   }

   /**
    * Returns only a file name, not a path; getLock resolves it against the directory. The leading
    * dot and .lck suffix keep it apart from the data file of the same period.
    */
   private String getLockFilename(Date dateStamp, String elementName)
   {
      return ".remToDate_"
                            +getDateString(dateStamp)
                            +"_"
                            +elementName
                            +".lck";
   }

   private String getDateString(Date date)
   {
      // A fresh formatter on each call. It formats in the JVM's default time zone, so file names
      // depend on that zone.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
      return formatter.format(date);
   }

   /**
    * Reads the previous period file, if present, into _prevCounterGroupDataMap, then collates it
    * by name into _prevCollatedGroupDataMap. A missing file returns early and leaves both maps as
    * they were.
    */
   private void readPrev() throws JLoaderException
   {
      String filename = getFilename(_prevTstamp, _elementName);
      _logger.info("readPrev: Reading remediation data file: "+filename);
      BufferedReader reader = null;
      try
      {
         File file = new File(filename);
         if (!file.exists())
         {
            _logger.info("readPrev: Skipping (file does not yet exist): "+filename);
            return;
         }
         long startTime = System.currentTimeMillis();
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
         _prevCounterGroupDataMap = new HashMap();
         FileCounterGroupIO io = new FileCounterGroupIO(null, 
                                              _prevCounterGroupDataMap, _tstamp,
                                              _collatedGroupDataMap);
         io.read(reader);
         _prevCollatedGroupDataMap = new HashMap();
         // The collated form is what processGap looks up by group name for the previous-to-current
         // gap.
         collateGroupDataMap(_prevCollatedGroupDataMap, _prevCounterGroupDataMap);
         _logger.info("Reading remToDate(prev) took: "+(System.currentTimeMillis()-startTime)+"ms");
      }
      catch (IOException ioex)
      {
         throw new JLoaderException("IO Error reading: "+filename
                                                      +", reason="+ioex.getMessage());
      }
      finally
      {
         // Close failures are ignored; the read result already stands.
         try { if (reader != null) reader.close(); } catch (IOException ioex1){}
      }
   }

   /**
    * Creates the current period file when absent, so the first run for a period starts from an
    * empty file. The inbound groups seed a fresh map, the file's contents are read into it, and
    * the merged map is written back over the file.
    */
   private void readCurr() throws JLoaderException
   {
      String filename = getFilename(_tstamp, _elementName);
      _logger.info("readCurr: Reading remediation data file: "+filename);
      BufferedReader reader = null;
      try
      {
         _currFile = new File(filename);
         if (!_currFile.exists())
         {
            _currFile.createNewFile();
         }
         long startTime = System.currentTimeMillis();
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(_currFile)));

         Map mergedCounterGroupDataMap = new HashMap();
         // Seeding a copy leaves _currCounterGroupDataMap itself without the entries the read
         // adds, so remediation of the current period covers only inbound groups.
         mergedCounterGroupDataMap.putAll(_currCounterGroupDataMap);
         FileCounterGroupIO io = new FileCounterGroupIO(null,
                                                mergedCounterGroupDataMap, _tstamp, null);
         io.read(reader);
         _logger.info("Reading remToDate(curr) took: "+(System.currentTimeMillis()-startTime)+"ms");

         // Persist the merged current data before any remediation is done.
         writeCurr(mergedCounterGroupDataMap);
      }
      catch (IOException ioex)
      {
         throw new JLoaderException("IO Error reading: "+filename
                                                      +", reason="+ioex.getMessage());
      }
      finally
      {
         try { if (reader != null) reader.close(); } catch (IOException ioex1){}
      }
   }

   /**
    * Reads the next period file when it exists. A non-null _nextCounterGroupDataMap is what makes
    * remediate process the current-to-next gap. Unlike readCurr, a missing file is skipped, not
    * created.
    */
   private void readNext() throws JLoaderException
   {
      String filename = getFilename(_nextTstamp, _elementName);
      BufferedReader reader = null;
      try
      {
         File file = new File(filename);
         if (!file.exists())
         {
            _logger.info("readNext: Skipping (file does not yet exist): "+filename);
            return;
         }
         _logger.info("readNext: Reading remediation data file: "+filename);
         long startTime = System.currentTimeMillis();
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

         _nextCounterGroupDataMap = new HashMap();
         FileCounterGroupIO io = new FileCounterGroupIO(null,
                                                _nextCounterGroupDataMap, _tstamp,
                                                _collatedGroupDataMap);
         io.read(reader);
         _logger.info("Reading remToDate(next) took: "+(System.currentTimeMillis()-startTime)+"ms");
      }
      catch (IOException ioex)
      {
         throw new JLoaderException("IO Error reading: "+filename
                                                      +", reason="+ioex.getMessage());
      }
      finally
      {
         try { if (reader != null) reader.close(); } catch (IOException ioex1){}
      }
   }

   /**
    * Overwrites _currFile with the given groups. It gathers each group's ICounterGroup, narrows
    * them to those with accumulators, and passes both the map and that list to
    * FileCounterGroupIO.output.
    */
   private void writeCurr(Map counterGroupDataMap) throws JLoaderException
   {
      long startTime = System.currentTimeMillis();
      if (_currFile == null)
         throw new IllegalStateException("Programming error: _currFile is null");
      FileOutputStream stream = null;
      try
      {
         ICounterGroupIO io = 
                           new FileCounterGroupIO(null, null, _tstamp, null);
         List counterGroupList = new ArrayList();
         Iterator hIter = counterGroupDataMap.values().iterator();
         while (hIter.hasNext())
         {
            ICounterGroupData counterGroupData = (ICounterGroupData)hIter.next();
            counterGroupList.add(counterGroupData.getCounterGroup());
         }
         List counterGroupsNeedingRemediation = getCounterGroupsNeedingRemediation(counterGroupList);
         // Opening the stream truncates the file before output writes the new content.
         stream = new FileOutputStream(_currFile);
         io.output(stream, counterGroupDataMap, counterGroupsNeedingRemediation);
      }
      catch (FileNotFoundException fnfex)
      {
         throw new JLoaderException("Cannot open remToDate file for writing: "
                                                   +fnfex.getMessage());
      }
      finally
      {
         try { if (stream != null) stream.close(); } catch (Exception ex){}
      }
      _logger.info("Writing remToDate(curr) took: "+(System.currentTimeMillis()-startTime)+"ms");
   }

   /**
    * Returns one or two packets. The current-to-next packet comes first, and only when a next file
    * was read. The previous-to-current packet follows in every case.
    */
   private List remediate(List counterGroups) throws JLoaderException
   {
      long startTime = System.currentTimeMillis();
      ArrayList packetList = new ArrayList();

      if (_nextCounterGroupDataMap != null)
      {
          // Here the cumulative current data is the earlier side, and the values rewritten are
          // those in the next period's map.
          processGap(packetList, _tstamp, _collatedGroupDataMap, _nextTstamp, _nextCounterGroupDataMap, _counterGroupsNeedingRemediation);
      }

      // If no previous file was read, earlierMap is null, the reset check is skipped and every
      // accumulator in the inbound rows becomes null.
      processGap(packetList, _prevTstamp, _prevCollatedGroupDataMap, _tstamp, _currCounterGroupDataMap, counterGroups);

      logTimeInfo("Remediation calculations took ", startTime);
      return packetList;
   }
   
   /**
    * earlierMap is keyed by group name while laterMap is keyed by group key, matching the lookups
    * in the helpers. After the per-group work, elements are bound in the later data and a packet
    * of laterMap with changedCGList is appended.
    */
   private void processGap(List packetList, Date earlierDate, Map earlierMap, Date laterDate, Map laterMap, List changedCGList) throws JLoaderException {
      String gapName = AttributeValuesMap.toString(earlierDate)+" and "+AttributeValuesMap.toString(laterDate);
      // For each counter group needing remediation, skip diffing when too many counter
      // resets were detected between the two points in time.
      Iterator cgIter = _counterGroupsNeedingRemediation.iterator();
      while (cgIter.hasNext()) 
      {
         ICounterGroup counterGroup = (ICounterGroup)cgIter.next();
         boolean skipDiff = false;
         // Without an earlier map the reset check cannot run, so skipDiff stays false and the
         // group is diffed against nothing.
         if (earlierMap != null) {
        	 long startTime = System.currentTimeMillis();
        	 CounterGroupResetInfo info = getResetCountPerCounterGroup(earlierMap, laterMap, counterGroup);
        	 logTimeInfo("Detected "+ info.detectedResets +" resets for counter group "+counterGroup.getCounterGroupName()+" in : ", startTime);
        	 // With the defaults, 3 resets give 3 > 2 and the group is skipped. With
        	 // min-perc-reset-counters 5, two resets over 40 rows give 5, which is not above 5, so
        	 // the group is diffed.
        	 skipDiff = info.detectedResets > _minResetCounters ||
        			 	 (_minPercResetCounters > 0 && info.getPercentage() > _minPercResetCounters);
        	 if (skipDiff && _logger.isDebugEnabled())
        		 _logger.debug("Element reset detected between: "+gapName);
         }
         // A skipped group keeps its later values unchanged in laterMap.
         if (!skipDiff) {
        	 int diffCount = computeDiffsPerCounterGroup(earlierMap, laterMap, counterGroup);
        	 if (_logger.isDebugEnabled())
        		 _logger.debug("Remediated "+diffCount+" metrics between "+gapName);
         }
      }
      // Element binding needs earlier rows to copy from, so it is skipped when there are none.
      if (earlierMap != null)
    	  fixRemediatedCounterGroups(earlierMap, laterMap, laterDate, changedCGList);

      CounterDataPacket packet = new CounterDataPacket(laterMap, changedCGList, null, laterDate);
      packetList.add(packet);      
   }

   /**
    * Logs the milliseconds since lastPointInTime and returns the current time, so successive calls
    * time consecutive steps.
    */
   private long logTimeInfo(String label, long lastPointInTime) 
   {
      long currentPointInTime = System.currentTimeMillis();
      _logger.info(label+(currentPointInTime - lastPointInTime)+"ms");
      return currentPointInTime;
   }   
   
   /**
    * Tallies for one group. counterRows counts every later row, matched or not, and detectedResets
    * sums decreases over all reset-test accumulators of all rows. getPercentage truncates: 3
    * resets over 40 rows is 7.5, returned as 7, and zero rows give 0.
    */
   private class CounterGroupResetInfo {
	   float detectedResets = 0;
	   float counterRows = 0;
	   String countGroupName = null;
	   int getPercentage() {
		   return counterRows == 0 ? 0 : (int) (detectedResets / counterRows * 100);
	   }
   }

   /**
    * Only accumulators flagged as reset tests are compared. The later group is found by key, and
    * each row's earlier counterpart by the row's group name and row key. Unmatched rows count
    * toward counterRows but add no resets, which lowers the percentage.
    */
   private CounterGroupResetInfo getResetCountPerCounterGroup(
			Map prevCounterGroupDataMap, Map newCounterGroupDataMap,
			ICounterGroup sg) throws JLoaderException {
	   CounterGroupResetInfo result = new CounterGroupResetInfo();
	   List accumulators = getAccumulatorListForCounterGroup(sg, true);
       if (accumulators.size() != 0) { 
          _logger.debug("getResetCountPerCounterGroup accumulator size = "+
        		  		accumulators.size()+" for cg = "+sg.getCounterGroupName());    	   
    	   // The new-side table is built once from sg and reused for every row. The old-side table
    	   // comes from each earlier row's own group, whose column layout may differ.
    	   int[] newIndexTable = getResetIndexTable(sg, accumulators);
           ICounterGroupData cgd = (ICounterGroupData) newCounterGroupDataMap.get(sg.getKey());
    	   if (cgd != null) {
    		   Iterator rows = cgd.getCounterDataIterator();
    		   while (rows.hasNext()) {
    			   result.counterRows++;
    	           ICounterData newDataRow = (ICounterData) rows.next();
    	           ICounterData prevElemCGRow = null;
    	           ICounterGroupData prevCGD = (ICounterGroupData) prevCounterGroupDataMap.get(newDataRow.getCounterGroup().getCounterGroupName());
    	           if (prevCGD != null)
    	        	   prevElemCGRow = prevCGD.getCounterData(newDataRow.getKey());
    	           if (prevElemCGRow != null) {
    	    	       int[] oldIndexTable = getResetIndexTable(prevElemCGRow.getCounterGroup(), accumulators);
    	    	       result.detectedResets += getResetCount(prevElemCGRow, oldIndexTable, newDataRow, newIndexTable);
    	           }    			   
    		   }
    	   }
       }	  
	   return result;
}
   
   private int getResetCount(Map previous, Map newCGMap, List accList) throws JLoaderException 
   {
      int diffCount = 0;
      Iterator iter = accList.iterator();
      while (iter.hasNext()) 
      {
         getResetCountPerCounterGroup(previous, newCGMap, (ICounterGroup)iter.next());
      }
      return diffCount;
   }
   
   /**
    * Compares one row pair position by position. Both tables come from the same accumulator list,
    * so position i names the same counter on each side. Negative indexes and null values are
    * skipped, so old 100 and new 40 count one reset while old 100 and new 100 count none.
    */
   private int getResetCount(ICounterData previous, int[] oldIndexTable,
		   			  	ICounterData newDataRow, int[] newIndexTable) 
   {

	      int detectedResets = 0;
      		for (int i=0; i<oldIndexTable.length; i++) 
      		{
		         int index = oldIndexTable[i];
		         int newIndex = newIndexTable[i];
		         if (index >= 0 && newIndex >= 0) {
			         Object prevElementValue = previous.getValue(index);
			         if (prevElementValue != null)
			         {
				         Object newElementValue = newDataRow.getValue(newIndex);
				         if (newElementValue != null)
				         {
						      double dOld = getDouble(prevElementValue);
						      double dNew = getDouble(newElementValue);
						      double diff = dNew - dOld;
		            	      if (diff < 0)  // a decrease indicates a reset
		            	    	  detectedResets++;
				         }
			         }
		         }
      		}
      return detectedResets;
   }

   /**
    * Finds previous value for the accumulator reported on and computes the delta
    * from old to new group data for each accumulator on this group.
    */
   private int computeDiffsPerCounterGroup(Map previous, Map newMap,
                                                   ICounterGroup sg) throws JLoaderException
   {
      // Uses every accumulator, not just reset tests. A null previous map, or a missing earlier
      // group or row, leaves prevElemCGRow and oldIndexTable null, which computeDiffs treats as an
      // unmatched row. Returns the number of accumulator positions present in the later rows,
      // summed over all rows.
      int diffCount = 0;
      List accumulators = getAccumulatorListForCounterGroup(sg, false);
      if (accumulators.size() != 0) 
      { 
         int[] indexTable = getIndexTable(sg, accumulators);
         ICounterGroupData cgd = (ICounterGroupData) newMap.get(sg.getKey());
         if (cgd != null) 
         {
            Iterator rows = cgd.getCounterDataIterator();
            while (rows.hasNext()) 
            {
               ICounterData newDataRow = (ICounterData) rows.next();

               ICounterData prevElemCGRow = null;
               ICounterGroupData pcgd = null;
               int[] oldIndexTable = null;
               if (previous != null)
               {
                  pcgd = (ICounterGroupData) previous.get(newDataRow.getCounterGroup().getCounterGroupName());
                  if (pcgd != null)
                  {
                     prevElemCGRow = pcgd.getCounterData(newDataRow.getKey());
                     if (prevElemCGRow != null)
                        oldIndexTable = getIndexTable(prevElemCGRow.getCounterGroup(), accumulators);
                  }
               }
               diffCount += computeDiffs(prevElemCGRow, oldIndexTable, newDataRow, indexTable, accumulators);
            }
         }
      }
      return diffCount;
   }

   private int computeDiffs(Map previous, Map newMap, List accList) throws JLoaderException 
   {
      int diffCount = 0;
      Iterator iter = accList.iterator();
      while (iter.hasNext()) 
      {
         computeDiffsPerCounterGroup(previous, newMap, (ICounterGroup)iter.next());
      }
      return diffCount;
   }
   
   /**
    * Rewrites present accumulators of newDataRow in place and counts each position that has a
    * column in the later row, whatever then happens to it. A counter absent earlier or with a null
    * earlier value becomes null. A null later value is left as is. A non-negative change is
    * replaced by the difference, so 1500 after 1200 becomes 300.
    */
   private int computeDiffs(ICounterData previous, int[] oldIndexTable, 
		   					ICounterData newDataRow, int[] newIndexTable,
		   					List accumulators) 
   {
      int diffCount = 0;
           for (int i=0; i<newIndexTable.length; i++) 
            {
               int index = -1;
               if (oldIndexTable != null)
                  index = oldIndexTable[i];
               int newIndex = newIndexTable[i];
               if (newIndex >= 0) 
               {
                  diffCount++;
                  if (previous == null) 
                  {
                     newDataRow.setAttribute(newIndex, (String)null); // set null
                     if (_clobberUnmatchedRows && !newDataRow.getClobberFlag())
                     {
                        // Count each unmatched row only once.
                        _clobberCount++;
                        newDataRow.setClobberFlag();
                     }
                  } else if (index >= 0) 
                  {
                     Object prevElementValue = previous.getValue(index);
                     if (prevElementValue != null)
                     {
	                     Object newElementValue = newDataRow.getValue(newIndex);
	                     if (newElementValue != null)
	                     {
		                     double dOld = getDouble(prevElementValue);
		                     double dNew = getDouble(newElementValue);
		                     double diff = dNew - dOld;
		                     // The bit size comes from the accumulator at the same position i. For
		                     // 32 bits, max is 2147483648; old 2147483000 and new 500 give diff
		                     // -2147482500 and remediatedDiff 1148. With tolerance 0.5 the limit
		                     // is 1073741824, so 1148 is stored; a result above the limit leaves
		                     // the raw later value untouched.
		                     if (diff < 0) { // counter wrapped around or was reset
		                        double max = Math.pow(2, 
		                                ((ICounterInfo)accumulators.get(i)).getBitSize()-1);
		                        double remediatedDiff = max + diff;
		                        if (_wraparoundTolerance == null ||  
		                          remediatedDiff <= (max * _wraparoundTolerance.doubleValue()))
		                        {
		                           newDataRow.setAttribute(newIndex, remediatedDiff);
		                        }
		                     }
		                     else
		                        newDataRow.setAttribute(newIndex, diff);
	                     }
                     }
                     else
                        newDataRow.setAttribute(newIndex, (String)null);
                  } else 
                  {
                     newDataRow.setAttribute(newIndex, (String)null);
                  }
               }
            }
      return diffCount;
   }
   
   /**
    * Converts a stored counter value. Strings are parsed, and non-numeric text throws
    * NumberFormatException. Double and Integer are unboxed, and any other type, Long included,
    * counts as 0.
    */
   public double getDouble(Object input) {
	      if (input instanceof String)
	    	  return Double.parseDouble((String)input);
	      else if (input instanceof Double)
		      return ((Double)input).doubleValue();
	      else if (input instanceof Integer)
		      return ((Integer)input).doubleValue();
	      else
	    	 return 0;
   }

   /**
    * Removes rows that have no match in the collated data, and drops counter
    * groups whose name has no collated data at all.
    */
   private void intersect(Map counterGroupDataMap, Map collatedGroupDataMap, List counterGroups)
   {
      // Groups are looked up by key in counterGroupDataMap but by name in the collated map. A
      // group absent from counterGroupDataMap stays in the list, while a group whose name has no
      // collated entry is removed from counterGroups itself, which must therefore support
      // Iterator.remove.
      Iterator cgIter = counterGroups.iterator();
      while (cgIter.hasNext())
      {
         ICounterGroup cg = (ICounterGroup)cgIter.next();
         ICounterGroupData groupData = (ICounterGroupData)counterGroupDataMap.get(cg.getKey());
         if (groupData == null)
            continue;
         ICounterGroupData collatedGroupData = 
            (ICounterGroupData)collatedGroupDataMap.get(cg.getCounterGroupName());
         if (collatedGroupData == null)
         {
            cgIter.remove();
            continue;
         }
         Iterator cIter = groupData.getCounterDataIterator();
         while (cIter.hasNext())
         {
            // Rows are removed through the group's own iterator, so removal must be supported by
            // that iterator.
            if (!collatedGroupData.containsCounterData(((ICounterData)cIter.next()).getKey()))
               cIter.remove();
         }
      }
   }

   /**
    * Returns the counter groups that have at least one accumulator counter.
    */
   private List getCounterGroupsNeedingRemediation(List counterGroups) 
                                             throws JLoaderException
   {
      // Each group's mapping is looked up, so a group missing from the dictionary makes the whole
      // call throw instead of being left out.
      List counterGroupsNeedingRemediation = new ArrayList();
      Iterator cgIter = counterGroups.iterator();
      while (cgIter.hasNext())
      {
         ICounterGroup group = (ICounterGroup)cgIter.next();
         List accumulators = getAccumulatorListForCounterGroup(group, false);
         if (accumulators.size() > 0) 
         {
            counterGroupsNeedingRemediation.add(group);
         }
      }
      return counterGroupsNeedingRemediation;
   }

   /**
    * Adds the TSTAMP attribute to counter groups without an element and binds
    * them to the element of the matching row in the collated data, if found.
    */
   private void fixRemediatedCounterGroups(Map collatedCounterGroupDataMap,
                                           Map inBoundCounterGroupDataMap,
                                           Date currentDate,
                                           List changedCGList)
   {
      // Handles each changed group found in both maps, the later one by key and the earlier one by
      // name. Only later rows whose own group has no element are touched: they get a TSTAMP
      // attribute of currentDate. They also take the element of the earlier row with the same key,
      // when there is one.
      Map changedElementReplacements = new HashMap();
      Iterator rIter = changedCGList.iterator();
      while (rIter.hasNext())
      {
         ICounterGroup cg = (ICounterGroup)rIter.next();
         ICounterGroupData groupData = 
                     (ICounterGroupData)inBoundCounterGroupDataMap.get(cg.getKey());
         ICounterGroupData collatedGroupData = 
            (ICounterGroupData)collatedCounterGroupDataMap.get(cg.getCounterGroupName());

         if (groupData != null && collatedGroupData != null)
         {
            Iterator cIter = groupData.getCounterDataIterator();
            while (cIter.hasNext())
            {
               ICounterData counterData = (ICounterData)cIter.next();
               ICounterGroup counterDataCG = counterData.getCounterGroup();
               if (counterDataCG.getElement() == null)
               {
                  counterDataCG.addAttribute("TSTAMP", currentDate);
                  // bind element from previous entry if found
                  ICounterData prevEntry = collatedGroupData.getCounterData(counterData.getKey());
                  if (prevEntry != null)
                  {
                     IElement prevElement = prevEntry.getCounterGroup().getElement();
                     IElement mappedElement = (IElement)changedElementReplacements.get(prevElement);
                     if (mappedElement == null)
                        mappedElement = prevElement;
                     counterDataCG.setElement(mappedElement);
                  }
               }
            }
         }
      }
   }

    /**
     * Returns the accumulator counters of the given counter group, limited to
     * reset test candidates if requested.
     */
    private List getAccumulatorListForCounterGroup(ICounterGroup counterGroup, boolean resetCandidatesOnly) throws JLoaderException
    {
       // Order follows the dictionary mapping, and that order fixes the positions used by the
       // index tables and by the bit sizes read in computeDiffs. A group without a mapping throws.
       List retVal = new ArrayList();
       CounterGroupMapping cgMapping = _counterGroupDictionary.findCounterGroupMapping(counterGroup);
       if (cgMapping != null) {
          for (ICounterInfo counter : (List<ICounterInfo>) cgMapping.getCounters()) {
        	  if (counter.getAccumulator()) {
        		  if (resetCandidatesOnly) {
        			  if (counter.getResetTest())
        				  retVal.add(counter);
        		  } else {
        			  retVal.add(counter);
        		  }
        	  }
          }
       } else 
          throw new JLoaderException("Unable to find counter group mapping for: "+
                                     counterGroup.toString());
       return retVal;
    }

    /**
     * The lock file sits in the remediation directory beside the data file it guards. The shared
     * flag is true for the neighbour periods and false for the current one.
     */
    private LockedFile getLock(Date date, String elementName, boolean shared) throws IOException 
    {
       String lockFilename = getLockFilename(date, elementName);
       return new LockedFile(_remediationDataDirName, lockFilename, shared);
    }

    private int[] getIndexTable(ICounterGroup sg, List accumulators)
    {
       // The cache is keyed by the group object alone, so it assumes a group always comes with the
       // same accumulator list; the first list seen decides the table.
       int[] accumulatorIndexes = (int[]) _indexTableCache.get(sg);
       if (accumulatorIndexes == null) {
          accumulatorIndexes = buildIndexTable(sg, accumulators);
          _indexTableCache.put(sg, accumulatorIndexes);
       }
       return accumulatorIndexes;
    }  
    
    private int[] getResetIndexTable(ICounterGroup sg, List accumulators)
    {
       // Same caching rule as getIndexTable, kept separate because reset-test lists are shorter.
       int[] accumulatorIndexes = (int[]) _resetIndexTableCache.get(sg);
       if (accumulatorIndexes == null) {
          accumulatorIndexes = buildIndexTable(sg, accumulators);
          _resetIndexTableCache.put(sg, accumulatorIndexes);
       }
       return accumulatorIndexes;
    }

    private int[] buildIndexTable(ICounterGroup sg, List accumulators) 
    {
       // Position i holds the column index of accumulator i in sg, or a negative index when the
       // lookup fails, and callers skip negative positions. For accumulators a and b, where sg has
       // only b at column 4, the first entry is negative and the second is 4.
       int[] accumulatorIndexes = new int[accumulators.size()];
       for (int i=0; i<accumulatorIndexes.length; i++) 
       {
          ICounterInfo counter = (ICounterInfo) accumulators.get(i);
          accumulatorIndexes[i] = sg.getCounterIndex(counter.getName());
          if (_logger.isDebugEnabled() && accumulatorIndexes[i] < 0)
             _logger.debug("Lookup failed for counter: "+counter.getName());
       }
       return accumulatorIndexes;
    }
}
