/*
 * Serializable TurnServer model class that declares no fields or methods.
 */
package com.sytelin.chat.models.signal;

import java.io.Serializable;

public class TurnServer implements Serializable {
}
