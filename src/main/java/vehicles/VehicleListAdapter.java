/*
 * Binds VehicleItem rows into list_row layouts and looks up each owner's display name in the
 * database on every bind. displayMode sets both the row's look and what a tap does. In mode 1 the
 * checkbox is hidden and a tap returns the vehicle id to the caller. In other modes the box shows
 * and a tap opens the vehicle editor. selectedIds goes to HistoryAdapter.bindSelectionBox with
 * each row's id, and getSelectedIds hands that same list to the activity.
 */
package vehicles;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.footer.HistoryAdapter;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.support.UserDatabase;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.vehicles.ActVehicle;

import java.util.ArrayList;

/**
 * Rows of the vehicle list: registration number and owner. In display mode 1 the list is a
 * picker, and tapping a row returns that vehicle's id as the result ("id"); otherwise tapping a row
 * opens the vehicle for editing. The box of a row selects it for deletion.
 */
public class VehicleListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private DatabaseHelper helper;
    private ArrayList<VehicleItem> items;
    private int displayMode;

    /**
     * Created once per adapter and kept across binds and recycling, so the marks do not depend on
     * which holder shows a row.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    public static class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public RowHolder(LinearLayout dataLayout) {
            super(dataLayout);
            rowLayout = dataLayout;
        }
    }

    public VehicleListAdapter(Activity activity, DatabaseHelper helper, ArrayList<VehicleItem> items, int displayMode) {
        this.activity = activity;
        this.helper = helper;
        this.items = items;
        this.displayMode = displayMode;
    }

    /**
     * Returns the field itself and not a copy, so the caller sees the list the row boxes were
     * bound to.
     */
    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout rowLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new RowHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VehicleItem item = items.get(position);
        LinearLayout row = ((RowHolder) holder).rowLayout;

        // Vehicle rows carry no date, so the shared layout's date view is hidden.
        row.findViewById(R.id.row_date_tv).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.row_title_tv)).setText(item.registrationNo);
        ((TextView) row.findViewById(R.id.row_title_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        // Read from the database on each bind; a null name is shown as an empty string, which also
        // clears text left by a recycled holder.
        String owner = UserDatabase.getUserDisplayName(activity, helper, item.ownerId, 2);
        ((TextView) row.findViewById(R.id.row_desc_tv)).setText(owner == null ? "" : owner);
        ((TextView) row.findViewById(R.id.row_desc_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));

        // A picker has nothing to delete, so its rows carry no box.
        CheckBox checkBox = row.findViewById(R.id.row_cb);
        // The visibility is set on every bind because a recycled holder keeps the state it had
        // before.
        checkBox.setVisibility(displayMode == 1 ? View.GONE : View.VISIBLE);
        // The box is bound even when hidden, so it always holds this row's id.
        HistoryAdapter.bindSelectionBox(checkBox, selectedIds, item.id);

        row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, from the field the constructor set.
                if (displayMode == 1) {
                    Intent result = new Intent();
                    result.putExtra("id", item.id);
                    // setResult must come before finish, or the caller would not receive the id.
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, ActVehicle.class);
                    // The editor gets both the vehicle id and its owner id.
                    intent.putExtra("id", item.id);
                    intent.putExtra("oid", item.ownerId);
                    // 20010 is the request code the list uses for its add button too.
                    activity.startActivityForResult(intent, 20010);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }
}
