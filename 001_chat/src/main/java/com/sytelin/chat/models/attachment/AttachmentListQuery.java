package com.sytelin.chat.models.attachment;

import android.util.Log;

import com.sytelin.chat.callback.VAttachmentsCallback;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Types;
import com.sytelin.chat.sytelin_callbacks.AttachmentsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stateful pager over a channel's attachments; each load call overwrites direction, anchor and
 * mode before the request.
 */
public class AttachmentListQuery {
    private static final String TAG = AttachmentListQuery.class.getSimpleName();
    private long channelId;
    private long attachmentId;
    private long timestamp;
    private String[] types;
    private int count;
    private boolean reversed = false;
    private boolean loading;
    private boolean hasNext = true;

    public enum QueryBy {
        AttachmentId,
        Timestamp,
    }

    /**
     * A field that survives across calls; load may force it to AttachmentId.
     */
    QueryBy queryAttachmentBy = QueryBy.AttachmentId;
    Types.Direction direction = Types.Direction.DirectionPrevious;
    private ListQueryPage listQueryPage;

    private AttachmentListQuery(Builder builder) {
        this.channelId = builder.channelId;
        this.attachmentId = builder.attachmentId;
        this.timestamp = builder.timestamp;
        this.count = builder.count;
        this.types = builder.types;
    }

    /**
     * Only channelId, limit and types are settable; the anchor id and timestamp start at 0.
     */
    public static class Builder {
        private final long channelId;
        private long attachmentId;
        private long timestamp;
        /**
         * Also decides hasNext for near loads, so it should match the server page size.
         */
        private int count = 10;
        private String[] types;

        /**
         * Creates the builder specifying the channel id.
         *
         * @param channelId The channel id.
         */
        public Builder(long channelId) {
            this.channelId = channelId;
        }

        /**
         * Sets the maximum number of attachments to get.
         *
         * @param count int - The number of attachments. Default is 10.
         * @return this.
         */
        public Builder setLimit(int count) {
            this.count = count;
            return this;
        }

        /**
         * Only attachments of the given types will be loaded.
         *
         * @param types The list of attachment types.
         * @return this.
         */
        public Builder withTypes(List<String> types) {
            // Copies the list into an array, so later edits to the list are not seen; a null list
            // throws.
            this.types = types.toArray(new String[0]);
            return this;
        }

        /**
         * Creates an AttachmentListQuery instance.
         *
         * @return The AttachmentListQuery instance.
         */
        public AttachmentListQuery build() {
            return new AttachmentListQuery(this);
        }
    }

