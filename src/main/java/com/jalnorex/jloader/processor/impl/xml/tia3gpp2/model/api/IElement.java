/*
 * A named element linked to an archive entry, which carries a settable distinguished name and
 * attribute values; IModelFactory creates these as root elements.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.AttributeValues;

public interface IElement extends AttributeValues
{
	public String getElementName( );
	public IArchiveEntry getArchiveEntry( );
	public void setDistinguishedName( IDistinguishedName DN );
	public IDistinguishedName getDistinguishedName( );
}
