/*
 * Delivers a fetched attachment list with a string-keyed map of users, or a SytelinException on
 * failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.user.User;

import java.util.List;
import java.util.Map;

public interface AttachmentsCallback {
    void onResult(List<Attachment> attachments, Map<String, User> users);

    void onError(SytelinException exception);
}
