/*
 * A record for one element list entry: name, release, type, system, element id and technology,
 * each with a getter and a setter. IElementList.getElement returns one of these.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

public interface IElementListEntry
{
	public String getElementName( );
	public String getRelease( );
	public String getType( );
	public String getSystem( );
	public String getElementId( );
	public String getTechnology( );

	public void setElementName( String elementName );
	public void setRelease( String release );
	public void setType( String type );
	public void setSystem( String system );
	public void setElementId( String elementId );
	public void setTechnology( String technology );
}
