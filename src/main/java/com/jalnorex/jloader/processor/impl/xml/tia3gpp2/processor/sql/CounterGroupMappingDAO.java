/*
 * Loads one version's counter group configuration from the database into a CounterGroupVersion.
 * fetchCounterGroupsForVersion first reads table rows from jloader_pdo_config_v, creating one
 * CounterGroupMapping per group name and a CounterGroupTable per named table. It then calls
 * fetchColumnMapForVersion, which reads jloader_colmap_tv and attaches counters and columns to
 * those groups and tables. The order matters: a column row whose group or table the first query
 * did not create raises a JLoaderException. With ignoreCase set, both queries upper-case group
 * names, and counter names not starting with ':' or '$', so the lookups match. createInsertSQL is
 * a separate static helper that builds the insert statement for a loaded table.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates counter mappings read from the jloader_pdo_config_v and jloader_colmap_tv views
 */
public class CounterGroupMappingDAO
{
  /**
   * Prepares both queries; this class never closes it.
   */
  private Connection _connection;
  /**
   * When true, group names and counter names not starting with ':' or '$' are upper-cased before
   * they are used as map keys.
   */
  private boolean _ignoreCase;
  private static final Logger _logger = Logger.getLogger(CounterGroupMappingDAO.class.getName());

  public CounterGroupMappingDAO(Connection conn, boolean ignoreCase)
  {
    _connection = conn;
    _ignoreCase = ignoreCase;
  }

  /**
   * Fetches counter data configuration for the given version part from the DB using SQL.
   * Returns the counter group version holding the counter groups in that version.
   * @return
   * @throws JLoaderException
   */
  public CounterGroupVersion fetchCounterGroupsForVersion(String versionName) throws JLoaderException
  {
    // Start time for the two timing messages logged after each query.
    long t0 = System.currentTimeMillis();
    CounterGroupVersion counterGroupVersion = new CounterGroupVersion(versionName);
    Map groupMap = counterGroupVersion.getGroupingMap();

    PreparedStatementWrapper stmt = null;
    ResultSet rset = null;
    // wml_table_ref joins version, real table and record type with underscores; for example,
    // version V1, table PM and record type CG give "V1_PM_CG". Rows are ordered by
    // jloader_table_id, so tables are added to each group in that order.
    StringBuffer sql = new StringBuffer()
      .append("  SELECT          v.version_name || '_' || v.real_table || '_' || v.record_type wml_table_ref,")
      .append("          v.record_type counter_group_name,")
      .append("          v.table_name,")
      .append("          v.post_load_proc,")
      .append("          v.max_batch_count,")
      .append("          v.date_format,")
      .append("          v.key_columns,  ")
      .append("  UPPER(v.post_load_trace),")
      .append("          v.dn_print_class,")
      .append("          v.dn_rewrite_func")
      .append("     FROM jloader_pdo_config_v v")
      .append("    WHERE v.version_name = ?")
      .append("    ORDER BY v.jloader_table_id");
    try
    {
      stmt = new PreparedStatementWrapper(_connection.prepareStatement(sql.toString()));
      stmt.setString(1, versionName);

      rset = stmt.executeQuery();
      while (rset.next())
      {
        // Columns are read by position, so this order must match the select list.
        int colIdx = 1;
        String wmlTableRef = rset.getString(colIdx++);
        String counterGroupName = rset.getString(colIdx++);
        String tableName = rset.getString(colIdx++);
        String postLoadProc = rset.getString(colIdx++);
        int maxBatchCount = rset.getInt(colIdx++);
        String dateFormat = rset.getString(colIdx++);
        String keyColumns = rset.getString(colIdx++);
        // The query has already upper-cased this value, so a "y" in the view also counts as "Y"
        // below.
        String onPostLoadTraceYN = rset.getString(colIdx++);
        String dnPrintClass= rset.getString(colIdx++);
        String dnRewriteFunc = rset.getString(colIdx++);

        if(_ignoreCase)
        {
          counterGroupName = counterGroupName.toUpperCase();
        }

        // Several rows can share a group name, one per table. The group is created at its first
        // row, so that row's dnRewriteFunc is the one kept.
        CounterGroupMapping counterGroup = (CounterGroupMapping)groupMap.get(counterGroupName);
        if(counterGroup == null)
        {
          counterGroup = new CounterGroupMapping(counterGroupName, dnRewriteFunc);
          groupMap.put(counterGroupName, counterGroup);
        }

        // A group row with no table name still registers the group, so column rows for it can find
        // it.
        if (tableName != null && tableName.length() > 0)
        {
          counterGroup.addTable(new CounterGroupTable(
              wmlTableRef,
              tableName,
              postLoadProc,
              maxBatchCount,
              dateFormat,
              keyColumns,
              "Y".equals(onPostLoadTraceYN),
              dnPrintClass
            ));
        }
      }

      long t1 = System.currentTimeMillis();
      _logger.info("Counter group table config for " + versionName + " fetched in " + (t1 - t0) + "ms.");

      // Runs only after every group and table exists, because the column rows look them up.
      fetchColumnMapForVersion(counterGroupVersion, versionName);

      long t2 = System.currentTimeMillis();
      _logger.info("Counter group column config for " + versionName + " fetched in " + (t2 - t1) + "ms.");

    }
    catch (SQLException ex)
    {
      // Logs the SQL text and the statement before wrapping the error. A JLoaderException thrown
      // inside the try is not caught here and passes straight out.
      _logger.error("fetchCounterGroupsForVersion: " + sql + " " + stmt);
      _logger.error(ex.getMessage());
      throw new JLoaderException("SQL error getting counter group config for version_name = " + versionName, ex);
    }
    finally
    {
      // Runs on success and on every exception, handing the statement and result set to
      // WmSqlUtil.close.
      WmSqlUtil.close(stmt, rset);
    }

    return counterGroupVersion;
  }

