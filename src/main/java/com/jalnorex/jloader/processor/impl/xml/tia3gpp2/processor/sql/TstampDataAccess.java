/*
 * Binds a named record attribute as a timestamp, parsing string values with the supplied
 * DateFormat and taking Date objects directly. Whether the column counts as a key is fixed at
 * construction.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 A Data access class for managing timestamp attributes
 */
public class TstampDataAccess extends AttributeDataAccess
{
  private DateFormat _dateFormat;
  private boolean _isKey = false;

  public TstampDataAccess(int colIndex, int colType, String attributeName, DateFormat dateFormat, boolean isKey)
  {
    super(colIndex, colType, attributeName);
    _dateFormat = dateFormat;
    _isKey = isKey;
  }

  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException
  {
    Object value = counterData.getAttribute(getAttributeName());

    // A missing attribute binds null and returns false.
    if (value == null)
    {
      return super.setColumnValue(stmt, null);
    }
    else
    {
      // convert from String to Date
      if (value instanceof String)
      {
        try
        {
          value = _dateFormat.parse((String) value);
        }
        catch (ParseException e)
        {
          // On a parse failure the column is first set to null, then the load stops with the
          // offending text and the expected format.
          super.setColumnValue(stmt, null);
          throw new JLoaderException("Date format mismatch! '"
            + value + "', expecting: " + _dateFormat.toString(), e);
        }
      }

      // save as a Timestamp column value
      if (!(value instanceof Date))
        throw new JLoaderException("Unexpected object type for tstamp field. Class= " + value.getClass().getName());

      // Any java.util.Date, java.sql subclasses included, becomes a new Timestamp with the same
      // milliseconds; other classes have already thrown above.
      Date date = (Date) value;
      return super.setColumnValue(stmt, new Timestamp(date.getTime()));
    }
  }

  public boolean isKey()
  {
    return _isKey;
  }
}
