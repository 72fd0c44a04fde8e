/*
 * Describes a new channel (type, uri, subject, metadata, avatar URL, members) assembled with the
 * nested Builder, and sends it with execute(). execute() passes every field to
 * ClientWrapper.createChannel and turns the reply into either onError or onResult on the given
 * ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class CreateChannelRequest {
    private final String type;
    private final String uri;
    private final String subject;
    private final String metadata;
    private final String avatarUrl;
    private final List<Member> members;

    public CreateChannelRequest(Builder builder) {
        this.type = builder.type;
        this.uri = builder.uri;
        this.subject = builder.subject;
        this.metadata = builder.metadata;
        this.avatarUrl = builder.avatarUrl;
        this.members = builder.members;
    }

    public static class Builder {
        /**
         * Only type is required, through the Builder constructor; the other strings default to
         * empty and members to an empty list, so an unset field reaches createChannel as empty
         * rather than null.
         */
        private final String type;
        private String uri = "";
        private String subject = "";
        private String metadata = "";
        private String avatarUrl = "";
        private List<Member> members = new ArrayList<>();

        public Builder(@NonNull String type) {
            this.type = type;
        }

        public Builder withUri(@NonNull String uri) {
            this.uri = uri;
            return this;
        }

        public Builder withSubject(@NonNull String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withMetadata(@NonNull String metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder withAvatarUrl(@NonNull String avatarUri) {
            this.avatarUrl = avatarUri;
            return this;
        }

        public Builder withMembers(@NonNull List<Member> members) {
            // The caller's list is kept as the same object, not copied, so changes made to it
            // before execute() show up in the request.
            this.members = members;
            return this;
        }


        public CreateChannelRequest build() {
            return new CreateChannelRequest(this);
        }
    }

    public void execute(@NonNull ChannelCallback createChannelCallback) {
        ClientWrapper.createChannel(type, uri, subject, metadata, avatarUrl, members, (channel, status) -> {
            // A non-null error goes to onError and stops there. If status itself is null,
            // getError() throws, the NullPointerException is swallowed, and control falls through
            // to onResult with the channel from the reply.
            try {
                if (status.getError() != null) {
                    createChannelCallback.onError(status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            createChannelCallback.onResult(channel);
        });
    }
}