  /**
   * Fetch the column mapping data from jloader_colmap_tv
   * @param counterGroupVersion
   * @param versionName
   * @throws JLoaderException
   */
  private void fetchColumnMapForVersion(CounterGroupVersion counterGroupVersion, String versionName) throws JLoaderException
  {
    // Counts column rows so that an empty result can be reported as a configuration error.
    int rowCtr = 0;
    Map groupMap = counterGroupVersion.getGroupingMap();
    // Maps each counter name to a map from group name to group mapping, so a counter shared by
    // several groups can find each of them.
    Map colToSqlMap = counterGroupVersion.getRecordColumnMap();

    PreparedStatementWrapper stmt = null;
    ResultSet rset = null;
    StringBuffer sql = new StringBuffer()
      .append("  SELECT          v.record_type counter_group_name,")
      .append("          v.table_name,")
      .append("          v.column_name,")
      .append("          v.counter_name,")
      .append("          v.data_type,")
      .append("          v.data_scale,")
      .append("          v.array_index,")
      .append("          v.accumulator,")
      .append("          v.reset_test, ")
      .append("          v.bit_size")
      .append("     FROM jloader_colmap_tv v")
      .append("    WHERE v.version_name = ?");
    try
    {
      stmt = new PreparedStatementWrapper(_connection.prepareStatement(sql.toString()));
      stmt.setString(1, versionName);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        rowCtr++;

        int colIdx = 1;
        String counterGroupName = rset.getString(colIdx++);
        String tableName = rset.getString(colIdx++);
        String columnName = rset.getString(colIdx++);
        String counterName = rset.getString(colIdx++);
        String dataType = rset.getString(colIdx++);
        int dataScale = rset.getInt(colIdx++);
        int arrayIdx = rset.getInt(colIdx++);
        // wasNull must be checked right after the array_index getInt and before the next getter. A
        // null index becomes -1, while a real index of 0 stays 0.
        if (rset.wasNull())
        {
          arrayIdx = -1;
        }
        // Any value other than "Y" or "y", including null, gives false.
        boolean isAccumulator = "Y".equalsIgnoreCase(rset.getString(colIdx ++));
        boolean isResetTest = "Y".equalsIgnoreCase(rset.getString(colIdx ++));
        // For a null bit_size, JDBC's getInt returns 0.
        int bitSize = rset.getInt(colIdx++);

        if (_ignoreCase)
        {
          counterGroupName = counterGroupName.toUpperCase();

          // Names beginning with ':' or '$' keep their case, and an empty name is left unchanged.
          if (counterName.length() > 0 && counterName.charAt(0) != ':' && counterName.charAt(0) != '$')
          {
            // This is not a synthetic counter so convert to upper case
            counterName = counterName.toUpperCase();
          }
        }

        CounterGroupMapping counterGroup = (CounterGroupMapping)groupMap.get(counterGroupName);
        if (counterGroup == null)
        {
          throw new JLoaderException("Query error! No group mapping found for version-name = " + versionName + ", group-name = " + counterGroupName);
        }

        // Add this counterInfo to the group mapping
        counterGroup.addCounterInfo(new CounterInfo(counterName, isAccumulator, isResetTest, bitSize));

        // Every row adds a CounterInfo, but only rows with a table name also become a column, so a
        // group can list more counters than its tables map.
        if (tableName != null && tableName.length() > 0)
        {
          // The counter name is mapped to a column!
          CounterGroupTable cgTable = counterGroup.getTable(tableName);
          if (cgTable == null)
          {
            throw new JLoaderException("Query error! No table found for version-name = " + versionName + ", group-name = " + counterGroupName
              + ", table-name = " + tableName);
          }
          else
          {
            cgTable.addColumn(new CounterGroupColumn(columnName, counterName, dataType, dataScale, isAccumulator, isResetTest, arrayIdx));
          }
        }

        // Built from every row, mapped or not; a repeated counter and group pair simply puts the
        // same mapping again.
        Map groupingMap = (Map)colToSqlMap.get(counterName);
        if (groupingMap == null)
        {
          groupingMap = new HashMap();
          colToSqlMap.put(counterName, groupingMap);
        }
        groupingMap.put(counterGroupName, counterGroup);
      }
    }
    catch (SQLException ex)
    {
      _logger.error("fetchColumnMapForVersion: " + sql + " " + stmt);
      throw new JLoaderException("SQL error getting counter group config for version_name = " + versionName, ex);
    }
    finally
    {
      WmSqlUtil.close(stmt, rset);
    }

