/*
 * Models a file attachment, either assembled by the app through Builder or filled from complete
 * data by the public constructor. tid links an attachment to the upload callbacks kept in
 * ClientWrapper's static maps, because setUploaderProgress and setUploaderCompletion store their
 * callbacks under it. Apart from filePath, no property can change once the object exists.
 */
package com.sytelin.chat.models.attachment;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.io.Serializable;

public class Attachment implements Serializable {
    /**
     * Stays 0 unless the twelve-argument constructor is used, because neither Builder nor the
     * private constructor sets it.
     */
    private long id;
    private long messageId;
    private String name;
    private String type;
    private String metadata;
    /**
     * Backs both getSize and getUploadedFileSize, and Builder fills it from setFileSize.
     */
    private long size;
    private String url;
    private long createdAt;
    private String userId;
    private long tid;
    private String filePath;
    /**
     * Final, so every constructor must assign it.
     */
    private final boolean upload;

    /**
     * Leaves id, messageId, createdAt and userId at their defaults of 0 or null.
     */
    private Attachment(long tid, String name, String type, String metadata, long size, String filePath, String url,
                       boolean upload) {
        this.name = name;
        this.type = type;
        this.metadata = metadata;
        this.size = size;
        this.url = url;
        this.filePath = filePath;
        this.upload = upload;
        this.tid = tid;
    }

    public Attachment(long id, long messageId, String name, String type, String metadata, long size, String url, long createdAt,
                      String userId, long tid, String filePath, boolean upload) {
        this.id = id;
        this.messageId = messageId;
        this.name = name;
        this.type = type;
        this.metadata = metadata;
        this.size = size;
        this.url = url;
        this.createdAt = createdAt;
        this.userId = userId;
        this.filePath = filePath;
        this.upload = upload;
        this.tid = tid;
    }

    /**
     * Copies every Builder field into the instance. id stays 0, and the builder's fileSize becomes
     * size.
     */
    private Attachment(Builder builder) {
        tid = builder.tid;
        url = builder.url;
        filePath = builder.filePath;
        type = builder.type;
        name = builder.name;
        metadata = builder.metadata;
        upload = builder.upload;
        size = builder.fileSize;
        createdAt = builder.createdAt;
        messageId = builder.messageId;
        userId = builder.userId;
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

    /**
     * Returns the same field as getSize.
     */
    public long getUploadedFileSize() {
        return size;
    }

    public long getTid() {
        return tid;
    }

    public long getId() {
        return id;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getSize() {
        return size;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUpload() {
        return upload;
    }

    /**
     * The map is static and keyed by tid, so another Attachment with the same tid reaches the same
     * entry, and the registration is not tied to this object.
     */
    public void setUploaderProgress(ProgressCallback callback) {
        ClientWrapper.attachmentProgressCallbacks.put(tid, callback);
    }

    /**
     * Keyed by tid in the same way as setUploaderProgress, but in the completion-callback map.
     */
    public void setUploaderCompletion(ActionCallback callback) {
        ClientWrapper.attachmentActionCallbacks.put(tid, callback);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @NonNull
    @Override
    public String toString() {
        return "Attachment{" +
                "id=" + id +
                ", messageId=" + messageId +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", metadata='" + metadata + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", createdAt=" + createdAt +
                ", userId='" + userId + '\'' +
                ", tid=" + tid +
                ", filePath='" + filePath + '\'' +
                ", upload=" + upload +
                '}';
    }

    public static class Builder {
        /**
         * Defaults to the current time in milliseconds, so two builders created in the same
         * millisecond get the same tid unless withTid overrides it.
         */
        private long tid = System.currentTimeMillis();
        /**
         * Public and not final, unlike url and type, so callers can change it directly before
         * build.
         */
        public String filePath;
        private final String url;
        private final String type;
        private String name;
        private String metadata;
        private boolean upload;
        private long fileSize;
        private long createdAt;
        private long messageId;
        private String userId;

        public Builder(String filePath, String url, @NonNull String type) {
            this.url = url;
            this.type = type;
            this.filePath = filePath;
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

        public Builder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder withTid(long tid) {
            this.tid = tid;
            return this;
        }

        public Builder withMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setFileSize(long size) {
            this.fileSize = size;
            return this;
        }

        /**
         * Each call makes a new Attachment from the current values, so repeated builds from one
         * builder share the same tid.
         */
        public Attachment build() {
            return new Attachment(this);
        }
    }
}
