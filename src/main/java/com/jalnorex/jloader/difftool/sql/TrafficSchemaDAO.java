package com.jalnorex.jloader.difftool.sql;

import com.jalnorex.common.logging.LogHelper;
import com.jalnorex.common.util.DbConnectionUtil;
import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.model.TableData;
import com.jalnorex.jloader.difftool.model.TableNameColumnNameAssoc;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Access the traffic schema.
 *
 */
public class TrafficSchemaDAO
{
    /**
     * SimpleDateFormat is not thread-safe; this shared static instance is used without locking.
     */
    final static Logger _logger = LogHelper.getLogger(TrafficSchemaDAO.class);

    static final DateFormat _iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    IModelFactory _modelFactory;

    public TrafficSchemaDAO(IModelFactory modelFactory)
    {
        _modelFactory = modelFactory;
    }

    /**
     * This method opens a database connection for the given connect URL.
     * @param connectUrl
     * @return
     * @throws JLoaderException
     */
    public Connection connect(String connectUrl)
        throws JLoaderException
    {
        Connection con = null;
        String userName = null;
        String password = null;
        // Null user name and password are passed, so any credentials must come from connectUrl
        // itself.
        boolean useUnixSocket = false;

        try {
            con = DbConnectionUtil.getConnection(connectUrl, userName, password, useUnixSocket);
        }
        catch (SQLException ex) {
            String msg = "SQLException when attempting to create connection " + connectUrl + ": " + ex.getMessage();
            _logger.error(msg);
            throw new JLoaderException("PDOProcessor.prepare() exception when attempting to create database connection " + ex.getErrorCode(), ex);
        }

        return con;
    }

    /**
     * This method gets the list of time series tables from WMD_DICT_TABLE
     * that have a primary key.
     * @param con
     * @return
     * @throws JLoaderException
     */
    public List getTrafficTables(Connection con)
        throws JLoaderException
    {
        List retval = new ArrayList();

        // Takes only time-series tables with summary_id 0 whose primary key has a first column;
        // DISTINCT keeps one row per table.
        String query = "SELECT DISTINCT UPPER(dt.table_name) " +
                       "  FROM wmd_dict_table dt," +
                       "        user_cons_columns col," +
                       "        user_constraints c " +
                       " WHERE c.table_name = col.table_name " +
                       "   AND c.constraint_type = 'P' AND position = 1 " +
                       "   AND c.table_name = UPPER(dt.table_name) " +
                       "  AND dt.is_time_series = 'Y' " +
                       "   AND dt.summary_id = 0" +
                       " ORDER BY 1";

        ResultSet rs = null;
        Statement st = null;

        try
        {
            st = con.createStatement();
            rs = st.executeQuery(query);
            while(rs.next())
            {
                String tableName = rs.getString(1);
                retval.add(tableName);
            }
        }
        catch(SQLException ex)
        {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        }
        finally
        {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(st);
        }

        return retval;
    }


    /**
     *
     * This method reads USER_TAB_PARTITIONS.
     * Returns a Map of List, where the key is the table name, and the value is a List of
     * partition names.
     *
     * @param con
     * @return
     * @throws JLoaderException
     */
    public Map getTablePartitions(Connection con)
        throws JLoaderException
    {
        Map retval = new HashMap();

        String query = "SELECT table_name, partition_name FROM user_tab_partitions"
            + " ORDER BY 1,2";

        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            ps = con.prepareStatement(query);
            rs = ps.executeQuery();
            while(rs.next())
            {
                String table = rs.getString(1);
                String part = rs.getString(2);

                // Rows arrive ordered by table and partition, so each table's list holds its
                // partitions in name order.
                List parts = (List)retval.get(table);
                if(parts == null)
                {
                    // start a new list:
                    parts = new ArrayList();
                    retval.put(table, parts);
                }
                parts.add(part);
            }
        }
        catch(SQLException ex)
        {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        }
        finally
        {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(ps);
        }

