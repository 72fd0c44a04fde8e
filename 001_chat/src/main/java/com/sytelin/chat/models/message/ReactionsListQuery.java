/*
 * Pages through the reactions on one message, optionally narrowed to a single reaction key. The
 * Builder fixes the message, key and page size. loadNext can store a reaction id and then calls
 * load(), which passes this query to ClientWrapper.getReactions. Its callback clears loading,
 * records the page, hasNext and next token, and passes the reactions or the error to the caller's
 * ReactionsCallback.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.callback.VReactionsCallback;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.sytelin_callbacks.ReactionsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class ReactionsListQuery {
    private static final String TAG = ReactionsListQuery.class.getSimpleName();

    /**
     * Set only by loadNext(long, ...); it is 0 until then and keeps its last value across later
     * loadNext calls made without an id.
     */
    long reactionId;
    long messageId;
    int count;
    String key;
    /**
     * Starts empty and is replaced by the page's next token after each response that carries a
     * page.
     */
    private String nextToken = "";
    private boolean loading;
    /**
     * Starts false, so getHasNext() reports nothing more until a first response with a page says
     * otherwise.
     */
    private boolean hasNext;
    private ListQueryPage listQueryPage;


    private ReactionsListQuery(Builder builder) {
        this.messageId = builder.messageId;
        this.key = builder.key;
        this.count = builder.count;

    }

    public static class Builder {
        long messageId;
        String key = "";
        private int count = 10;


        public Builder(long messageId) {
            this.messageId = messageId;
        }

        public Builder setLimit(int count) {
            this.count = count;
            return this;
        }

        public Builder withReactionKey(String key) {
            this.key = key;
            return this;
        }


        public ReactionsListQuery build() {
            return new ReactionsListQuery(this);
        }
    }


    public void loadNext(ReactionsCallback reactionsCallback) {
        load(reactionsCallback);
    }

    public void loadNext(long reactionId, ReactionsCallback reactionsCallback) {
        this.reactionId = reactionId;
        load(reactionsCallback);
    }

    void load(ReactionsCallback reactionsCallback) {
        VReactionsCallback vReactionsCallback = (reactions, page, status) -> {
            try {
                // Errors end the load without changing hasNext or nextToken; a null status throws
                // inside the try and is ignored, so handling moves on.
                if (status.getError() != null) {
                    loading = false;
                    reactionsCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException e) {
            }
            if (reactions == null) {
                loading = false;
                reactionsCallback.onResult(null);
                return;
            }
            listQueryPage = page;
            Log.i(TAG, "onResult: " + Arrays.asList(reactions).toString());
            // A missing page is read as the last page: hasNext becomes false and nextToken keeps
            // its old value.
            if (page == null) {

                hasNext = false;
            } else {
                hasNext = !page.isLastPage();
                nextToken = page.getNextToken();
            }
            loading = false;

            reactionsCallback.onResult(Arrays.asList(reactions));
        };
        // Set before the wrapper call, so a synchronous answer that clears it is not overwritten
        // afterwards.
        loading = true;
        Log.i(TAG, "load: reactions query started");
        ClientWrapper.getReactions(this, vReactionsCallback);
    }

    public boolean loading() {
        return loading;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public void setLimit(int limit) {
        this.count = limit;
    }
}
