/*
 * Inclusion or exclusion list; PrivacyExceptionListQuery sends its ordinal, so the order of the
 * constants matters.
 */
package com.sytelin.chat.models.settings;

public enum PrivacyExceptionType {
    Inclusion,
    Exclusion
}
