/*
 * Names the operators a search query can use: none, contains, begins, equality, four orderings, in
 * and between.
 */
package com.sytelin.chat.models;

public enum SearchQueryOperator {
    SearchQueryOperatorNone,
    SearchQueryOperatorContains,
    SearchQueryOperatorBegins,
    SearchQueryOperatorEQ,
    SearchQueryOperatorLT,
    SearchQueryOperatorLTE,
    SearchQueryOperatorGT,
    SearchQueryOperatorGTE,
    SearchQueryOperatorIn,
    SearchQueryOperatorBetween,
}
