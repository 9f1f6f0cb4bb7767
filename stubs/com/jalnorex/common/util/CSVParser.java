/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a one-line CSV parser handing on to commons-csv.
 */
package com.jalnorex.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class CSVParser {

    private CSVFormat _format;

    public CSVParser(char delimiter) {
        _format = CSVFormat.DEFAULT.builder().setDelimiter(delimiter).get();
    }

    /**
     * @return the fields of one line
     */
    public Iterator parse(String line) {
        List fields = new ArrayList();
        try {
            org.apache.commons.csv.CSVParser parser = _format.parse(new StringReader(line));
            for (CSVRecord record : parser) {
                for (String field : record) {
                    fields.add(field);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to parse line: " + line, e);
        }
        return fields.iterator();
    }
}
