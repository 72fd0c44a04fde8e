/*
 * Exception that carries a numeric error code with its message, plus an optional error type and
 * trace id. getLocalizedMessage puts the code in front, so code 404 with message "Not found" gives
 * "ErrorCode 404 Not found".
 */
package com.sytelin.chat.models;

import androidx.annotation.Nullable;

public class SytelinException extends Exception {
    protected int code;
    protected String type;
    protected String traceId;

    /**
     * Leaves type and traceId null.
     */
    public SytelinException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SytelinException(int code, String type, String message, String trace) {
        super(message);
        this.code = code;
        this.type = type;
        this.traceId = trace;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    @Override
    @Nullable
    public String getMessage() {
        return super.getMessage();
    }

    public String getTraceId() {
        return traceId;
    }

    @Nullable
    @Override
    public String getLocalizedMessage() {
        // A null message shows as "ErrorCode 5 null" through string concatenation.
        return "ErrorCode " + getCode() + " " + super.getLocalizedMessage();
    }
}
