/*
 * Holds the attribute values of one element, inherited from AttributeValuesMap, together with the
 * archive entry it was created under and an optional distinguished name. The archive entry is
 * fixed at construction and returned by getParent as the enclosing scope, while the distinguished
 * name is attached afterwards.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

/**
 * represents an element, scoped within an archive entry
 */
public class Element extends AttributeValuesMap 
	implements IElement {

	/**
	 * Fixed scope label that getScopeName returns for every Element.
	 */
	public static final String SCOPE_NAME = "Element";
	
	private IArchiveEntry _archiveEntry;
	private String _elementName;
	private IDistinguishedName _distinguishedName;
	
	
	public Element(IArchiveEntry entry, String elementName) {
		_archiveEntry = entry;
		_elementName = elementName;
		
	}

	public String getElementName() {
		return _elementName;
	}

	public IArchiveEntry getArchiveEntry() {
		return _archiveEntry;
	}

	public String getScopeName() {
		return SCOPE_NAME;
	}

	/**
	 * Every element is scoped within an archive entry
	 */
	public AttributeValues getParent() {
		return _archiveEntry;
	}

	/**
	 * The constructor does not set the distinguished name, so getDistinguishedName returns null
	 * until this is called.
	 */
	public void setDistinguishedName(IDistinguishedName name) {
		_distinguishedName = name;
	}
	
	public IDistinguishedName getDistinguishedName() {
		return _distinguishedName;
	}
	

}
