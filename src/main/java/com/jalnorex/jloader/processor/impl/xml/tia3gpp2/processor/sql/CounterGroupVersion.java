package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a grouping version.  A grouping version consists of map from the key name to the
 * group mapping and then map from the record name to the key name.
 */
public class CounterGroupVersion {
    /**
     * Holds one version's lookups: groupingMap goes from a counter group name to its
     * CounterGroupMapping, recordColumnMap from a record name to a key name.
     */
    private String versionName;
    private Map groupingMap;
    private Map recordColumnMap;
    
    public CounterGroupVersion(String versionName) {
        this.versionName = versionName;
        this.groupingMap = new HashMap();
        this.recordColumnMap = new HashMap();
    }
    
    /**
     * @return Returns the groupingMap.
     */
    public Map getGroupingMap() {
        return groupingMap;
    }
    
    /**
     * @return Returns the recordColumnMap.
     */
    public Map getRecordColumnMap() {
        return recordColumnMap;
    }
    
    /**
     * @return Returns the versionName.
     */
    public String getVersionName() {
        return versionName;
    }
    
    /**
     * @param groupingMap The groupingMap to set.
     */
    public void setGroupingMap(Map groupingMap) {
        // Replaces the map itself, so the caller's map is used and later changes to it show up
        // here.
        this.groupingMap = groupingMap;
    }
    
    /**
     * @param recordColumnMap The recordColumnMap to set.
     */
    public void setRecordColumnMap(Map recordColumnMap) {
        this.recordColumnMap = recordColumnMap;
    }
    
    /**
     * @param versionName The versionName to set.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    /**
     * Returns the counter group mapping for a counter group name.
     * @param counterGroupName A counter group name
     * @return The correct counter grouping mapping for a counter group, null if no matches could be found.
     */
    public CounterGroupMapping getMappingForCounterGroupName(String counterGroupName) {
        // Returns null when the name has no entry, and the cast fails if a value of another type
        // was put in the map.
        return (CounterGroupMapping) this.groupingMap.get(counterGroupName);
    }
}
