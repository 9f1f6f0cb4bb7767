/*
 * Loads a line-oriented list into a fixed temporary table, turning each line into one batched
 * INSERT. The statement's columns are filled from the line's space-separated tokens, in the order
 * the statement's column metadata gives. The whole batch is executed once after the last line, and
 * the statement is cleaned up whether loading succeeds or fails.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.util.sql.ColumnMetaData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * NEListLoader loads a space delimited ne_list into a temporary table. Each
 * token is bound as string data to the next column of the INSERT; missing
 * values are set to null.
 */
public class NEListLoader {
    private static Logger logger = Logger.getLogger(NEListLoader.class);
    private static String NE_LIST_TABLE = "JLOADER_NE_LIST_TMP";

    public void load(Connection conn, Reader input) throws JLoaderException{
        // Load Reader into temporary table
        logger.info("Loading ne_list into temporary table");

        PreparedStatementEntry pse = PDOUtil.createInsertStatement(NE_LIST_TABLE,conn);
        BufferedReader buffInput = new BufferedReader(input);
        String currentLine = null;
        try {
            while((currentLine = buffInput.readLine())!= null) {
                this.processLine(currentLine,pse);
            }
            // Nothing reaches the table until this single execution after every line has been
            // batched.
            pse.executeBatch();
        } catch (IOException e) {
            String eMsg = "IOException while attempting to read the ne_list " + e.getMessage();
            logger.error(eMsg,e);
            throw new JLoaderException(eMsg,e);
        } catch (SQLException e) {
            String eMsg = "SQLException while attempting to load ne_list " + e.getErrorCode();
            logger.error(eMsg,e);
            throw new JLoaderException(eMsg,e);
        } finally {
            // Runs on success and on either failure, after the exception has been logged and
            // wrapped.
            pse.cleanUp();
        }
    }

    /**
     * Takes one non-empty token per column; tokens beyond the last column are ignored, and columns
     * left without a token are set to null with that column's type. Example: for "a  b" and three
     * columns, the columns get "a", "b" and null.
     */
    private void processLine(String neLine, PreparedStatementEntry pse) throws SQLException{
        logger.debug("Processing ne line " + neLine);
        DelimitedStringUtil dstu = new DelimitedStringUtil(' ');
        Iterator tokens = dstu.parse(neLine);
        Iterator columns = pse.getColumnMetaData().iterator();
        PreparedStatement ps = pse.getPreparedStatement();
        int currentSetPos = 1;
        while(columns.hasNext()) {
            ColumnMetaData cm = (ColumnMetaData) columns.next();
            String token = "";
            // skip empty tokens produced by repeated separators
            while(tokens.hasNext() && token.equals("")) {
                token = (String)tokens.next();
            }
           if(false == token.equals("")) {
               if(logger.isDebugEnabled()) {
                   logger.debug("Setting value at column " + cm.getColumnName() + " value: [" + token + "]");
               }
               ps.setString(currentSetPos,token);
           }
           else {
               // Logged once for each column that gets no token.
               logger.warn("Number of columns in the destination table " + pse.getTableName() + " does not match the number in the line (setting to null) " + neLine);
               ps.setNull(currentSetPos,cm.getColumnType());
           }
           currentSetPos++;
        }
        pse.addBatch();
    }
}
