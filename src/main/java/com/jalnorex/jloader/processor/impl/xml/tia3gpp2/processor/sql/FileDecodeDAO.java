/*
 * Records the outcome of loading one file by calling a stored procedure that takes ten parameters.
 * The call text is built either in the two-argument constructor or in configure, so an instance
 * made with the no-argument constructor needs configure before any call, and registerFileLoadEvent
 * supplies the connection that is used. registerFileLoadEvent maps its arguments onto call, which
 * binds them in a fixed order and runs the procedure once per invocation.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.IFileDecode;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 File Decode procedure execution engine
 */
public class FileDecodeDAO implements IFileDecode
{

  private String _procedureName;
  private Connection _connection;
  /**
   * JDBC escape text for the procedure call; it stays null until the two-argument constructor or
   * configure has run.
   */
  private String _sql;

  public FileDecodeDAO(Connection connection, String procedureName)
  {
    _connection = connection;
    _procedureName = procedureName;

    // create the SQL using the procedure name, 10 arguments
    _sql = "{ call " + _procedureName + "(?,?,?,?,?,?,?,?,?,?) }";
  }

  public FileDecodeDAO()
  {
  }

  /**
   * The procedure is named by the processor property file-decode-procedure.
   */
  public void configure(ProcessorConfiguration config)
  {
    _procedureName = config.getProperty("file-decode-procedure");
    _sql = "{ call " + _procedureName + "(?,?,?,?,?,?,?,?,?,?) }";
  }

  /**
   * Only the exact status FILE_LOAD_S counts as success; any other string, including null, is
   * recorded as a failure. The distinguished name's getFDN result fills the source-host parameter,
   * and file type, source directory and source user are passed as null.
   */
  public void registerFileLoadEvent(Connection conn, String directoryName, String fileName,
    IDistinguishedName fileDN, String status, Date fileTstamp, int recordCount) throws JLoaderException
  {
    // Replaces the connection held by this instance, so later calls go through the most recent
    // connection.
    _connection = conn;
    call("FILE_LOAD_S".equals(status), fileName, directoryName, null,
      fileDN == null ? null : fileDN.getFDN(), null, null, fileTstamp, recordCount);
  }

  public void call(boolean loaded,
    String fileName,
    String fileDir,
    String fileType,
    String sourceHost,
    String sourceDir,
    String sourceUser,
    Date loadDate,
    int recordCount) throws JLoaderException
  {

    String fileStatus = (loaded ? "FILE_LOAD_S" : "FILE_LOAD_F");
    Timestamp loadTstamp = new Timestamp(new Date().getTime());
    // Parameter 1 is the time of this call and parameter 9 comes from loadDate; a null loadDate
    // makes getTime throw NullPointerException before any statement is prepared.
    Timestamp fileDate = new Timestamp(loadDate.getTime());

    CallableStatement stmt = null;
    try
    {
      // A new statement is prepared on every call and is passed to WmSqlUtil.close in the finally
      // block whether execute succeeds or fails.
      stmt = _connection.prepareCall(_sql);
      stmt.setTimestamp(1, loadTstamp);
      stmt.setString(2, fileStatus);
      stmt.setString(3, fileName);
      stmt.setString(4, fileDir);
      stmt.setString(5, fileType);
      stmt.setString(6, sourceHost);
      stmt.setString(7, sourceDir);
      stmt.setString(8, sourceUser);
      stmt.setTimestamp(9, fileDate);
      stmt.setInt(10, recordCount);
      stmt.execute();
    }
    catch (SQLException e)
    {
      // The SQL failure is wrapped with the procedure name and some of the bound values, with
      // loadDate formatted as year-month-day hours:minutes:seconds.
      DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      throw new JLoaderException("Error calling file-decode procedure: "
        + _procedureName + "('" + fileDir + "', "
        + ", '" + sourceHost + "', '" + sourceDir + "', "
        + "'" + sourceUser + "', "
        + fmt.format(loadDate) + "', "
        + "'" + "', "
        + recordCount
        + ")", e);
    }
    finally
    {
      WmSqlUtil.close(stmt);
    }

  }
}