    // Checked after the finally block, so the statement has already been handed for closing when
    // this error is thrown.
    if (rowCtr == 0)
    {
      throw new JLoaderConfigException("No column mapping data from jloader_colmap_mv WHERE version_name = '" + versionName + "'");
    }
  }

  /**
   * Create an insert SQL statement for the given table.
   * @param dmTable
   * @return
   */
  public static String createInsertSQL(CounterGroupTable dmTable)
  {
    // Column names and "?" placeholders are built in the same pass, so their positions stay
    // aligned in the order getColumns returns. For example, columns A and B of table T give
    // "INSERT INTO T (A, B) VALUES (?, ?)".
    StringBuffer columnList = new StringBuffer();
    StringBuffer placeholderList = new StringBuffer();

    boolean firstTime = true;
    for (Iterator iter = dmTable.getColumns().iterator(); iter.hasNext();)
    {
      CounterGroupColumn sqlColumn = (CounterGroupColumn)iter.next();
      // The separator goes before every column except the first, so no trailing comma is left.
      if (firstTime)
      {
        firstTime = false;
      }
      else
      {
        columnList.append(", ");
        placeholderList.append(", ");
      }
      columnList.append(sqlColumn.getColumnName());
      placeholderList.append("?");
    }
    return "INSERT INTO " + dmTable.getTableName() + " (" + columnList.toString()
        + ") VALUES (" + placeholderList.toString() + ")";
  }

}
