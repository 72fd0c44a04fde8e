/*
 * Progress snapshot for an attachment upload that adds messageId, channelId, uploadId, tid,
 * fileSize and a Status to the base fraction and done flag. Every extra field is public and
 * defaults to 0.
 */
package com.sytelin.chat.models.attachment;

import com.sytelin.chat.models.Status;

public class AttachmentProgress extends Progress {
    public long messageId = 0;
    public long channelId = 0;
    public long uploadId = 0;
    public long tid = 0;
    public long fileSize = 0;
    public Status status;

    public AttachmentProgress(float progress, boolean done, long messageId, long channelId, long uploadId, long tid, long fileSize, Status status) {
        super(progress, done);
        this.messageId = messageId;
        this.channelId = channelId;
        this.uploadId = uploadId;
        this.tid = tid;
        this.fileSize = fileSize;
        this.status = status;
    }
}
