/*
 * Binds the same session identifier into its column for every row. The identifier is fetched once,
 * in the constructor, from DBMS_SESSION.UNIQUE_SESSION_ID on the given connection, so it reflects
 * that connection's session; a failure there makes construction throw JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 A Data access class for managing column attributes
 */
public class SessionIdDataAccess extends AttributeDataAccess
{

  /**
   * Set only by getSessionId and never reread, even if rows are later bound through another
   * connection.
   */
  String _sessionId; // session is unique to a connection

  public SessionIdDataAccess(Connection connection, int colIndex, int colType, String attributeName) throws JLoaderException
  {
    super(colIndex, colType, attributeName);

    getSessionId(connection);
  }

  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException
  {
    // counterData is ignored; if the database returned null, every row gets SQL null and false.
    return super.setColumnValue(stmt, _sessionId);
  }

  // ----------------------------------------------
  // get Oracle session ID
  // ----------------------------------------------
  private void getSessionId(Connection conn) throws JLoaderException
  {
    String sql = "{ ? = call DBMS_SESSION.UNIQUE_SESSION_ID }";

    CallableStatement stmt = null;
    try
    {
      stmt = conn.prepareCall(sql);
      // The function result is the first placeholder, registered as VARCHAR so getString can read
      // it after execute.
      stmt.registerOutParameter(1, Types.VARCHAR);
      stmt.execute();
      _sessionId = stmt.getString(1);
    }
    catch (SQLException e)
    {
      throw new JLoaderException("Error calling " + sql + ": " + e.getMessage(), e);
    }
    finally
    {
      WmSqlUtil.close(stmt);
    }
  }
}
