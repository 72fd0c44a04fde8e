/*
 * Log levels declared from None to Verbose, so ordinals run from 0 to 5.
 */
package com.sytelin.chat.models;

public enum SCTLogLevel {
    None, Fatal, Error, Warning, Info, Verbose
}
