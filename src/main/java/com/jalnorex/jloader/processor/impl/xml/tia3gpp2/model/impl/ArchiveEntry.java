/*
 * Represents one entry inside an archive and holds the entry name and its own attributes. Its
 * parent scope is the archive, so a name missing here is looked up in the archive's values.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;

public class ArchiveEntry extends AttributeValuesMap implements IArchiveEntry {
	public static final String SCOPE_NAME = "ArchiveEntry";
	private String _entryName;

	private IArchive _archive;

	public ArchiveEntry(IArchive archive, String file) {
		_archive = archive;
		_entryName = file;
	}

        @Override
	public String getEntryName() {
		return _entryName;
	}

        @Override
	public IArchive getArchive() {
		return _archive;
	}

        @Override
	public String getScopeName() {
		return SCOPE_NAME;
	}

        @Override
	public AttributeValues getParent() {
		// Links the scope chain to the archive, so entry lookups fall back to archive attributes;
		// a null archive ends the search here.
		return _archive;
	}
}
