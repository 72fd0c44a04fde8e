/*
 * Wraps an optional SytelinException; isOk counts both a null error and an error with code 0 as
 * success.
 */
package com.sytelin.chat.models;

public class Status {
    SytelinException error;

    public Status(SytelinException error) {
        this.error = error;
    }

    public SytelinException getError() {
        return error;
    }

    public boolean isOk() {
        return error == null || error.code == 0;
    }
}
