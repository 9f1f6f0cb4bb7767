/*
 * Top of the attribute scope chain. It holds an archive's name and its own attributes, and its
 * parent is null, so inherited attribute lookups end here.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;

public class Archive extends AttributeValuesMap implements IArchive {
	public static final String SCOPE_NAME = "Archive";

	private String _archiveName;
	
	public Archive(String archiveName) {
		_archiveName = archiveName;
	}

        @Override
	public String getArchiveName() {
		return _archiveName;
	}

        @Override
	public String getScopeName() {
		return SCOPE_NAME;
	}

        @Override
	public AttributeValues getParent() {
		// A null parent ends the search in AttributeValuesMap.getAttribute.
		return null;
	}
}