    /**
     * Loading previous (older) attachments
     *
     * @param attachmentId          -  attachmentId for starting point.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings("unused")
    public void loadPrev(Long attachmentId,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionPrevious;
        this.attachmentId = attachmentId;
        this.queryAttachmentBy = QueryBy.AttachmentId;
        load(attachmentsCallback, false);
    }

    /**
     * Loading previous (older) attachments
     *
     * @param timeStamp             - time for starting point.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings("unused")
    public void loadPrev(Date timeStamp,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionPrevious;
        // A null Date throws here; the time is sent as epoch milliseconds.
        this.timestamp = timeStamp.getTime();
        this.attachmentId = 0;
        this.queryAttachmentBy = QueryBy.Timestamp;
        load(attachmentsCallback, false);
    }

    /**
     * Loading previous (older) attachments
     *
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings({"unused"})
    public void loadPrev(AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionPrevious;
        // 0 is the "no anchor" value that load checks for.
        this.attachmentId = 0;
        this.queryAttachmentBy = QueryBy.AttachmentId;
        load(attachmentsCallback, false);
    }

    /**
     * Loading next (newer) attachments
     *
     * @param attachmentId          - attachmentId for starting point.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings("unused")
    public void loadNext(Long attachmentId,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionNext;
        this.attachmentId = attachmentId;
        this.queryAttachmentBy = QueryBy.AttachmentId;
        load(attachmentsCallback, false);
    }

    /**
     * Loading next (newer) attachments
     *
     * @param timeStamp             - time for starting point.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings({"unused"})
    public void loadNext(Date timeStamp,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionNext;
        this.timestamp = timeStamp.getTime();
        this.attachmentId = 0;
        this.queryAttachmentBy = QueryBy.Timestamp;
        load(attachmentsCallback, false);
    }

    /**
     * Loading next (newer) attachments
     *
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings({"unused"})
    public void loadNext(AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionNext;
        this.attachmentId = 0;
        this.queryAttachmentBy = QueryBy.AttachmentId;
        load(attachmentsCallback, false);
    }

    /**
     * Loading attachments around the given attachment.
     *
     * @param attachmentId          - attachmentId to load around.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings({"unused"})
    public void loadNear(long attachmentId,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionNear;
        this.attachmentId = attachmentId;
        // The engine reads the query later, so the near mode is left in place for it.
        this.queryAttachmentBy = QueryBy.AttachmentId;
        load(attachmentsCallback, true);
    }

    /**
     * Loading attachments around the given time.
     *
     * @param timeStamp             - time to load around.
     * @param attachmentsCallback - Callback to notify when the request is completed.
     */
    @SuppressWarnings({"unused"})
    public void loadNear(Date timeStamp,
                         AttachmentsCallback attachmentsCallback) {
        direction = Types.Direction.DirectionNear;
        this.timestamp = timeStamp.getTime();
        this.attachmentId = 0;
        this.queryAttachmentBy = QueryBy.Timestamp;
        load(attachmentsCallback, true);
    }

    /**
     * Sets loading, builds the result handler and sends the request; isNearBy picks how hasNext is
     * worked out.
     */
    void load(AttachmentsCallback attachmentsCallback, boolean isNearBy) {

        VAttachmentsCallback vAttachmentsCallback = (attachments, queryPage, userMap, status) -> {
            // A null status throws inside the check and is swallowed here, so handling goes on as
            // if there was no error.
            try {
                if (status.getError() != null) {
                    // Cleared before the callback so the callback may start the next load.
                    loading = false;
                    attachmentsCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            // The caller gets null lists and users; listQueryPage and hasNext keep their old
            // values.
            if (attachments == null) {
                loading = false;
                attachmentsCallback.onResult(null, null);
                return;
            }
            // Set only on a non-null result, so it always matches the last page received.
            listQueryPage = queryPage;
            Log.i(TAG, "onResult: " + Arrays.asList(attachments));

            if (reversed) {
                List<Attachment> mList = Arrays.asList(attachments);
                Collections.reverse(mList);
                attachments = mList.toArray(new Attachment[0]);
            }
            // Near loads judge by size: with limit 10, 10 results give true and 7 give false.
            if (isNearBy)
                hasNext = count == attachments.length;
            else
                hasNext = !queryPage.isLastPage();

            loading = false;
            attachmentsCallback.onResult(Arrays.asList(attachments), userMap);
        };
        // Set before the request so loading() reports true while the request runs.
        loading = true;
        Log.i(TAG, "load: attachments query started");
        // A nonzero attachmentId switches to attachment-id mode; the timestamp and no-argument
        // loads reset it to 0.
        if (attachmentId != 0)
            queryAttachmentBy = QueryBy.AttachmentId;
        ClientWrapper.getChannelAttachments(this, vAttachmentsCallback);
    }

    /**
     * True from the start of a load until a result or error reaches the callback.
     */
    public boolean loading() {
        return loading;
    }

    /**
     * Returns true if there are more attachments available. Otherwise, returns false.
     *
     * @return The hasNext status.
     */
    public boolean getHasNext() {
        // Starts true so the first load is allowed before any result arrives.
        return hasNext;
    }

    /**
     * Applies from the next load and changes the size used for the near-load hasNext check.
     */
    public void setLimit(int limit) {
        count = limit;
    }
}
