/*
 * Accepts the listener that the scroll-sync classes attach in register.
 */
package gmin.app.reservations.ts.free;

interface ScrollSyncable {
    void setScrollListener(ScrollSyncListener scrollListener);
}
