package com.jalnorex.jloader.processor.impl.pdo;

/**
 * Holds run counters that processors in this package update directly, such as lineCount for each
 * line read, and formats them on one line.
 */
public class PDOStatistics 
{
    protected int lineCount = 0;
    protected int matchedRecordCount = 0;
    protected int unmatchedRecordCount = 0;
    protected int batchedInsertCount = 0;
    protected int successfulProcedureCount = 0;
    protected int failedProcedureCount = 0;

    @Override
    public String toString() {
        // Output follows the label's order, for example "10, 8 / 1, 3, 2 / 0".
        StringBuffer result = new StringBuffer();
        result
                .append("# lines, records matched/unmatched, batched inserts, post load procedures successful/failed: ");
        result.append(lineCount).append(", ");
        result.append(matchedRecordCount);
        result.append(" / ").append(unmatchedRecordCount);
        result.append(", ").append(batchedInsertCount);
        result.append(", ").append(successfulProcedureCount);
        result.append(" / ").append(failedProcedureCount);
        return result.toString();
    }
}
