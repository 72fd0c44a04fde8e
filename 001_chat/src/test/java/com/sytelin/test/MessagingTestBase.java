/*
 * Gives messaging tests a way to build plain text messages, send them from either side and read
 * back the results. Messages from the connected client go through ChannelOperator with a callback
 * that fills a Result, which send then reads. Messages from other users go straight to the
 * server's Messages API under that user's identity. The callback adapters route success to
 * Result.set and errors to Result.fail, so a test can check either outcome.
 */
package com.sytelin.test;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;

import java.util.ArrayList;
import java.util.List;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Messages;

/** Alice connected, channels with other users, and messages sent by her or by them. */
public abstract class MessagingTestBase extends ChannelTestBase {

    /**
     * Only the channel id and body are set on the builder; every other message field keeps the
     * builder's default.
     */
    protected static Message text(long channelId, String body) {
        return new Message.MessageBuilder(channelId).setBody(body).build();
    }

    /** Sends as the connected user and waits for the sent message. */
    protected Message send(long channelId, String body) {
        // sendMessage reports through messageInto, so sent receives either the stored message or
        // the SytelinException.
        Result<Message> sent = new Result<>();
        ChannelOperator.build(channelId).sendMessage(text(channelId, body), messageInto(sent));
        return sent.get();
    }

    /** Sends as another user through the peer API. */
    protected Message sendAs(String userId, long channelId, String body) throws Exception {
        // Unlike send, this returns the message directly and throws on failure instead of filling
        // a Result.
        return Messages.sendMessage(ChatServer.as(userId), channelId, text(channelId, body));
    }

    /**
     * An error hands the SytelinException to fail, so the Result holds either a value or an error
     * for the test to read.
     */
    protected static MessageCallback messageInto(Result<Message> result) {
        return new MessageCallback() {
            public void onResult(Message message) {
                result.set(message);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        };
    }

    protected static MessagesCallback listInto(Result<List<Message>> result) {
        return new MessagesCallback() {
            public void onResult(List<Message> messages) {
                result.set(messages);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        };
    }

    /**
     * Bodies come out in the order of the given list, so a test can compare a whole conversation
     * with one list equality.
     */
    protected static List<String> bodies(List<Message> messages) {
        List<String> bodies = new ArrayList<>();
        for (Message m : messages) bodies.add(m.getBody());
        return bodies;
    }
}
