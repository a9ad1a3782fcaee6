/*
 * Holds one search result row: the reservation row id, start time in milliseconds, colour resource
 * for the group marker, resource and employee names, and an expanded flag that starts false.
 */
package app.search;

public class SearchResultItem {
    public SearchResultItem(long _rowId, long _timeMillis, int _colorRes,
                            String _resName, String _emplName) {
        rowId = _rowId;
        timeMillis = _timeMillis;
        colorRes = _colorRes;
        resourceName = _resName;
        employeeName = _emplName;
        expanded = false;
    }
    public long rowId;
    public long timeMillis;
    public int colorRes;
    public String resourceName;
    public String employeeName;
    public boolean expanded;
}
