/*
 * Serializable Ice model whose Builder just returns a fresh instance.
 */
package com.sytelin.chat.models.signal;

import java.io.Serializable;

public class Ice implements Serializable {

    public static class Builder {

        public Ice build() {
            return new Ice();
        }
    }
}
