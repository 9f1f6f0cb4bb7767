/*
 * Root adapter of the parse stack: it keeps the environment shared by all adapters, starts a new
 * specialised adapter for `md` and `mfh`, and returns itself for any other element.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import org.xml.sax.Attributes;

public class XMLBaseAdapter extends BaseAdapter {
	
	public static final String ADAPTER_NAME = "everything"; 
	/**
	 * Subclasses reach the data handler, model factory and dictionary through this environment.
	 */
	protected IDataHandlerEnv _dataHandlerEnv; 

	public XMLBaseAdapter(IDataHandlerEnv dataHandlerEnv) {
		_dataHandlerEnv = dataHandlerEnv;
	}

	public String getName() {
		return ADAPTER_NAME;
	}

	public Adapter create(String qName, Attributes attributes) throws Exception {
		Adapter a = this;
		if (qName.equals("md")) {
			a = new MeasurementDataAdapter(_dataHandlerEnv);
		}
		else if (qName.equals("mfh")) {
			a = new MeasurementFileHeaderAdapter(_dataHandlerEnv);
		}
		return a;
	}
	
	public void setAttributes(Attributes attributes) {
	}

	public IDataHandlerEnv getDataHandlerEnv() {
		return _dataHandlerEnv; 
	}
}
