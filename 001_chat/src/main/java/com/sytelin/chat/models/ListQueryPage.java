package com.sytelin.chat.models;

/**
 * Paging state returned with each list result; both fields are fixed at construction.
 */
public class ListQueryPage {

    /**
     * Whether this is the last page.
     */
    private boolean isLastPage;

    /**
     * The token of the next page.
     */
    private String nextToken;

    /**
     * Instances are immutable, so a page can be kept and read after later loads.
     */
    public ListQueryPage(boolean isLastPage, String nextToken) {
        this.isLastPage = isLastPage;
        this.nextToken = nextToken;
    }

    /**
     * Returns true if this is the last page.
     *
     * @return The last page status.
     */
    public boolean isLastPage() {
        return isLastPage;
    }

    /**
     * Returns the token of the next page.
     *
     * @return The next page token.
     */
    public String getNextToken() {
        return nextToken;
    }
}
