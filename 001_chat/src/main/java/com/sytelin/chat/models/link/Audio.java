/*
 * Serializable model class Audio that declares no fields or methods.
 */
package com.sytelin.chat.models.link;

import java.io.Serializable;

public class Audio implements Serializable {
}
