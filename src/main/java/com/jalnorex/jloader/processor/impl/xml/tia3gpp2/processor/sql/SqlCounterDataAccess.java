/*
 * Base for column binders: holds the parameter index and java.sql.Types code of one column and
 * converts a value to the setter that type needs. Subclasses pick the value from a counter record
 * and call setColumnValue, whose boolean reports whether a real value was bound. The counter name
 * appears only in messages and is set separately after construction.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 Base class for accessing counter values from a PreparedStatement
 */
public abstract class SqlCounterDataAccess implements ICounterDataAccess{

  /**
   * Parameter index in the statement, which JDBC counts from 1.
   */
  private int _columnIndex;
  /**
   * A java.sql.Types code; it selects the conversion in setColumnValue and is also the type passed
   * to setNull.
   */
  private int _columnType;
  private String _counterName;

  private static Logger _logger = Logger.getLogger(SqlCounterDataAccess.class);

  public SqlCounterDataAccess(int colIndex, int colType)
  {
    _columnIndex = colIndex;
    _columnType = colType;
  }

  /**
   * Returns true when a value was bound and false when SQL null was bound instead; unparseable
   * numeric strings also give null and false, while an array value, an unsupported column type or
   * a driver error throws JLoaderException.
   */
  public boolean setColumnValue(PreparedStatement stmt, Object value) throws JLoaderException
  {
    boolean valid = true;

    try
    {
      if (value == null)
      {
        stmt.setNull(_columnIndex, _columnType);
        valid = false;
      }
      else if (value instanceof ICounterDataArray)
      {
        // A whole multi-value counter cannot fill one column; the column mapping must name an
        // array element, as MeasurementArrayDataAccess does.
        throw new JLoaderException("Error in colmap meta-data. Use a non-null array_index to access multi-value measurements: "
          + getCounterName() + "=" + value.toString());
      }
      else
      {
        switch (_columnType)
        {
          // Strings, Longs and Doubles are bound with setLong, so values beyond int range pass
          // through; a Double is truncated toward zero, e.g. 7.9 binds 7 and -7.9 binds -7.
          case Types.INTEGER:
            try
            {
              if (value instanceof String)
              {
                String str = (String) value;
                // An empty string means no reading and binds null without raising an exception.
                if (str.length() > 0)
                  stmt.setLong(_columnIndex, Long.parseLong(str));
                else
                {
                  stmt.setNull(_columnIndex, _columnType);
                  valid = false;
                }
              }
              else if (value instanceof Integer)
              {
                stmt.setInt(_columnIndex, ((Integer) value).intValue());
              }
              else if (value instanceof Long)
              {
                stmt.setLong(_columnIndex, ((Long) value).longValue());
              }
              else if (value instanceof Double)
              {
                stmt.setLong(_columnIndex, ((Double) value).longValue());
              }
              else
              {
                // Any other class, such as Float or Timestamp, binds null rather than failing.
                stmt.setNull(_columnIndex, _columnType);
                valid = false;
              }
            }
            catch (NumberFormatException e)
            {
              // Example: the string 1.5 fails Long.parseLong, so a warning is logged and the
              // column is set to null instead of stopping the row.
              _logger.warn("Unable to convert " + getCounterName() + "=" + value 
                            + " to Integer; setting to null");
              stmt.setNull(_columnIndex, _columnType);
              valid = false;
            }
            break;

          // Mirrors the INTEGER branch: strings go through Double.parseDouble and Integer or Long
          // values are widened to double, where Long values above 2^53 can lose precision.
          case Types.FLOAT:
            try
            {
              if (value instanceof String)
              {
                String str = (String) (value);
                if (str.length() > 0)
                  stmt.setDouble(_columnIndex, Double.parseDouble(str));
                else
                {
                  stmt.setNull(_columnIndex, _columnType);
                  valid = false;
                }
              }
              else if (value instanceof Double)
              {
                stmt.setDouble(_columnIndex, ((Double) value).doubleValue());
              }
              else if (value instanceof Integer)
              {
                stmt.setDouble(_columnIndex, ((Integer) value).intValue());
              }
              else if (value instanceof Long)
              {
                stmt.setDouble(_columnIndex, ((Long) value).longValue());
              }
              else
              {
                stmt.setNull(_columnIndex, _columnType);
                valid = false;
              }
            }
            catch (NumberFormatException e)
            {
              _logger.warn("Unable to convert " + getCounterName() + "=" + value 
                            + " to Float; setting to null");
              stmt.setNull(_columnIndex, _columnType);
              valid = false;
            }
            break;

          // VARCHAR and TIMESTAMP values are cast without conversion, so a value of another class
          // throws ClassCastException, which is not wrapped in JLoaderException.
          case Types.VARCHAR:
            stmt.setString(_columnIndex, (String) value);
            break;

          case Types.TIMESTAMP:
            stmt.setTimestamp(_columnIndex, (Timestamp) value);
            break;

          case Types.OTHER:
            throw new JLoaderException("Unsupported SQL Type (OTHER). Check for correct JDBC driver");

          default:
            throw new JLoaderException("unsupported column type: " + _columnType + " for " + getCounterName());
        }
      }
    }
    catch (SQLException e)
    {
      // Driver errors from any setter are wrapped with the counter name and the value.
      throw new JLoaderException("SQL error setting " 
          + getCounterName() + "=" + value + ". Reason=" + e.getMessage(), e);
    }

    return valid;
  }

  public void setCounterName(String counterName)
  {
    _counterName = counterName;
  }

  public String getCounterName()
  {
    return _counterName;
  }

  /**
   * Default is non-key; FullkeyDataAccess and TstampDataAccess override this.
   */
  public boolean isKey()
  {
    return false;
  }
}