        return retval;
    }

    /**
     *
     * This method queries USER_TAB_PARTITIONS, and
     * returns all partitioned table names, as String.
     *
     * @param con
     * @return
     * @throws JLoaderException
     */
    public List getTestTables(Connection con)
        throws JLoaderException
    {
        List retval = new ArrayList();

        String query = "SELECT DISTINCT table_name FROM user_tab_partitions"
            + " ORDER BY 1";

        ResultSet rs = null;
        Statement st = null;

        try
        {
            st = con.createStatement();
            rs = st.executeQuery(query);
            while(rs.next())
            {
                String tableName = rs.getString(1);
                retval.add(tableName);
            }
        }
        catch(SQLException ex)
        {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        }
        finally
        {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(st);
        }

        return retval;
    }


  /**
   *
   * This method queries USER_TAB_PARTITIONS, filtering for the given <tt>tableName</tt>.
   * It returns the partition names for the <tt>tableName</tt>.
   *
   * @param con
   * @param tableName
   * @return
   * @throws JLoaderException
   */
  public List getPartitionsForTable(Connection con, String tableName)
      throws JLoaderException {
    List retval = new ArrayList();

    String query = "SELECT partition_name FROM user_tab_partitions WHERE table_name = ? ORDER BY 1";

    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      ps = con.prepareStatement(query);
      ps.setString(1, tableName);
      rs = ps.executeQuery();
      while (rs.next()) {
        String partName = rs.getString(1);
        retval.add(partName);
      }
    } catch (SQLException ex) {
      throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
    } finally {
      WmSqlUtil.close(rs);
      WmSqlUtil.close(ps);
    }

    return retval;
  }

    public TableData getPartitionData(Connection con, String tableName, String onlyColumnName, String idColumn, String partName)
        throws JLoaderException {
        TableData retval = null;

        String selector = "*";

        if (onlyColumnName != null) {
            // With a column name only id, TSTAMP, INSTANCE_ID, FULLKEY and that column are
            // read; otherwise every column is.
            selector = idColumn + ", " + "TSTAMP" + ", " + "INSTANCE_ID" + ", " + "FULLKEY" + ", " + onlyColumnName;
        }

        // Table and partition names are concatenated into the SQL text, since identifiers cannot
        // be bound as parameters.
        String query = "SELECT " + selector + " FROM " + tableName + " PARTITION (" + partName + ")";

        ResultSet rs = null;
        Statement st = null;

        try {
            st = con.createStatement();
            rs = st.executeQuery(query);

            retval = processResultSet(tableName, idColumn, rs);
        } catch (SQLException ex) {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        } finally {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(st);
        }

        return retval;
    }


  /**
   *
   * Reads all columns of the given partition of <tt>tableName</tt>.
   *
   * @param con
   * @param tableName
   * @param idColumn
   * @param partName
   * @return
   * @throws com.jalnorex.jloader.common.JLoaderException
   */
    public TableData getPartitionData(Connection con, String tableName, String idColumn, String partName)
        throws JLoaderException
    {
        return getPartitionData(con, tableName, (String) null, idColumn, partName);
    }

    public TableData getPartitionData(Connection con, String tableName, String onlyColumnName, List columnFilterList, String keyColumn, String partitionName)
            throws JLoaderException {
        // Without a filter list this reads every column of the partition, or the given column
        // beside the key columns.
        if (columnFilterList == null) {
            return getPartitionData(con, tableName, onlyColumnName, keyColumn, partitionName);
        }

        TableData retval = null;
        // WHERE 1 = 0 returns no rows, so this query only fetches the column metadata.
        String query = "SELECT * FROM " + tableName + " PARTITION (" + partitionName + ") WHERE 1 = 0";
        ResultSet rs = null;
        Statement st = null;
        List extractedColumnList = new ArrayList();

        try {
            st = con.createStatement();
            rs = st.executeQuery(query);

            ResultSetMetaData rsMeta = rs.getMetaData();
            int columnCount = rsMeta.getColumnCount();
            for (int i = 1; i < columnCount + 1; i++) {
                String columnName = rsMeta.getColumnName(i);
                extractedColumnList.add(columnName);
            }

        } catch (SQLException ex) {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        } finally {

            WmSqlUtil.close(rs);
            WmSqlUtil.close(st);
        }
        // remove the columns named in columnFilterList from extractedColumnList
        Iterator extractedColumnIterator = extractedColumnList.iterator();
        // Removes every column named for this table in the filter list, ignoring case; entries for
        // other tables are skipped.
        while (extractedColumnIterator.hasNext()) {
            String columnName = (String) extractedColumnIterator.next();
            for (int i = 0; i < columnFilterList.size(); i++) {
                TableNameColumnNameAssoc assoc = (TableNameColumnNameAssoc) columnFilterList.get(i);
                String assocTableName = assoc.getTableName();
                String assocColumnName = assoc.getColumnName();
                if (tableName.equalsIgnoreCase(assocTableName))
                //only filter entries for the table we are processing
                {
                    // After a removal the inner loop stops, so a second entry for the same column
                    // removes nothing more.
                    if (columnName.equalsIgnoreCase(assocColumnName)) {
                        // a match occurs, we want to remove columnName from the extractedColumnList
                        extractedColumnIterator.remove();
                        break;
                    }
                }
            }
        }

        // build out the column list string: join string with ","
        StringBuffer columnNamesStringBuffer = new StringBuffer();
        // example: "col1, col2, col3";
        for (int i = 0; i < extractedColumnList.size(); i++) {
            String columnName = (String) extractedColumnList.get(i);
            columnNamesStringBuffer.append(columnName);
            if (i < extractedColumnList.size() - 1) {
                //more to go, append ", "
                columnNamesStringBuffer.append(", ");
            }
        }
        String reducedSelectorString = columnNamesStringBuffer.toString();

        // If every column was filtered out the list is empty and this SELECT is invalid SQL.
        query = "SELECT " + reducedSelectorString + " FROM " + tableName
                + " PARTITION (" + partitionName + ")";

        try {
            st = con.createStatement();
            rs = st.executeQuery(query);

            retval = processResultSet(tableName, keyColumn, rs);
        } catch (SQLException ex) {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        } finally {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(st);
        }

        return retval;
    }

    public TableData getPartitionData(Connection con, String tableName, String keyColumn, Date startDate, Date endDate)
        throws JLoaderException {
        TableData retval = null;

        // Null bounds default to a wide range, from 1970-01-01 to 2037-01-01, in the same format
        // _iso uses.
        if (startDate == null) {
            // no start date, get it all
            startDate = parseDate("1970-01-01 00:00:00");
        }
        if (endDate == null) {
            endDate = parseDate("2037-01-01 00:00:00");
        }

        // Unlike the partition reads, this filters the whole table by tstamp, with both ends
        // inclusive.
        String query = "SELECT * FROM " + tableName + " WHERE tstamp BETWEEN "
            + "to_date(?, 'YYYY-MM-DD HH24:MI:SS') AND to_date(?, 'YYYY-MM-DD HH24:MI:SS')";

        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement(query);

            ps.setString(1, _iso.format(startDate));
            ps.setString(2, _iso.format(endDate));

            rs = ps.executeQuery();

            retval = processResultSet(tableName, keyColumn, rs);
        } catch (SQLException ex) {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        } finally {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(ps);
        }

        return retval;
    }

    /**
     * Turns a result set into TableData: one counter per column at index column-1, and each row
     * keyed by its id and TSTAMP values.
     */
    private TableData processResultSet(String tableName, String idColumn, ResultSet rs)
        throws JLoaderException, SQLException
    {
        // Interrogate the ResultSet and create a counter group for it
        ICounterGroup group = _modelFactory.createCounterGroup();

        ResultSetMetaData md = rs.getMetaData();

        for(int i=1; i<=md.getColumnCount(); i++)
        {
            String name = md.getColumnName(i);
            group.addCounterInfo(name, i-1);
        }

        // The factory is initialised after all counters are added and before any counter data is
        // created.
        _modelFactory.initCounterGroup();

        TableData retval = new TableData(group);

        int tstampIndex = group.getCounterIndex("TSTAMP");
        // If a column name is missing, its index will match no column, and that value is read by
        // type like any other.
        int idIndex = group.getCounterIndex(idColumn);

        while(rs.next())
        {
            // Process the result set, populating a CounterData object:
            ICounterData data = _modelFactory.createCounterData();

            // tstamp and id make up the CounterDataKey of the row
            Timestamp tstamp = null;
            String id = "";

            for(int i=1; i<=md.getColumnCount(); i++)
            {
                int col = i-1;

                if(col == tstampIndex)
                {
                    tstamp = rs.getTimestamp(i);
                    data.setAttribute(col, tstamp);
                }
                else if(col == idIndex)
                {
                    id = rs.getString(i);
                    data.setAttribute(col, id);
                }
                else
                {
                    switch(md.getColumnType(i))
                    {
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                            // NUMERIC with decimal places, or with no scale (negative), is read as
                            // double; a whole number is read as int, or as double beyond int's range.
                            if(md.getScale(i)!=0)
                            {
                                double value = rs.getDouble(i);
                                // SQL NULL leaves the attribute unset rather than storing 0.
                                if(!rs.wasNull())
                                    data.setAttribute(col, value);
                            }
                            else
                            {
                                long value = rs.getLong(i);
                                if(!rs.wasNull())
                                {
                                    if(value == (int) value)
                                        data.setAttribute(col, (int) value);
                                    else
                                        data.setAttribute(col, (double) value);
                                }
                            }
                            break;

                        case Types.FLOAT:
                        case Types.DOUBLE:
                            double doubleValue = rs.getDouble(i);
                            if(!rs.wasNull())
                                data.setAttribute(col, doubleValue);
                            break;

                        case Types.INTEGER:
                            int intValue = rs.getInt(i);
                            if(!rs.wasNull())
                                data.setAttribute(col, intValue);
                            break;

                        case Types.VARCHAR:
                            // no NULL check for a String, since a NULL string just returns null, not a reference
                            String stringValue = rs.getString(i);
                            data.setAttribute(col, stringValue);
                            break;

                        case Types.TIMESTAMP:
                            Timestamp timestampValue = rs.getTimestamp(i);
                            if(!rs.wasNull())
                                data.setAttribute(col, timestampValue);
                            break;
                    } // end switch
                }
            } // end for all columns

            // A row whose TSTAMP is null, or a result with no TSTAMP column, throws
            // NullPointerException here.
            retval.addData(new CounterDataKey(id, new Date(tstamp.getTime())), data);
        } // end while there are rows in the result set

        return retval;
    }


    /**
     * This method looks up the first primary key column of the table and returns its name.
     * If there is no primary key, a JLoaderException is thrown.
     *
     * @param con
     * @param tableName
     * @return
     * @throws JLoaderException
     */
    public String getIdColumn(Connection con, String tableName)
        throws JLoaderException
    {
        String retval = "";

        String query = "SELECT column_name" +
                     "   FROM user_cons_columns col, user_constraints c" +
                     "  WHERE c.table_name = col.table_name" +
                     "    AND c.constraint_type = 'P' AND position = 1" +
                     "    AND c.table_name = ?";

        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            ps = con.prepareStatement(query);
            ps.setString(1, tableName);
            rs = ps.executeQuery();
            // Only the first row is used; a table with no primary key fails instead of returning
            // an empty name.
            if(rs.next())
            {
                retval = rs.getString(1);
            }
            else
            {
                throw new JLoaderException("Oops! No PK defined for table: " + tableName);
            }
        }
        catch(SQLException ex)
        {
            throw new JLoaderException("Error executing " + query + ", " + ex.getMessage());
        }
        finally
        {
            WmSqlUtil.close(rs);
            WmSqlUtil.close(ps);
        }

        return retval;
    }

    /**
     * Returns null, after logging an error, when the string does not match the yyyy-MM-dd HH:mm:ss
     * pattern.
     */
    private Date parseDate(String dstr)
    {
        Date retval = null;
        try
        {
            retval = _iso.parse(dstr);
        }
        catch(ParseException ex)
        {
            // date string was badly formatted:
            _logger.error("Bad date format! " + dstr);
        }

        return retval;
    }

}
