/*
 * Holds one flag telling whether a message page was the last one.
 */
package com.sytelin.chat.models.message;

public class MessagesPage {

  boolean isLastPage = false;

  public MessagesPage(boolean isLastPage) {
    this.isLastPage = isLastPage;
  }
}
