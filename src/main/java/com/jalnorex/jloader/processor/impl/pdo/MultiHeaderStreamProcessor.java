/*
 * Reads a comma-delimited stream where lines starting with '#' are headers naming counters and
 * other lines are data rows for the latest header. Each header is matched against a column map,
 * loaded from the database on first use, to pick one record configuration. The header's names are
 * kept in order so each data line's tokens can be paired with them by position. Those tokens are
 * then reordered into the configuration's counter order and passed to processLine, and data lines
 * are skipped while the current header has no match.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.sql.PDOColumnMapDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * MultiHeaderStreamProcessor handles streams in which each header line, starting with '#',
 * lists the counter names that select the record configuration for the data lines that follow.
 */
public class MultiHeaderStreamProcessor extends PDOStreamProcessor {

    private static Logger logger = Logger.getLogger(MultiHeaderStreamProcessor.class);

    /**
     * Maps a counter name to a map of the record configurations that contain it; null until the
     * first header is seen.
     */
    private Map _columnMap;
    /**
     * Names from the latest header in their header order; replaced on every header and read by
     * extractTokens for each data line.
     */
    private List _counterCatalog;

    @Override
    public void process(Reader itemReader) throws JLoaderException {
        this.totalSW.start();
        logger.info("process() entry "+this.entryName);
        String tmpLine;
        PDORecordConfiguration rc = null;

        try {
            BufferedReader input = new BufferedReader (itemReader);
            DelimitedStringUtil dsu = new DelimitedStringUtil(',');
            while((tmpLine = input.readLine()) != null) {
                // Counts every line read, including empty and header lines.
                pdoStatistics.lineCount++;
                if(tmpLine.length() > 0){
                    if(tmpLine.charAt(0) == '#') {
                        // new record type
                        rc = findRecordConfiguration(tmpLine);
                    } else if (rc != null) {
                        // process data
                        this.processSW.start();
                        // Each data line is timed by processSW, separately from the totalSW run
                        // over the whole stream.
                        processLine(rc, extractTokens(dsu.parse(tmpLine), rc));
                        this.processSW.stop();
                    }
                }
            }
        } catch (IOException ex) {
            logger.error("PDOProcessor.process() ioException while reading input stream ", ex)  ;
            throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", ex);
        }

        logger.info("Processing of input stream complete line count: " + pdoStatistics.lineCount);
        this.totalSW.pause();
    }

    /**
     * Returns as soon as a name belongs to exactly one record; otherwise it narrows to the records
     * shared by all names that belong to several. Example: if A is in {X,Y,Z}, B is in {X,Y} and C
     * is in {Y,W}, then A seeds {X,Y,Z}, B cuts it to {X,Y} and C cuts it to {Y}, so Y is
     * returned. Returns null, after a warning, when no single record remains.
     */
    private PDORecordConfiguration findRecordConfiguration(String headerTxt)
            throws JLoaderException {

        // remove leading character signifying header and parse into token
        DelimitedStringUtil dsu = new DelimitedStringUtil(',');
        Iterator columnNames = dsu.parse(headerTxt.substring(1));

        String columnName;
        Map candidateMap = null;
        boolean seeded = false;
        Map record;
        PDORecordConfiguration rc = null;    // result

        if (_columnMap == null) {
            initializeColumnMap();
        }

        // record the column names in header order
        _counterCatalog = new ArrayList();
        candidateMap = new HashMap();
        while (columnNames.hasNext()) {
            // The loop keeps running after rc is set so the full header still goes into the
            // catalog.
            columnName = (String) columnNames.next();

            // store in counter catalog
            _counterCatalog.add(columnName);

            // find configuration
            record = (Map) _columnMap.get(columnName);
            if (rc == null) {
                if (record != null) {
                    if (record.size() == 1) {
                        // common case
                        rc = getFirstValue(record);
                    } else {
                        // found more than one record with this name, keep track of it
                        if (!seeded) {
                            // Only names found in more than one record seed or narrow the
                            // candidates; names not in the column map are ignored.
                            candidateMap.putAll(record);
                            seeded = true;
                        } else {
                            // remove all records that do not match on this column
                            Iterator keys = candidateMap.keySet().iterator();
                            while(keys.hasNext()) {
                                if (! record.containsKey(keys.next()))  keys.remove();
                            }

                            // if we eliminated to the point where only one record remains, store it
                            if (candidateMap.size() == 1) {
                                rc = getFirstValue(candidateMap);
                            }
                        }
                    }
                }
            }
        }

        // warn if no unique record configuration was found
        if (rc == null) {
            // A non-empty map here means several candidates survived; an empty one means no name
            // matched several records or the narrowing removed every candidate.
            if (candidateMap.size() > 0) {
                StringBuffer buff = new StringBuffer();
                Iterator values = candidateMap.values().iterator();
                while (values.hasNext()) {
                    PDORecordConfiguration candidate = (PDORecordConfiguration)values.next();
                    buff.append("," + candidate.getRecordType());
                }
                logger.warn("Configuration problem. Given column names match multiple record types: '"
                 + headerTxt + "' -> {" + buff.toString().substring(1) + "}");

            } else {
                logger.warn("Configuration problem. No match found for header: '" + headerTxt + "'");
            }
        }
        return rc;
    }

    /**
     * Pairs header names with data tokens by position, stopping when either runs out, then emits
     * values in rc's counter order with "" for counters the line lacks. Example: header "#b,a",
     * line "2,1" and counters [a,b,c] give "1", "2", "". A name repeated in the header keeps its
     * last token.
     */
    private Iterator extractTokens(Iterator tokens, PDORecordConfiguration rc) {

        List orderedTokens = new ArrayList();
        Map tokenMap = new HashMap();
        String value, key;
        int tokensIndex = 0;
        while(tokensIndex < _counterCatalog.size() && tokens.hasNext()) {
            key = (String)_counterCatalog.get(tokensIndex++);
            tokenMap.put(key, tokens.next());
        }

        // order them
        List counterList = rc.getCounterNameList();
        Iterator keys = counterList.iterator();
        while(keys.hasNext()) {
            key = (String) keys.next();
            value = (String) tokenMap.get(key);
            if (value != null) {
                orderedTokens.add(value);
            } else {
                orderedTokens.add("");  // fill in
            }
        }
        return orderedTokens.iterator();
    }

    private void initializeColumnMap() throws JLoaderException {
        _columnMap = new HashMap();
        // Runs once per instance; a SQLException while filling the map is wrapped as a fatal
        // JLoaderException.
        PDOColumnMapDAO columnMapDAO = new PDOColumnMapDAO(getConnection());
        try {
            columnMapDAO.fetchMapData(_columnMap, this.config);
        } catch (SQLException e) {
            throw new JLoaderException("Fatal error reading column map configuration", e);
        }
    }

    /**
     * Returns a value of the map, or null for a null or empty map; both callers pass maps holding
     * exactly one entry.
     */
    private  PDORecordConfiguration getFirstValue(Map map) {
        Iterator iter;
        PDORecordConfiguration retValue = null;
        if (map != null && map.size() != 0) {
            iter = map.values().iterator();
            retValue = (PDORecordConfiguration)iter.next();
        }
        return retValue;
    }
}
