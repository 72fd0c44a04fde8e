/*
 * Serializable model class Image that declares no fields or methods.
 */
package com.sytelin.chat.models.link;

import java.io.Serializable;

public class Image implements Serializable {
}
