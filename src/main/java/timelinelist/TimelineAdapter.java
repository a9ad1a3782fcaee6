/*
 * Binds TimelineItem objects from the list passed to the constructor into inflated list_row
 * layouts for a RecyclerView. setFilter stores the search text, and each bind runs the title and
 * the note through markFilter, so a later filter change shows only on rows bound after it. A row
 * tap starts the entry editor with the parent id and entry id, and the result returns to the
 * timeline activity under request code 9301. The list is a raw ArrayList, so every element must be
 * a TimelineItem or the cast in onBindViewHolder throws.
 */
package timelinelist;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.timeline.ActTimeLine;
import gmin.app.reservations.ts.free.timeline.ActTimeLineEntryEdit;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of a vehicle's timeline: date, title and note, with the current filter text shown in bold.
 * Tapping a row opens the entry for editing.
 */
public class TimelineAdapter extends RecyclerView.Adapter {
    private ActTimeLine activity;
    private ArrayList items;
    private long parentId;
    /**
     * Never null: it starts empty and setFilter maps null to empty, so markFilter can call isEmpty
     * and length without a check.
     */
    private String filter = "";

    public static class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public RowHolder(LinearLayout dataLayout) {
            super(dataLayout);
            rowLayout = dataLayout;
        }
    }

    public TimelineAdapter(ActTimeLine activity, DatabaseHelper helper, ArrayList items, long parentId) {
        this.activity = activity;
        this.items = items;
        this.parentId = parentId;
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
    }

    /**
     * The first place where the filter occurs is set in bold; text without it is returned as is.
     */
    private CharSequence markFilter(String text) {
        if (text == null) return "";
        // An empty filter is treated as no match, because indexOf("") returns 0 and would
        // otherwise build a zero-length span. The match is case-sensitive and only the first one
        // counts: filter "oil" in "Oil change, oil filter" gives at = 12, so characters 12 to 15
        // are bold.
        int at = filter.isEmpty() ? -1 : text.indexOf(filter);
        if (at < 0) return text;
        SpannableString marked = new SpannableString(text);
        marked.setSpan(new StyleSpan(Typeface.BOLD), at, at + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout rowLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new RowHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TimelineItem item = (TimelineItem) items.get(position);
        LinearLayout row = ((RowHolder) holder).rowLayout;

        // Timeline rows take no selection, so the shared row layout's checkbox is hidden on every
        // bind.
        row.findViewById(R.id.row_cb).setVisibility(View.GONE);
        // A new Calendar in the default time zone is made per bind, so the shown day depends on
        // the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.timestamp);
        ((TextView) row.findViewById(R.id.row_date_tv)).setText(DateUtils.formatDayMonthYear(activity, cal));
        ((TextView) row.findViewById(R.id.row_date_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
        ((TextView) row.findViewById(R.id.row_title_tv)).setText(markFilter(item.title));
        ((TextView) row.findViewById(R.id.row_title_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        TextView noteView = row.findViewById(R.id.row_desc_tv);
        // A missing or empty note hides the note view. The else branch sets VISIBLE again because
        // a recycled holder may come from a row that hid it.
        if (item.note == null || item.note.isEmpty()) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setText(markFilter(item.note));
            noteView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
            noteView.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so it captures the item now shown and not the
        // one a recycled holder showed before.
        row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActTimeLineEntryEdit.class);
                intent.putExtra("pi", parentId);
                intent.putExtra("id", item.id);
                // 9301 is the code the timeline screen reloads its list on.
                activity.startActivityForResult(intent, 9301);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (items == null) return 0;
        return items.size();
    }
}
