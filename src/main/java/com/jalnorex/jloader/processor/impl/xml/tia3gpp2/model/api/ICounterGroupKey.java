package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * Counter group key interface.
 */
public interface ICounterGroupKey
{
}
