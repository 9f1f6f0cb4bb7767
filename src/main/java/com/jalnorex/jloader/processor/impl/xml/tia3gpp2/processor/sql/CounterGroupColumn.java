/*
 * Holds one mapping from a counter name to a table column, with the column's declared database
 * type and scale, its accumulator and reset-test flags and its array index. It also derives a
 * java.sql.Types code from the type name.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.sql.Types;

/**
 * Maps a counter group's counter name to the corresponding column in a table
 **/
public class CounterGroupColumn
{
  private String _columnName;
  private String _counterName;
  private String _dataType;
  private int _dataScale;
  private boolean _accumulator;
  private boolean _resetTest;
  /**
   * Position within a counter data array; CounterGroupMappingDAO sets it to -1 when the view row
   * has no index.
   */
  private int _arrayIndex;

  public CounterGroupColumn(String columnName, String counterName, String dataType, int dataScale, boolean accumulator, boolean resetTest, int arrayIndex)
  {
    _columnName = columnName;
    _counterName = counterName;
    _dataType = dataType;
    _dataScale = dataScale;
    _accumulator = accumulator;
    _resetTest = resetTest;
    _arrayIndex = arrayIndex;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String getCounterName()
  {
    return _counterName;
  }

  public int getDataScale()
  {
    return _dataScale;
  }

  public String getDataType()
  {
    return _dataType;
  }

  public int getArrayIndex()
  {
    return _arrayIndex;
  }

  public int getSqlDataType()
  {
    // Type names are matched exactly and case-sensitively; any other name, such as "number",
    // yields Types.OTHER.
    int sqlType = Types.OTHER;
    if (_dataType.equals("VARCHAR2"))
    {
      sqlType = Types.VARCHAR;
    }
    else if (_dataType.equals("NUMBER"))
    {
      // The scale chooses between integer and floating point: NUMBER with scale 0 gives INTEGER,
      // and NUMBER with scale 2 gives FLOAT.
      if (_dataScale == 0)
      {
        sqlType = Types.INTEGER;
      }
      else
      {
        sqlType = Types.FLOAT;
      }
    }
    else if (_dataType.equals("DATE"))
    {
      sqlType = Types.TIMESTAMP;
    }
    else if (_dataType.equals("FLOAT"))
    {
      sqlType = Types.FLOAT;
    }
    return sqlType;
  }

  public boolean isAccumulator()
  {
    return _accumulator;
  }

  public boolean isResetTest()
  {
    return _resetTest;
  }
}
