/*
 * Holds the delivery state of one message. The Status parent keeps the result and error, and this
 * class adds the message id, tid, sender, recipient and an integer type code, which toString shows
 * as a readable enum name.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.Result;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.Status;

public class MessageStatus extends Status {

    /**
     * Codes 0 to 4 map onto these constants in the order listed here.
     */
    enum MessageStatusType {
        MessageStatusPending,
        MessageStatusSent,
        MessageStatusFailed,
        MessageStatusReceived,
        MessageStatusDisplayed,
    }


    long id = 0;
    long tid = 0;
    String from = "";
    String to = "";

    /**
     * The raw code is stored as given and is never checked against the enum, so any int is
     * accepted.
     */
    int type;

    public MessageStatus(Result result, SytelinException error, long id, long tid, String from, String to, int type) {
        super(result, error);
        this.id = id;
        this.tid = tid;
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public long getTid() {
        return tid;
    }


    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "MessageStatus{" +
                "id=" + id +
                ", tid=" + tid +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", type=" + getStatusType(type) +
                '}';
    }

    /**
     * Unknown codes, such as 7 or -1, fall to the default and read as MessageStatusPending, the
     * same as 0.
     */
    private MessageStatusType getStatusType(int type) {
        switch (type) {
            case 0:
                return MessageStatusType.MessageStatusPending;
            case 1:
                return MessageStatusType.MessageStatusSent;
            case 2:
                return MessageStatusType.MessageStatusFailed;
            case 3:
                return MessageStatusType.MessageStatusReceived;
            case 4:
                return MessageStatusType.MessageStatusDisplayed;
            default:
                return MessageStatusType.MessageStatusPending;
        }

    }
}
