/*
 * Serializable model class BodyAttribute that declares no fields or methods.
 */
package com.sytelin.chat.models.message;

import java.io.Serializable;

public class BodyAttribute implements Serializable {
}
