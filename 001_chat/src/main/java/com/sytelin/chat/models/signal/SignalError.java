/*
 * Serializable SignalError model class that declares no fields or methods.
 */
package com.sytelin.chat.models.signal;

import java.io.Serializable;

public class SignalError implements Serializable {
}
