/*
 * Finds the version name for a counter group in the jloader_pdo_record_type table. First it takes
 * the largest version_name among rows whose record_type matches the group name, ignoring case. If
 * there is no match, it falls back to the largest version_name in the whole table, and it throws
 * if that is empty too. A shared connection is borrowed from DBConnectionFactory for both lookups
 * and is released afterwards. addVendorAttributes adds nothing.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class BasicVersionNameDetector implements IVersionNameDetector
{
   private static final Logger _logger = Logger.getLogger(CounterGroupDictionary.class);

   public BasicVersionNameDetector()
   {
   }

   public String getVersionName(final ICounterGroup counterGroup) throws JLoaderException
   {
      String versionName = null;

      Connection conn = null;
      try
      {
         conn = DBConnectionFactory.getInstance().getSharedConnection();
         versionName = getVersionName(conn, counterGroup);
      }
      finally
      {
         // Runs in finally, so the shared connection is handed back even when a query throws.
         DBConnectionFactory.getInstance().releaseShared(conn);
      }

      return versionName;
   }

   /**
    * Looks up the version for this counter group's name. It returns null only through the fallback
    * path, which throws instead of returning null.
    */
   private String getVersionName(final Connection conn, final ICounterGroup counterGroup) throws JLoaderException
   {
      String versionName = null;
      final String SQL_GET_VERSION_NAME = "SELECT MAX(version_name) \n" +
                                          "  FROM jloader_pdo_record_type \n" +
                                          " WHERE UPPER(record_type) = UPPER(?) \n";

      PreparedStatementWrapper pStmt = null;
      ResultSet rs = null;
      String record_type = counterGroup.getCounterGroupName();

      try
      {
         pStmt = new PreparedStatementWrapper(conn.prepareStatement(SQL_GET_VERSION_NAME));
         pStmt.setString(1, record_type);
         rs = pStmt.executeQuery();

         // MAX always yields one row. When no record_type matches, its value is SQL NULL,
         // getString returns null, and the table-wide lookup below is used.
         if (rs.next())
         {
            versionName = rs.getString(1); //get the column
         }

      }
      catch(SQLException e)
      {
         _logger.error("getVersionName: " + SQL_GET_VERSION_NAME + " " + pStmt);
         _logger.error("getVersionName: SQL Exception: " + e.getMessage(), e);
         throw new JLoaderException("Unable to determine version", e);
      }
      finally
      {
         WmSqlUtil.close(rs, pStmt);
      }

      // Only null triggers the fallback. A matching row whose largest version_name is an empty
      // string is returned as it is.
      if (versionName == null)
      {
         versionName = getVersionName(conn);
      }
      return versionName;
   }

   /**
    * Returns the largest version_name across all record types. It is used when the counter group's
    * own record type has none.
    */
   private String getVersionName(final Connection conn) throws JLoaderException
   {
      String versionName = null;
      final String SQL_GET_VERSION_NAME = "SELECT MAX(version_name) \n" +
                                          "  FROM jloader_pdo_record_type";

      PreparedStatementWrapper pStmt = null;
      ResultSet rs = null;

      try
      {
         pStmt = new PreparedStatementWrapper(conn.prepareStatement(SQL_GET_VERSION_NAME));
         rs = pStmt.executeQuery();

         if (rs.next())
         {
            versionName = rs.getString(1); //get the column
         }

      }
      catch(SQLException e)
      {
         _logger.error("getVersionName: " + SQL_GET_VERSION_NAME + " " + pStmt);
         _logger.error("getVersionName: SQL Exception: " + e.getMessage(), e);
         throw new JLoaderException("Unable to determine version", e);
      }
      finally
      {
         WmSqlUtil.close(rs, pStmt);
      }
      // isEmpty catches both a null result from an empty table and an empty-string maximum, so
      // neither is ever returned from here.
      if (StringUtils.isEmpty(versionName))
      {
         throw new JLoaderException("Table jloader_pdo_record_type is empty");
      }
      return versionName;
   }

   public void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv dataHandlerEnv) throws JLoaderException
   {
      //nothing to do here
   }
}
