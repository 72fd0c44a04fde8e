/*
 * Progress snapshot for a file transfer that adds tid, url, localPath and a Status to the base
 * fraction and done flag. Only url and status are public.
 */
package com.sytelin.chat.models.attachment;

import com.sytelin.chat.models.Status;

public class FileProgress extends Progress {
    public FileProgress(float progress, boolean done, long tid, String url, String localPath, Status status) {
        super(progress, done);
        this.tid = tid;
        this.url = url;
        this.localPath = localPath;
        this.status = status;
    }

    long tid = 0;
    String localPath;
    public String url;
    public Status status;
}
