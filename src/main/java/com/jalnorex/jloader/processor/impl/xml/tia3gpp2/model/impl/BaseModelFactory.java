/*
 * Builds the model objects in parent-to-child order: archive, entry, root element, counter group,
 * counter data. Each object is created with the factory's current parent, then becomes the new
 * current object while the deeper ones are cleared. Calls must follow this order; for example,
 * createEntry before any createArchive yields an entry whose archive is null. Configuration only
 * decides whether counter groups ignore case.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;

public class BaseModelFactory implements IModelFactory {
	protected IArchive _currentArchive;
	protected IArchiveEntry _currentEntry;
	protected IElement _currentElement;
	protected ICounterGroup _currentCounterGroup;
	protected ICounterData _currentCounterData;
        protected boolean _ignoreCase;

	public IArchive createArchive(String archiveName) {
		_currentArchive = new Archive(archiveName);
		_currentEntry = null;
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		return _currentArchive;
	}

	public ICounterData createCounterData() {
		// Uses the current counter group, which createCounterGroup sets and createArchive,
		// createEntry and createRootElement clear.
		_currentCounterData = new CounterData(_currentCounterGroup);
		return _currentCounterData;
	}

	public ICounterDataArray createCounterDataArray() {
		// Unlike the other create methods, this one takes no parent and leaves the current fields
		// unchanged.
		return new CounterDataArray();
	}
	
	public ICounterGroup createCounterGroup() {
		_currentCounterGroup = new CounterGroup(_currentElement);
                // Only a true flag is passed to the new group; otherwise the group keeps
                // CounterGroup's own default.
                if (_ignoreCase) {
                    _currentCounterGroup.setIgnoreCase(_ignoreCase);
                }
		_currentCounterData = null;
		return _currentCounterGroup;
	}

	public void initCounterGroup() throws JLoaderException {
		// do nothing
	}
	public IArchiveEntry createEntry(String currentEntry) {
		_currentEntry = new ArchiveEntry(_currentArchive, currentEntry);
		_currentElement = null;
		_currentCounterGroup = null;
		_currentCounterData = null;
		return _currentEntry;
	}

	public IElement createRootElement() {
		_currentElement = new Element(_currentEntry, "");
		_currentCounterGroup = null;
		_currentCounterData = null;
		return _currentElement;
	}
        
	public void configure(ProcessorConfiguration processorConfiguration) throws JLoaderException {
            configureCaseHandling(processorConfiguration);
	}
        
        /**
         * Only an ignore-case value of Y, in either letter case, turns the flag on. A missing,
         * empty or other value leaves the current setting, and nothing here turns it back off.
         */
        private void configureCaseHandling(ProcessorConfiguration processorConfiguration) {
            String ignoreCaseStr = processorConfiguration.getProperty("ignore-case");
            if ((ignoreCaseStr != null) && ignoreCaseStr.length() > 0) {
                if ("Y".equalsIgnoreCase(ignoreCaseStr)) {
                    _ignoreCase = true;
                }
            }
        }
}
