/*
 * Keeps entry attribute values in the database through stored procedure calls on a connection
 * owned by the caller. addMappings first runs the argument-less purge call, then sends every pair
 * of the given map as one batch of add calls tagged with the entry name. getMapping calls the
 * lookup function for one entry and attribute and returns its string result. Each method opens and
 * closes its own statement, and logs any SQLException before wrapping it in a JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class EntryAttributeDAO {

    private static final Logger _logger = Logger.getLogger(EntryAttributeDAO.class);

    private static final String ADD_ATTRIBUTE_MAPPING_SQL = "{ call JLOADER_UTIL.ADD_ATTRIBUTE_VALUE(?, ?, ?)}";
    /**
     * The first placeholder is the function's VARCHAR return value, so the entry and attribute
     * bind to placeholders 2 and 3.
     */
    private static final String GET_ATTRIBUTE_MAPPING_SQL = "{ ? = call JLOADER_UTIL.GET_ATTRIBUTE_VALUE(?, ?)}";
    private static final String PURGE_ATTRIBUTE_MAPPING_SQL = "{ call JLOADER_UTIL.PURGE_ATTRIBUTE_VALUES }";

    /*************************************************
     * Add the list of attribute associations to the database. These will be used to support
     * lookups on the entry attributes.
     */
    public static void addMappings(final Connection connection, final String entry, final Map attribute) throws JLoaderException {
        // reset the mappings
        purgeMappings(connection);

        _logger.info("addMappings:  Entry: " + entry + " set size: " + attribute.size());

        // loop through the entry list
        Iterator mappingIterator = attribute.entrySet().iterator();

        PreparedStatement store = null;
        try {
            // prepareCall yields a CallableStatement, held here as a PreparedStatement because
            // only string inputs and batching are used.
            store = connection.prepareCall(ADD_ATTRIBUTE_MAPPING_SQL);

            // add each mapping to the batch insert
            while (mappingIterator.hasNext()) {
                // Keys and values must be Strings; any other type throws ClassCastException here,
                // which is not wrapped, and by then the purge has already run.
                Map.Entry mappingEntry = (Map.Entry) mappingIterator.next();
                String attributeName = (String) mappingEntry.getKey();
                String attributeValue = (String) mappingEntry.getValue();

                if (_logger.isDebugEnabled()) {
                    _logger.debug("addMappings: adding mapping set entry " + entry + ": " + attributeName + " => " + attributeValue);
                }

                store.setString(1, entry);
                store.setString(2, attributeName);
                store.setString(3, attributeValue);

                // Each pair becomes one queued call, so a map of 3 pairs sends 3 calls in a single
                // executeBatch; an empty map sends none and leaves only the purge's effect.
                store.addBatch();
            }

            // execute the batch
            store.executeBatch();

        } catch (SQLException e) {
            _logger.error("addMappings: " + e.getMessage());
            throw new JLoaderException("addMappings: SQL Exception: " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(store);
        }
    }

    /*************************************************
     * Retrieve the attribute value mapping for the specified entry attribute.
     */
    public static String getMapping(final Connection connection, final String entry, final String attribute) throws JLoaderException {

        CallableStatement retriever = null;
        String attributeValue = null;
        try {
            retriever = connection.prepareCall(GET_ATTRIBUTE_MAPPING_SQL);

            // fill out the query
            retriever.registerOutParameter(1, Types.VARCHAR);
            retriever.setString(2, entry);
            retriever.setString(3, attribute);

            retriever.execute();
            // getString returns null when the function returns SQL NULL, and that null is passed
            // straight back to the caller.
            attributeValue = retriever.getString(1);

            if (_logger.isDebugEnabled()) {
                _logger.debug("getMapping: retrieved mapping for entry " + entry + " attribute " + attribute + " value " + attributeValue);
            }

        } catch (SQLException e) {

            _logger.error("getMapping: " + e.getMessage());
            throw new JLoaderException("getMapping: SQL Exception: " + e.getMessage(), e);

        } finally {
            WmSqlUtil.close(retriever);
        }

        return attributeValue;
    }

    /**************************************************+
     * Purge all existing mappings
     */
    private static void purgeMappings(final Connection connection) throws JLoaderException {

        Statement purger = null;
        try {
            purger = connection.createStatement();
            // A failure here ends addMappings before the add statement is prepared, so nothing is
            // added.
            purger.execute(PURGE_ATTRIBUTE_MAPPING_SQL);
        } catch (SQLException e) {
            _logger.error("purgeMappings: " + e.getMessage());
            throw new JLoaderException("purgeMappings: SQL Exception: " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(purger);
        }
    }
}
