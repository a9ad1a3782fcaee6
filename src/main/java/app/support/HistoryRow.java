/*
 * Pairs a row id with the ContentValues read for it; both fields are set only in the constructor
 * and read through getters.
 */
package app.support;

import android.content.ContentValues;

public class HistoryRow {
    private long id;
    private ContentValues values;

    public HistoryRow(long id, ContentValues values) {
        this.id = id;
        this.values = values;
    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }
}
