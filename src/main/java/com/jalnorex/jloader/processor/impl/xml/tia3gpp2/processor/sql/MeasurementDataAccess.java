/*
 * Binds the counter value at a fixed position in the counter record to one column, leaving type
 * conversion and null handling to setColumnValue.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 A Data access class for managing counter values
 */
public class MeasurementDataAccess extends SqlCounterDataAccess
{
  /**
   * Package visible so the array subclass can read the same counter position.
   */
  int _counterIndex;

  public MeasurementDataAccess(int colIndex, int colType, int counterIndex)
  {
    super(colIndex, colType);
    _counterIndex = counterIndex;
  }

  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException
  {
    return super.setColumnValue(stmt, counterData.getValue(_counterIndex));
  }

}
