/*
 * Adapter for an md element. Its constructor creates a root element and starts it on the data
 * handler, and close ends it. Text of nedn, nesw and neun children sets the element's
 * distinguished name or attributes. Each mi child gets a new MeasurementInfoAdapter. Before that,
 * the root element takes the file header's sn name from the environment if no nedn name was set.
 * extractDN parses comma-separated key=value text into a chain of DistinguishedName nodes.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistinguishedName;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class MeasurementDataAdapter extends XMLBaseAdapter
{
	static public final String ADAPTER_NAME = "md"; 
	static public final String SEP = ",";
	
	IElement _element;
	
	public MeasurementDataAdapter(IDataHandlerEnv env) throws JLoaderException
	{
		super(env);
		_element = env.getModelFactory().createRootElement();
		env.getDataHandler().startRootElement(_element);
	}
	
	public String getName()
	{
		return ADAPTER_NAME;
	}
	
	public Adapter create(String elementName, Attributes attributes) throws Exception
	{
		Adapter nextAdapter = this;
		
		if( elementName.equals(MeasurementInfoAdapter.ADAPTER_NAME) )
		{
			// Only an element still without a name takes the fallback, so a nedn name, or the name
			// given at the first mi, is kept.
			if( _element != null )
			{
				if( _element.getDistinguishedName() == null )
				{
					_element.setDistinguishedName(_dataHandlerEnv.getFileHeaderSN());
				}
			}

			nextAdapter = new MeasurementInfoAdapter(_dataHandlerEnv);
		}
		
		return nextAdapter;
	}
	
	public void text(String elementName, String elementText) throws Exception
	{
		if( elementName.equals("nedn") )
		{
			IDistinguishedName dn = extractDN(elementText,null);
			// Text with no key=value pair returns the passed-in dn, here null, so any earlier name
			// stays.
			if( dn != null )
			{
				_element.setDistinguishedName(dn);
			}
		}
		else if( elementName.equals("nesw") )
		{
			_element.addAttribute("nesw", elementText);
		}
		else if( elementName.equals("neun") )
		{
			_element.addAttribute("neun", elementText);
		}
	}
	
	public static IDistinguishedName extractDN(String distinguishedNameString, IDistinguishedName distinguishedName)
	{
		IDistinguishedName dn = distinguishedName;
		
		// The delimiters come back as tokens, which lets the loop tell keys from values. "a=1,b=2"
		// yields a, =, 1, ",", b, =, 2, giving a node for a=1 and then one for b=2 that takes the
		// a=1 node as its third argument.
		StringTokenizer tok = new StringTokenizer(distinguishedNameString,",=",true);
		
		String key = null;
		while( tok.hasMoreElements() )
		{
			String current = tok.nextToken();
			
			if( current.equals(",") )
			{
				// A comma drops a key that has no value yet, so "a,b=2" yields only the node b=2.
				key = null;
				continue;
			}

			if( current.equals("=") )
			{
				continue;
			}
			
			if( key == null )
			{
				key = current;
				continue;
			}
			
			if( key.length() > 0 && current != null && current.length() > 0 )
			{
				dn = new DistinguishedName(key,current,dn);
			}

			key = null;
		}
		
		return dn;
	}

	public void close() throws Exception
	{
		_dataHandlerEnv.getDataHandler().endRootElement();
	}
}
