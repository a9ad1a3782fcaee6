/*
 * Lists the five criteria a search can use.
 */
package app.support;

public enum SearchMode {
    BY_SERVICE,
    BY_USER,
    BY_GROUP,
    BY_TEXT,
    BY_EMPLOYEE
}
