/*
 * Collects profile changes through chained setters and sends them in one ClientWrapper.setProfile
 * call on execute, reporting either the updated user or the error to a UserCallback. Every field
 * goes out on each call, so any field the caller did not set is sent with its default value.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Map;

public class SetProfileRequest {

    /**
     * Text fields default to empty strings, while metadataMap stays null unless setMetadataMap is
     * called.
     */
    private String username = "";
    private String firstName = "";
    private String lastName = "";
    private String avatar = "";
    private Map<String, String> metadataMap;

    private static final String TAG = SetProfileRequest.class.getSimpleName();

    public SetProfileRequest setFirstName(@NonNull String firstName) {
        this.firstName = firstName;
        return this;
    }

    public SetProfileRequest setLastName(@NonNull String lastName) {
        this.lastName = lastName;
        return this;
    }

    public SetProfileRequest setAvatar(@NonNull String avatar) {
        this.avatar = avatar;
        return this;
    }

    public SetProfileRequest setUsername(@NonNull String username) {
        this.username = username;
        return this;
    }

    public SetProfileRequest setMetadataMap(@NonNull Map<String, String> metadataMap) {
        this.metadataMap = metadataMap;
        return this;
    }

    public void execute(@NonNull UserCallback setProfileCallback) {
        // The argument order differs from the field order: username is passed last, after the
        // metadata map.
        ClientWrapper.setProfile(firstName, lastName, avatar, metadataMap, username, (user, status) -> {
            try {
                if (status.getError() != null) {
                    setProfileCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            // When status is null, the exception from getError is swallowed above, so control
            // reaches this success path.
            Log.i(TAG, "onResult: " + user.toString());
            setProfileCallback.onResult(user);
        });
    }
}
