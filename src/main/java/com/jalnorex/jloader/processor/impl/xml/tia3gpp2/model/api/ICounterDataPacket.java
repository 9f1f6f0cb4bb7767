package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A packet of counter groups and their data.
 */
public interface ICounterDataPacket
{
	/**
	 * Returns a list of ICounterGroup.
	 */
	public List getCounterGroupList( );

	/**
	 * Returns a map of ICounterGroup to List<ICounterData>.
	 */
	public Map getCounterGroupDataMap( );

	/**
	 * Returns the root element name.
	 */
	public String getRootElementName( );

	/**
	 * Returns the timestamp of the data.
	 */
	public Date getTstamp( );


}
