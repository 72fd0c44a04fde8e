/*
 * Fluent builder for a profile update. Each setter stores one string and returns the same request
 * so calls chain, and execute sends all four values to ClientWrapper.setProfile and relays the
 * outcome to the caller's callback. A field the caller never sets still goes out as an empty
 * string.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VUserCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UserCallback;

public class SetProfileRequest {
    private String firstName = "";
    private String lastName = "";
    private String avatar = "";
    private String metadata = "";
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

    public SetProfileRequest setMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Sends the current field values. An error in the returned status goes to onError, and any
     * other result goes to onResult with the returned user.
     */
    public void execute(@NonNull UserCallback setProfileCallback) {
        ClientWrapper.setProfile(firstName, lastName, avatar, metadata, new VUserCallback() {
            @Override
            public void onResult(User user, Status status) {
                // A null status is skipped, so control reaches the success branch.
                if (status != null && status.getError() != null) {
                    setProfileCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }

                Log.i(TAG, "onResult: " + user.toString());
                setProfileCallback.onResult(user);
            }
        });
    }
}
