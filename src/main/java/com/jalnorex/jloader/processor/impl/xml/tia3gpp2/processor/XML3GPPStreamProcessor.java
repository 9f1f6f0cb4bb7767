/*
 * Loads one archive of XML entries into a data-handler chain. The first prepare call, or the first
 * after complete, builds the chain and starts the archive. Every prepare starts a new entry
 * carrying the configured attributes. process parses that entry with an XMLController that is
 * given this processor, and endCurrentEntry ends the entry. complete then ends the archive and
 * registers the file load. It also sets _dataHandler to null, so the next prepare rebuilds the
 * chain for a new archive. totalSW is started and paused around each phase, so it accumulates only
 * the time spent inside these calls.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor;

import com.jalnorex.common.util.NoCloseBufferedReader;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.timer.Stopwatch;
import com.jalnorex.jloader.processor.core.datahandler.DataHandlerStreamProcessor;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.xml.PDOProcessorConfigDOM;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.XMLController;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class XML3GPPStreamProcessor extends DataHandlerStreamProcessor
{
   protected PDOConfiguration config = null;

   // The configuration comes either from the parser XML configuration (XML_CONFIG, set by the
   // configure methods) or, by default, from the database (DB_CONFIG). In the DB case an empty
   // PDOConfiguration is created when preparing an entry.
   private static int XML_CONFIG = 1;
   private static int DB_CONFIG  = 2;
   private       int configType  = DB_CONFIG;

   private String _archiveName;

   private static Logger logger = Logger.getLogger(XML3GPPStreamProcessor.class);
   protected Stopwatch  totalSW;
   protected Stopwatch  processSW;
   protected Stopwatch  batchInsertSW;
   protected Stopwatch  postLoadSW;
   protected Stopwatch  fileLoadSW;

   protected void configure(String processorName) throws JLoaderException
   {
      PDOProcessorConfigDOM config_parser = new PDOProcessorConfigDOM(processorName);
      config = config_parser.getPDOConfiguration();

      configType = XML_CONFIG;
   }

   protected void configure(PDOConfiguration config_pdo)
   {
      config = config_pdo;
      configType = XML_CONFIG;
   }

   @Override
   public void prepare(String archiveName, String entryName) throws JLoaderException
   {
      _archiveName = archiveName;
      this.entryName = entryName;

      createStopwatches();

      totalSW.start();

      // With database configuration the PDOConfiguration is replaced on every prepare, so nothing
      // set on the previous entry's configuration carries over.
      if (configType == DB_CONFIG)
      {
         config = new PDOConfiguration();
      }

      // The handler chain is null only before the first entry of an archive, or after complete has
      // cleared it. This block therefore sets up each archive once, while the entry steps below
      // run for every entry.
      if (_dataHandler == null)
      {
         configureCounterGroupDictionary(archiveName);

         configureDataModelFactory();

         configureDataHandler();

         configureElementManager();

         configureDNMapper();

         // The configure steps run in this order because later steps use the objects built by
         // earlier ones. startArchive comes last because it needs both the model factory and the
         // finished handler chain.
         configureTimeZoneOffset(); //Must be called after data handler chain established

         configureElementList();

         configureFileDecode();

         IArchive archive = _modelFactory.createArchive(archiveName);
         _dataHandler.startArchive(archive);
      }
      IArchiveEntry entry = _modelFactory.createEntry(entryName);
      setEntryAttributes(entry);
      _dataHandler.startEntry(entry);

      totalSW.pause();
   }

   /**
    * Copies every processor-configuration attribute onto the entry. The from_tz and to_tz values
    * are also passed to the time-zone offset after replaceDirectorySeparator, but only if
    * configureTimeZoneOffset created one during prepare. Otherwise they are only copied onto the
    * entry.
    */
   private void setEntryAttributes(IArchiveEntry entry)
   {
      for (Iterator attrItr = processorConfiguration.getAttributeMap().entrySet().iterator(); attrItr.hasNext();)
      {
         Map.Entry attrData = (Map.Entry)attrItr.next();
         String    key      = (String)attrData.getKey();
         String    value    = (String)attrData.getValue();

         entry.addAttribute(key, value);

         if (_timeZoneOffset != null)
         {
            if (key.equals("from_tz"))
            {
               _timeZoneOffset.setFromTZ(replaceDirectorySeparator(value));
            }
            else if (key.equals("to_tz"))
            {
               _timeZoneOffset.setToTZ(replaceDirectorySeparator(value));
            }

         }
      }
   }

   @Override
   public void process(Reader reader) throws JLoaderException
   {
      totalSW.start();

      logger.info("process()"
          + " entry " + entryName);

      try
      {
         NoCloseBufferedReader noCloseReader = new NoCloseBufferedReader(reader);

         XMLController xmlController = new XMLController(this);
         xmlController.parse(noCloseReader);

      }
      catch (IOException ioe)
      {
         logger.error("PDOProcessor.process() ioException while reading input stream ", ioe);
         throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", ioe);
      }
      catch(SAXException e)
      {
         logger.error("XML (SAX) error: " + e.getMessage());

         e.printStackTrace();
         Throwable t = e.getCause();
         if (t != null)
         {
            t.printStackTrace();
         }

         throw new JLoaderException("XML parser error " + e.getMessage(), e);
      }

      totalSW.pause();
   }

   /**
    * The DN rewriter is closed and its error count is added before the archive ends. That way, the
    * status registered in the finally block includes rewriter errors. For example, 2 rewriter
    * errors give FILE_LOAD_F with a count of 2, while 0 errors give FILE_LOAD_S.
    */
   @Override
   public int complete() throws JLoaderException
   {
      try
      {
         if (_dnRewriter != null)
         {
            _dnRewriter.close();
            incrementTotalErrorCount(_dnRewriter.getErrorCount());
         }

         _dataHandler.endArchive();

         logger.info("finalizing - calling post procs for tables with data");

         _dataHandler.complete();
         // Clearing the handler makes the next prepare build a fresh chain and start a new
         // archive, which is what lets this reusable processor take another archive.
         _dataHandler = null;
      }
      finally
      {
         // Runs even when ending the archive or completing the handler throws, so a failed load is
         // still recorded with the error count reached so far.
         registerFileLoadEvent(_archiveName, _archiveName + ".log",
                               getFileDN(), getTotalErrorCount() == 0 ? "FILE_LOAD_S" : "FILE_LOAD_F",
                               getFileTstamp(), getTotalErrorCount());
      }

      logStopwatches();
      if (_timers != null)
      {
         logger.info(_timers.toString());
      }
      return getTotalErrorCount();
   }

   @Override
   public String toString()
   {
      return "PDOProcessor: " + processorConfiguration.getName();
   }

   /**
    * A new set of stopwatches is created on every prepare. The timings that complete logs
    * therefore cover only the last prepared entry.
    */
   private void createStopwatches()
   {
      totalSW = new Stopwatch("TOTAL " + baseEntryName);
      processSW = new Stopwatch("PROCESS_LINE " + baseEntryName);
      batchInsertSW = new Stopwatch("BATCHED_INSERT " + baseEntryName);
      postLoadSW = new Stopwatch("AE_POSTLOAD_PROCEDURE " + baseEntryName);
      fileLoadSW = new Stopwatch("AE_POSTFILELOAD_PROCEDURE " + baseEntryName);
   }

   private void logStopwatches()
   {
      // The stopwatches are logged only if totalSW has recorded at least one sample.
      if (totalSW.getSamples() > 0)
      {
         totalSW.log(logger);
         processSW.log(logger);
         batchInsertSW.log(logger);
         postLoadSW.log(logger);
         fileLoadSW.log(logger);
      }
   }

   @Override
   public boolean reusable()
   {
      return true;
   }

   @Override
   public int endCurrentEntry() throws JLoaderException
   {
      // totalSW runs while the entry is ended and is paused before returning.
      totalSW.start();

      logger.info("Completing processing of entry " + entryName);

      _dataHandler.endEntry();

      totalSW.pause();
      return 0;
   }
}
