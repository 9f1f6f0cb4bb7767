package com.jalnorex.jloader.processor.impl.pdo;

/**
 * PDORecordKey is a key used to track records, built from the record type
 * and the key values appended to it, with a count of duplicates seen
 */
public class PDORecordKey 
{
    /**
     * The separator keeps appended parts from running together; for type "T" with keys "1" and "2"
     * the key becomes "T-#-1-#-2".
     */
    private static String SEPARATOR = "-#-";

    private String key = null;
    private String recordType = null;
    /**
     * The duplicate count is left out of hashCode and equals, so a key's identity does not change
     * as duplicates are counted.
     */
    private int duplicateCount = 0;

    public PDORecordKey(String recordType)
    {
        this.recordType = recordType;
        key = recordType;
    }

    /**
     * given a key value, add it to the key
     * @param pk
     */
    public void appendKey(String pk)
    {
        key = key + SEPARATOR + pk;
    }

    public String getKey()
    {
        return key;
    }

    public void incDuplicates()
    {
        duplicateCount++;
    }

    public int getDuplicateCount()
    {
        return duplicateCount;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // if the given object is not a RecordKey return false
        if(obj instanceof PDORecordKey)
            return this.equals((PDORecordKey) obj);
        else
            return false;
    }

    public boolean equals(PDORecordKey pdoKey)
    {
        boolean result = false;
        // The record type is compared as well as the key, but since the key always starts with the
        // record type, equal keys already imply the same type.
        if((recordType.compareTo(pdoKey.recordType)==0) && (key.compareTo(pdoKey.key)==0))
            result = true;
        return result;
    }

    @Override
    public String toString()
    {
        return key + " duplicate count: " + duplicateCount;
    }

}
