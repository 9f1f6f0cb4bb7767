/*
 * Runs incoming bulk counter group data through a RemediationBulkProcessor and forwards each
 * resulting packet to one output handler, which must accept bulk data. The configuration goes
 * straight to the processor. The environment is passed on to the output handler both when that
 * handler is set and whenever the environment changes, so either setter may run first. complete
 * and setDebugWriter do nothing; all output work happens inside bulkCounterGroupData.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataPacket;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemediationDataHandler extends BaseDataHandler
{
    private static Logger _logger = Logger.getLogger(RemediationDataHandler.class);
    /**
     * Does the remediation itself; configure hands it the whole handler configuration and keeps no
     * settings here.
     */
    private RemediationBulkProcessor _processor = new RemediationBulkProcessor();
    private IDataHandler _outputDataHandler;
    
    public RemediationDataHandler()
    {
        super();
    }
    
    public void complete() throws JLoaderException
    {
        //We don't need to do anything here!
        return;
    }
    
    public void configure(DataHandlerConfiguration configuration) throws JLoaderException
    {
        _processor.configure(configuration);
    }
    
    public void setDebugWriter(Writer debugWriter)
    {
        //Nothing to do!
        return;
    }
    
    /**
     * The output handler must accept bulk data because bulkCounterGroupData passes it whole maps.
     * The environment current at this moment is passed on at once.
     */
    public void setOutputHandler(IDataHandler dataHandler) throws JLoaderException
    {
        _outputDataHandler = dataHandler;
        if (!_outputDataHandler.requiresBulkData())
        {
            throw new JLoaderConfigException("RemediationDataHandler must have an output data handler capable of bulk processing");
        }

        _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
    }
    
    public void setDataHandlerEnv(IDataHandlerEnv env)
    {
        super.setDataHandlerEnv(env);
        if (_outputDataHandler != null)
        {
            _outputDataHandler.setDataHandlerEnv(env);
        }
    }
    
    /**
     * Holds exactly one entry, which is null until setOutputHandler has run.
     */
    public List getOutputDataHandlers()
    {
        List list = new ArrayList();
        list.add(_outputDataHandler);
        return list;
    }
    
    public boolean requiresBulkData()
    {
        return true;
    }
    
    public void bulkCounterGroupData (Map counterGroupDataMap, List counterGroupPkgList) 
        throws JLoaderException
    {
        // The processor turns the incoming map and package list into a list of ICounterDataPacket,
        // using the counter group dictionary from the environment. Each packet goes to the output
        // handler as its own bulk call followed by complete(), so the output handler completes
        // once per packet rather than once per batch.
        List counterDataPktList = _processor.process(getDataHandlerEnv().getCounterGroupDictionary(), 
            counterGroupDataMap, counterGroupPkgList);
        for (Iterator iter = counterDataPktList.iterator(); iter.hasNext() ;)
        {
            ICounterDataPacket pkg = (ICounterDataPacket)iter.next();
            _outputDataHandler.bulkCounterGroupData(pkg.getCounterGroupDataMap(), pkg.getCounterGroupList());
            _outputDataHandler.complete();
        }
    }
}
