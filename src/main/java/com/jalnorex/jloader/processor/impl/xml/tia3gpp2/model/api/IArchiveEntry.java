/*
 * Names one entry within an archive and links back to the IArchive that holds it.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

public interface IArchiveEntry extends AttributeValues
{
	public String getEntryName( );
	public IArchive getArchive( );
}
