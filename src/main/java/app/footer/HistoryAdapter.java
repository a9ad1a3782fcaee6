/*
 * Binds HistoryListItem rows to list_row views for ActHistoryLog. A tap on a row calls back into
 * the activity with the entry id. The check boxes edit selectedIds, which is keyed by entry id
 * rather than by position, so the selection survives scrolling and row recycling. The activity
 * reads that list through getSelectedIds and hasSelection; it gets the live list, so changes it
 * makes there show in the boxes on the next bind.
 */
package app.footer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.support.DateUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.history.ActHistoryLog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the history log. Tapping a row shows its details in the log's footer; the box of a row
 * selects it for deletion.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the theme colours and the date text, and receives the row taps.
     */
    private ActHistoryLog activity;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<HistoryListItem> items;

    /**
     * History entry ids of the checked rows, in the order they were checked.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    public static class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public RowHolder(LinearLayout dataLayout) {
            super(dataLayout);
            rowLayout = dataLayout;
        }
    }

    public HistoryAdapter(ActHistoryLog activity, DatabaseHelper helper, ArrayList<HistoryListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }

    /**
     * Shows whether the row's id is selected, and keeps the selection in step with the box. The
     * listener is cleared before the state is set, so a recycled row does not report the previous
     * item's state.
     */
    public static void bindSelectionBox(CheckBox checkBox, final ArrayList<Long> selectedIds, final long id) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedIds.contains(id));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps an id from being stored twice if the box reports
                    // checked again.
                    if (!selectedIds.contains(id)) selectedIds.add(id);
                } else {
                    // id is a long, so this calls remove(Object) with the boxed value and drops
                    // that id, not an element at an index.
                    selectedIds.remove(id);
                }
            }
        });
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout rowLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new RowHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index items directly, so items must not change without the adapter being
        // notified.
        final HistoryListItem item = items.get(position);
        LinearLayout row = ((RowHolder) holder).rowLayout;

        Calendar cal = Calendar.getInstance();
        // completeTs is in epoch milliseconds, the unit setTimeInMillis takes.
        cal.setTimeInMillis(item.completeTs);
        ((TextView) row.findViewById(R.id.row_date_tv)).setText(DateUtils.formatDayMonthYear(activity, cal));
        ((TextView) row.findViewById(R.id.row_date_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
        ((TextView) row.findViewById(R.id.row_title_tv)).setText(item.title);
        ((TextView) row.findViewById(R.id.row_title_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        // An empty comment hides its line, as in the footer.
        TextView commentView = row.findViewById(R.id.row_desc_tv);
        if (item.comment == null || item.comment.isEmpty()) {
            commentView.setText("");
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setText(item.comment);
            commentView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
            // Visibility is set in both branches because a recycled row may still be hidden from
            // an earlier item.
            commentView.setVisibility(View.VISIBLE);
        }

        bindSelectionBox(row.findViewById(R.id.row_cb), selectedIds, item.id);

        // The listener captures this row's item, so a tap reports the id of the item bound last.
        row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFooter(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }
}
