package com.jalnorex.jloader.processor.impl.pdo;

import java.util.Hashtable;

/**
 * PDORecordKeyCache is a cache of record keys used to detect duplicates
 */
public class PDORecordKeyCache extends Hashtable {
    static final long serialVersionUID = 7964090602183206314L;

    /**
     * Returns null the first time a key is seen and stores it. Later equal keys return the stored
     * instance with its duplicate count raised; the argument itself is not stored.
     */
    public PDORecordKey isDuplicate(PDORecordKey pdo)
    {
        PDORecordKey result = (PDORecordKey) this.get(pdo);

        if(null == result)
            // for each new, add it to the cache and return null
            this.addPDORecordKey(pdo);
        else
        {
            result.incDuplicates();
        }
        return result;
    }

    private void addPDORecordKey(PDORecordKey pdo)
    {
        // Key and value are the same object, so the stored instance can be looked up with any
        // equal key.
        put(pdo,pdo);
    }
}
