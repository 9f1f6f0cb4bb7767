/*
 * Rebuilds a cluster's element graph from two tables and inserts elements through a stored
 * procedure. loadMapping first reads every element row into a map from Integer id to Element, then
 * reads the parent/child link rows and passes them to processMap, which attaches each child to its
 * parent with addChild. SQLExceptions raised while loading are wrapped in JLoaderException, while
 * the insert methods let them propagate. Every method closes its own statements and result sets in
 * a finally block, and the caller keeps ownership of the Connection.
 */
package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementMapDAO
{
    /**
     * Load up a map for given cluster id
     * @param connection db connection
     * @param clusterName the name of the cluster
     * @return root element for given cluster, or null
     */
    public Element loadMapping(Connection connection, String clusterName) throws JLoaderException
    {
        Element map = null;

        // Steps
        // - grab all elements to recreate entire maps
        // - get all maps for elements
        // - connect maps

        try {
            // The elements must be fetched before the links are read, because processMap resolves
            // both ends of each link by looking up their ids in this map.
            Map elements = fetchElementsForCluster(connection, clusterName);

            map = connectElementsForCluster(connection, clusterName, elements);

        } catch (SQLException sqle) {
            // The original SQLException is kept as the cause so the driver's error details survive
            // the wrap.
            throw new JLoaderException("SQL X: " + sqle.getMessage(), sqle);
        }

        return map;
    }

    private Map fetchElementsForCluster(Connection connection, String clusterName) throws SQLException
    {
        Map elements = new HashMap();

        PreparedStatement selectElementStmt = null;
        ResultSet elementResultSet = null;

        try {
            selectElementStmt = connection.prepareStatement(
                    "SELECT element_id, element_type, element_name, last_update " +
                            "  FROM jloader_element WHERE cluster_name = ?");
            selectElementStmt.setString(1, clusterName);

            // iterate over cluster
            elementResultSet = selectElementStmt.executeQuery();
            while (elementResultSet.next())
            {
                Element newElement = new Element();
                int id = elementResultSet.getInt(1);
                newElement.setId(id);
                newElement.setType(elementResultSet.getString(2));
                newElement.setName(elementResultSet.getString(3));
                // Every row must have a non-null last_update, because getTime is called directly
                // on the returned Timestamp.
                newElement.setLastUpdateTime(
                        elementResultSet.getTimestamp(4).getTime());
                // Integer keys compare by value, so the new Integer built from the same id in
                // processMap finds this entry. A duplicate id replaces the earlier element.
                elements.put(new Integer(id), newElement);
            }

        } finally {
            // Closing in the finally block releases the cursor and statement even when reading a
            // row throws.
            WmSqlUtil.close(elementResultSet, selectElementStmt);
        }

        return elements;
    }

    /**
     * Builds up the map structure for the given cluster name.
     *
     * @param connection Connection to use
     * @param clusterName Cluster name to build up
     * @return Root element as returned by processMap, or null.
     */
    private Element connectElementsForCluster(Connection connection, String clusterName, Map elements) throws SQLException
    {
        Element rootElement = null;

        PreparedStatement selectElementMapStmt = null;
        ResultSet elementMapResultSet = null;

        try {
            selectElementMapStmt = connection.prepareStatement(
                    "SELECT element_id, parent_element_id FROM jloader_element_map " +
                            "WHERE cluster_name = ?");
            selectElementMapStmt.setString(1, clusterName);

            elementMapResultSet = selectElementMapStmt.executeQuery();

            rootElement = processMap(connection, clusterName, elements,elementMapResultSet);

        } finally {
            WmSqlUtil.close(elementMapResultSet, selectElementMapStmt);
        }

        return rootElement;
    }

    protected Element processMap(Connection connection, String clusterName,
                                     Map elements, ResultSet elementMapResultSet) throws SQLException
    {
        Element rootElement = null;

        // Each row is one link, with the child id in column 1 and the parent id in column 2.
        while (elementMapResultSet.next()) {
            int childId = elementMapResultSet.getInt(1);
            int parentId = elementMapResultSet.getInt(2);

            // Make sure child and parent are found
            Element childElement = (Element) elements.get(new Integer(childId));
            Element parent = (Element) elements.get(new Integer(parentId));

            // A link row whose child or parent id was not loaded for this cluster is skipped. For
            // example, a row linking 7 to parent 3 is dropped when element 3 is absent from the
            // map.
            if (childElement == null || parent == null) {
                // TODO Log errors that this is happening
                continue;
            }
            // The parent's children map is keyed on the child's type and name, so two children
            // with equal type and name under one parent leave only the last one added. addChild
            // also records the parent in the child's parents map.
            parent.addChild(childElement);
        }

        // TODO Find the root of the map; until then null is returned

        return rootElement;
    }

    /**
     * Only the cluster id, type and name are passed to the procedure. The element's id and last
     * update time are not sent.
     */
    public void createElement(Connection connection, String clusterId, Element element) throws SQLException
    {
        CallableStatement addElementStmt = null;
        try {
            addElementStmt = connection.prepareCall("{ call jloader_keymap.add_element(?, ?, ?) }");

            addElementStmt.setString(1, clusterId);
            addElementStmt.setString(2, element.getType());
            addElementStmt.setString(3, element.getName());
            addElementStmt.execute();

        } finally {
            WmSqlUtil.close(addElementStmt);
        }
    }

    public void createElements(Connection connection, String clusterId, List elements) throws SQLException
    {
        CallableStatement addElementStmt = null;

        try {
            // One call is prepared and then reused for every element. All three parameters are set
            // again for each element before it executes.
            addElementStmt = connection.prepareCall("{ call jloader_keymap.add_element(?, ?, ?) }");

            // An empty list executes nothing. If one execute throws, the elements before it have
            // already been sent and the rest are skipped.
            for (Iterator i = elements.iterator(); i.hasNext(); ) {
                Element element = (Element) i.next();

                addElementStmt.setString(1, clusterId);
                addElementStmt.setString(2, element.getType());
                addElementStmt.setString(3, element.getName());

                addElementStmt.execute();
            }

        } finally {
            WmSqlUtil.close(addElementStmt);
        }

    }


}
