/*
 * Names an archive and exposes its attribute values through AttributeValues.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

public interface IArchive extends AttributeValues
{
	public String getArchiveName( );
}
