/*
 * Wraps a single string payload that is set once through the constructor.
 */
package com.sytelin.chat.models;

public class Result {
    String data;

    public Result(String data) {
        this.data = data;
    }


}
