/*
 * Contract for objects that bind one value from a counter record to a prepared statement parameter
 * and report whether that column is a key.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 * Interface to counter data and meta-data and SQL field updates
 */
public interface ICounterDataAccess {

  /**
   * In the SqlCounterDataAccess subclasses, false means SQL null was bound instead of a value.
   */
  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException;

  public void setCounterName(String counterName);

  public String getCounterName();

  public boolean isKey();
}
