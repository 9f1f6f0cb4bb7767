package com.jalnorex.jloader.processor.impl.util.sql;

/**
 * Status and message returned by a post-load procedure; a status other than 0 is a failure.
 */
public class SqlProcedureResult {

    private int result;

    private String message;

    public SqlProcedureResult(int result, String message) {
        this.result = result;
        this.message = message;
    }

    /**
     * 0 is success; any other value is a failure, with the reason in the message.
     */
    public int getResult() {
        return result;
    }

    public String toString() {
        return "result " + result + " message " + message;
    }
}
