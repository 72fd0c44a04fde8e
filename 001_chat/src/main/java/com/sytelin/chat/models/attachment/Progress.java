/*
 * Base progress value: a public float progress amount and a public done flag.
 */
package com.sytelin.chat.models.attachment;

public class Progress {
    public float progress;
    public boolean done;

    public Progress(float progress, boolean done) {
        this.progress = progress;
        this.done = done;
    }
}
