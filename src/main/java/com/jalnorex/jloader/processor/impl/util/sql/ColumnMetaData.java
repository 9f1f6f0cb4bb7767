package com.jalnorex.jloader.processor.impl.util.sql;

import java.sql.Types;

/***************************************************
Class containing data for a column on an oracle table.
    Column name and column type are included.
<p>
USAGE CONTEXT: Table meta data previously retreived from
    the database using DBMetaDataUtil.getColumnData()
<p>
SEE: DBMetaDataUtil.getColumnData()
***************************************************/
public class ColumnMetaData {

    // constants representing column types that we support for columns
    public static final int COL_TYPE_UNKNOWN  = Types.OTHER;
    /**
     * The type codes match java.sql.Types values, so a code from this class can be compared
     * directly with a JDBC type. Only these four kinds are produced by
     * DBMetaDataUtil.getColumnData.
     */
    public static final int COL_TYPE_STRING = Types.VARCHAR;
    public static final int COL_TYPE_INT    = Types.INTEGER;
    public static final int COL_TYPE_FLOAT  = Types.FLOAT;
    public static final int COL_TYPE_DATE   = Types.TIMESTAMP;

    // attributes
    private String _columnName;
    /**
     * Holds one of the COL_TYPE_ codes. The constructor does not check the value, so any int is
     * accepted.
     */
    private int _columnType;
    
    /***************************************************
    Construct meta data for a table column
        @param columnName name of column
        @param columnType type of column
    ***************************************************/
    public ColumnMetaData(String columnName, int columnType) {
        _columnName = columnName;
        _columnType = columnType;
    }
    
    /**
     * Retrieve column name.
     * 
     * @return column name
     */
    public String getColumnName() {
        return _columnName;
    }

    /****************************************************
    Return db data type for the column
        @return column type
    ****************************************************/
    public int getColumnType() {
        return _columnType;
    }
    
    /****************************************************
    Boolean indicating if this ColumnMetaData represents a String column
    @return true if a String column
    ****************************************************/
    public boolean isString() {
        // Each is check is an exact match on one code. COL_TYPE_INT and COL_TYPE_UNKNOWN have no
        // such check and make all three return false.
        return (_columnType == COL_TYPE_STRING);
    }
    
    /****************************************************
    Boolean indicating if this ColumnMetaData represents a floating point column
    @return true if a float column
    ****************************************************/
    public boolean isFloat() {
        return (_columnType == COL_TYPE_FLOAT);
    }
 
    /****************************************************
    Boolean indicating if this ColumnMetaData represents a date column
    @return true if a date column
    ****************************************************/

    public boolean isDate() {
        return (_columnType == COL_TYPE_DATE);
    }
 
    /*****************************************************
    Return meta data about the column
    @return String representation of meta data about the column
    *****************************************************/
    public String toString() {
        // The type is printed as its number, for example "AMOUNT, type 6" for a float column.
        return _columnName + ", type " + _columnType; 
    }
}
