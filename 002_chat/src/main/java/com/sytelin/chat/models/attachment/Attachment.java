/*
 * Describes a file attached to a message and ties it to upload callbacks. Builder-made attachments
 * draw a tid from a static counter. setUploaderProgress and setUploaderCompletion then store
 * callbacks in static ClientWrapper tables under that tid rather than on the object. The class is
 * Serializable, but the static counter is not part of any instance's state.
 */
package com.sytelin.chat.models.attachment;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class Attachment implements Serializable {

    /**
     * Shared by every instance; incrementAndGet on a counter starting at 0 makes the first builder
     * tid 1.
     */
    private static AtomicInteger tidCounter = new AtomicInteger();
    private long tid = 0;
    private long uploadId;
    private String name = "";
    private String type = "";
    private String metadata = "";
    private long fileSize;
    private String url = "";
    private boolean upload;

    /**
     * Takes the tid as given instead of drawing from the counter, so a tid set here is not
     * coordinated with builder-assigned ones.
     */
    private Attachment(long tid, String name, String type, String metadata, long uploadedFileSize, String url, boolean upload) {
        this.tid = tid;
        this.name = name;
        this.type = type;
        this.metadata = metadata;
        this.fileSize = uploadedFileSize;
        this.url = url;
        this.upload = upload;
    }

    /**
     * Builder-made attachments take the next tid from a shared counter, so each registers its
     * upload callbacks under its own tid. File size stays 0, since only the private full
     * constructor sets it.
     */
    private Attachment(Builder builder) {
        tid = tidCounter.incrementAndGet();
        url = builder.url;
        type = builder.type;
        // Builder name and metadata default to null, so leaving either unset replaces the "" field
        // initializer with null.
        name = builder.name;
        metadata = builder.metadata;
        upload = builder.upload;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getUploadedFileSize() {
        return fileSize;
    }

    /**
     * The callback is keyed by this attachment's tid in a static ClientWrapper table and is not
     * held by this object.
     */
    public void setUploaderProgress(ProgressCallback progressCallback) {
        ClientWrapper.attachmentProgressCallbacks.put(tid, progressCallback);
    }

    /**
     * Stored the same way as the progress callback, under this attachment's tid.
     */
    public void setUploaderCompletion(ActionCallback actionCallback) {
        ClientWrapper.attachmentActionCallbacks.put(tid, actionCallback);
    }

    public static class Builder {
        private final String url;
        private final String type;
        private String name;
        private String metadata;
        private boolean upload;

        /**
         * url and type are required and final; name, metadata and upload stay null, null and false
         * unless their setters are called.
         */
        public Builder(@NonNull String url, @NonNull String type) {
            this.url = url;
            this.type = type;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setUpload(boolean upload) {
            this.upload = upload;
            return this;
        }

        public Attachment build() {
            return new Attachment(this);
        }
    }
}
