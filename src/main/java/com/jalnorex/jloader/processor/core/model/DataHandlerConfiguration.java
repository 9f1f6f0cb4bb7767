package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class describing settings that specify how a DataHandler instance is to
 * be configured.
 *
 */
public class DataHandlerConfiguration
{
    private List _childConfigurations = new ArrayList();
    private String _className;
    private Properties _properties = new Properties();
    private ProcessorConfiguration _processorConfig;
    private DataHandlerConfiguration _parentDataHandlerConfig;

    /**
     * Default constructor.
     */
    public DataHandlerConfiguration()
    {
    }

    /**
     * Constructor to support chaining of DataHandler configurations so they
     * can share a common root configuration.
     *
     * @param parentConfiguration  Parent handler that this will chain off from
     */
    public DataHandlerConfiguration(DataHandlerConfiguration parentConfiguration)
    {
        // The parent is used only to look up the attribute map, and properties are not inherited
        // from it.
        _parentDataHandlerConfig = parentConfiguration;
    }

    /**
     * Use of this directly applies to root instances of DataHandlerConfiguration.
     * It is a pointer to the processor configuration that spawned the object.
     *
     * @param config  ProcessorConfiguration object that spawned this
     */
    public void setProcessorConfig(ProcessorConfiguration config)
    {
        // This has no effect on chained configurations, because getAttributeMap asks the parent
        // first.
        _processorConfig = config;
    }

    /**
     * Set the name of the handler class that this configuration represents.
     *
     * @param className  Name of handler class
     */
    public void setClassName(String className)
    {
        _className = className;
    }

    /**
     * Get the name of the handler class that this configuration represents.
     *
     * @return Name of handler class
     */
    public String getClassName()
    {
        return _className;
    }

    /**
     * Add configuration to this one.  This may be a configuration for a
     * DataHandler that this one owns.  Note that order is important here as
     * the configurations are to be stored and retrieved in the order they are passed.  This determines the order in which data will be passed to handlers.
     *
     * @param config  Configuration to add.
     */
    public void addChildConfig(DataHandlerConfiguration config)
    {
        // Kept in the order added, and no check is made for duplicates or null.
        _childConfigurations.add(config);
    }

    /**
     * Get an iterator over the child/owned configurations.
     *
     * @return An iterator over the child configurations
     */
    public Iterator getChildConfigIterator()
    {
        return _childConfigurations.iterator();
    }

    /**
     * Get the value associated to a property key in this configuration.
     *
     * @param key  Key for property
     * @return The value for the property requested or null if not found
     */
    public String getProperty(String key)
    {
        // Only this configuration's own properties are searched, with no fallback to the parent.
        return _properties.getProperty(key);
    }

    public void setProperty(String key, String value)
    {
        _properties.setProperty(key, value);
    }

    /**
     * Retrieves the attribute map from the root DataHandlerConfiguration's
     * associated ProcessorConfiguration or null if not found.
     *
     * @return Attribute map as populated from the owning ProcessorConfiguration
     */
    public Map getAttributeMap()
    {
        // Goes up to the root of the chain, so a child's own processor config is ignored whenever
        // it has a parent.
        if (_parentDataHandlerConfig != null) {
            return _parentDataHandlerConfig.getAttributeMap();
        } else if (_processorConfig != null) {
            return _processorConfig.getAttributeMap();
        }

        // The result is null when the chain has no processor config, or when no match has set the
        // map yet.
        return null;
    }

}
