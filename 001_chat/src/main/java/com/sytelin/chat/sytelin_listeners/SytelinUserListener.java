/*
 * Marker interface for user events; it declares no methods, so implementers have nothing to
 * override.
 */
package com.sytelin.chat.sytelin_listeners;

public interface SytelinUserListener {
}
