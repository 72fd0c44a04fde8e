/*
 * Extends Progress with upload details: message and channel ids, url, tid, file size and status.
 * The field initializers run before the constructor body, so the arguments overwrite the defaults
 * of 0 and an empty url.
 */
package com.sytelin.chat.models.attachment;

import com.sytelin.chat.models.Status;

public class AttachmentProgress extends Progress {
    @SuppressWarnings({"unused"})
    public AttachmentProgress(float progress, boolean done, long messageId, long channelId, String url,
                              long tid, long fileSize, Status status) {
        super(progress, done);
        this.messageId = messageId;
        this.channelId = channelId;
        this.url = url;
        this.tid = tid;
        this.fileSize = fileSize;
        this.status = status;
    }

    public long messageId = 0;
    public long channelId = 0;
    public String url = "";
    public long tid = 0;
    public long fileSize = 0;
    public Status status;
}
