/*
 * Receives one page of attachments with its paging state, a map of users by string key, and the
 * request status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.user.User;

import java.util.Map;

public interface VAttachmentsCallback {
    void onResult(Attachment[] attachments, ListQueryPage listQueryPage, Map<String, User> userMap, Status status);
}
