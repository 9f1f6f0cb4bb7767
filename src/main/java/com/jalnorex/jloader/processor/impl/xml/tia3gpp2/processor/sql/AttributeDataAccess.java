package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;

/**
 * Provides access to attributes of a CounterData object to be placed in PreparedStatement column values.
 */
public class AttributeDataAccess extends SqlCounterDataAccess
{
  private String _attributeName;

  public AttributeDataAccess(int index, int type, String attributeName)
  {
    super(index, type);
    _attributeName = attributeName;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  /**
   * Set the value of this column from the given CounterData
   * @param stmt
   * @param cntrData
   * @return
   * @throws JLoaderException
   */
  public boolean setValue(PreparedStatement stmt, ICounterData cntrData) throws JLoaderException
  {
    // A missing attribute is passed on as the value the base class receives for it, which may be
    // null.
    String attrVal = cntrData.getAttribute(_attributeName);
    return super.setColumnValue(stmt, attrVal);
  }
}
