/*
 * Pages through the users listed as inclusions or exclusions for one privacy key. The Builder
 * turns the enum key into its wire string and the exception type into its ordinal, and can seed a
 * next token. loadNext passes this query to ClientWrapper.getPrivacyExceptions. Its callback
 * updates loading, hasNext and nextToken before handing the list or the error to the caller.
 */
package com.sytelin.chat.models.settings;

import android.util.Log;

import com.sytelin.chat.sytelin_callbacks.PrivacyExceptionsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class PrivacyExceptionListQuery {
    private static final String TAG = PrivacyExceptionListQuery.class.getSimpleName();

    private int count;
    private String nextToken;
    private String privacyKey;
    /**
     * Ordinal of PrivacyExceptionType: 0 for Inclusion and 1 for Exclusion, so reordering that
     * enum changes this value.
     */
    private int exceptionType;

    private boolean loading;
    /**
     * False until a response carries a page.
     */
    private boolean hasNext;

    private PrivacyExceptionListQuery(Builder builder) {
        this.count = builder.count;
        this.nextToken = builder.nextToken;
        this.privacyKey = builder.privacyKey;
        this.exceptionType = builder.exceptionType;
    }

    public static class Builder {
        private int count = 10;
        private String nextToken = "";
        private String privacyKey = "";
        private final int exceptionType;

        /**
         * Both arguments are dereferenced at once, so neither may be null.
         */
        public Builder(PrivacyKey privacyKey, PrivacyExceptionType exceptionType) {
            this.privacyKey = privacyKey.toString();
            this.exceptionType = exceptionType.ordinal();
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder next(String nextToken) {
            this.nextToken = nextToken;
            return this;
        }

        public PrivacyExceptionListQuery build() {
            return new PrivacyExceptionListQuery(this);
        }
    }

    public void loadNext(PrivacyExceptionsCallback privacyExceptionsCallback) {
        Log.i(TAG, "load: privacy exceptions query started");
        // Set before the wrapper call, so a synchronous answer that clears it is not undone.
        loading = true;
        ClientWrapper.getPrivacyExceptions(this, (privacyExceptions, page, status) -> {
            try {
                // An error returns before the paging state changes, so hasNext and nextToken keep
                // their previous values; a null status is caught and treated as no error.
                if (status.getError() != null) {
                    loading = false;
                    privacyExceptionsCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }

            // Paging state is advanced from the page, when there is one, before the null-list
            // check, so it moves forward even when no exceptions come back.
            if (page != null) {
                hasNext = !page.isLastPage();
                nextToken = page.getNextToken();
            }

            if (privacyExceptions == null) {
                loading = false;
                privacyExceptionsCallback.onResult(null);
                return;
            }

            Log.i(TAG, "onResult: " + Arrays.asList(privacyExceptions));
            loading = false;
            privacyExceptionsCallback.onResult(Arrays.asList(privacyExceptions));

        });
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the token given to the builder, or, after a response with a page, that page's next
     * token.
     */
    public String getNext() {
        return nextToken;
    }

    public void setCount(int limit) {
        this.count = limit;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean getHasNext() {
        return hasNext;
    }
}
