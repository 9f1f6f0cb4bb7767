/*
 * Binds one element of a multi-value counter, chosen by position, to a column, falling back to SQL
 * null when the counter is absent, is not an array, or is too short.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.sql.PreparedStatement;

/**
 A Data access class for managing counter values
 */
public class MeasurementArrayDataAccess extends MeasurementDataAccess
{

  /**
   * Position within the array held at _counterIndex, counted from zero.
   */
  private int _arrayIndex;

  public MeasurementArrayDataAccess(int colIndex, int colType, int counterIndex, int arrayIndex)
  {
    super(colIndex, colType, counterIndex);
    _arrayIndex = arrayIndex;
  }


  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException
  {
    Object value = counterData.getValue(_counterIndex);

    if (value == null)
      return super.setColumnValue(stmt, null);

    else if (value instanceof ICounterDataArray)
    {
      ICounterDataArray dataArray = (ICounterDataArray) value;

      // an index beyond the array end gives a null value
      Object arrayValue = null;
      // Example: with an array of size 3, index 2 reads the last element and index 3 binds null,
      // so setValue then returns false.
      if (_arrayIndex < dataArray.size())
        arrayValue = dataArray.get(_arrayIndex);

      return super.setColumnValue(stmt, arrayValue);
    }
    else
    {
      // A scalar value where an array element was configured is not bound; the column gets null.
      return super.setColumnValue(stmt, null);
    }
  }
}
