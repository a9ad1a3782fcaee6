package app.todo.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.GroupRepository;
import app.support.ReservationDb;
import app.support.ThemeUtils;
import app.support.TodoTaskDao;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.tdl.CreateTaskActivity;
import gmin.app.reservations.ts.free.tdl.ToDoTasksActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Rows of the to-do list: due date, label and description; done tasks are struck through. A task
 * of a reservation is labelled from the reservation. Tapping a row opens the task for editing;
 * its box marks it done or open.
 */
public class TodoListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private DatabaseHelper helper;
    private ArrayList<ListEntry> items;
    /**
     * Raw map from group id to group name, read once at construction and looked up with the
     * reservation's group id; a missing key gives null, which buildLabel skips.
     */
    private HashMap groupNames;

    public static class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public RowHolder(LinearLayout dataLayout) {
            super(dataLayout);
            rowLayout = dataLayout;
        }
    }

    public TodoListAdapter(Activity activity, DatabaseHelper helper, ArrayList<ListEntry> items,
                           int whatToShow, int listLimit, int showDoneMode) {
        this.activity = activity;
        this.helper = helper;
        this.items = items;
        // Groups renamed after this point show their new names only once a new adapter is built.
        this.groupNames = GroupRepository.getNameMap(activity, helper);
    }

    /**
     * Label of a reservation's task: the reservation title, else the names of its persons, else
     * its group name; the vehicle registration number follows when there is one.
     */
    public static String buildLabel(Context context, DatabaseHelper helper, String groupName,
                                    String title, String personsList, String vehicleRegNo) {
        // Example: title "", persons giving "A\nB" and reg number "X1" give "A, B" and then "A, B
        // - X1".
        String label = title;
        if (label == null || label.isEmpty())
            label = UserDatabase.getUserNamesFromIds(context, helper, personsList).replace("\n", ", ");
        // The group name is used only when both the title and the persons produced nothing.
        if (label.isEmpty() && groupName != null)
            label = groupName;
        if (vehicleRegNo != null && !vehicleRegNo.isEmpty())
            label = label.isEmpty() ? vehicleRegNo : label + " - " + vehicleRegNo;
        return label;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout rowLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new RowHolder(rowLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListEntry item = items.get(position);
        LinearLayout row = ((RowHolder) holder).rowLayout;

        // Every bind reads the task row from the database on the thread doing the binding.
        ContentValues task = TodoTaskDao.loadTodoTaskValues(item.id, activity, helper);
        // With no task row, the method returns before any view is touched, so a recycled row keeps
        // what it showed before.
        if (task == null) return;

        String label = task.getAsString(activity.getString(R.string.tc_todotask_title));
        long due = task.getAsLong(activity.getString(R.string.tc_todotask_due_ts));
        // If the reservation row is missing, the task's own title stays as the label.
        if (item.reservationId != -1) {
            ContentValues rsv = ReservationDb.getReservationValues(item.reservationId, activity, helper);
            if (rsv != null) {
                label = buildLabel(activity, helper,
                        (String) groupNames.get(rsv.getAsLong(activity.getString(R.string.tc_rsv_grp_id))),
                        rsv.getAsString(activity.getString(R.string.tc_rsv_title)),
                        rsv.getAsString(activity.getString(R.string.tc_rsv_persons_list)),
                        VehicleDao.getRegistrationNo(rsv.getAsLong(activity.getString(R.string.tc_rsv_vehicle_id)), activity, helper));
            }
            // As in the list, a task without a sub-item is due when its reservation starts.
            if (item.subitemId == -1)
                due = ToDoTasksActivity.getReservationTime(item.reservationId, activity, helper);
        }

        Calendar cal = Calendar.getInstance();
        // The due timestamp is shown as a date in the device's default time zone.
        cal.setTimeInMillis(due);
        ((TextView) row.findViewById(R.id.row_date_tv)).setText(DateUtils.formatDayMonthYear(activity, cal));
        ((TextView) row.findViewById(R.id.row_date_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));

        TextView titleView = row.findViewById(R.id.row_title_tv);
        titleView.setText(label);
        titleView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        // Any non-zero done value counts as done.
        boolean done = task.getAsInteger(activity.getString(R.string.tc_todotask_done)) != 0;
        // Both branches are needed because a recycled row keeps the paint flags of the task it
        // showed last.
        if (done)
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Ticking the box marks the task done now, unticking opens it again; the list then reloads.
        CheckBox doneBox = row.findViewById(R.id.row_cb);
        // Removing the listener before setChecked keeps a recycled row's old listener from firing
        // and writing this row's state into the previous task.
        doneBox.setOnCheckedChangeListener(null);
        doneBox.setChecked(done);
        doneBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ContentValues cv = new ContentValues();
                cv.put(activity.getString(R.string.tc_todotask_done), isChecked ? 1 : 0);
                // Reopening a task stores -1 as its done timestamp.
                cv.put(activity.getString(R.string.tc_todotask_done_ts), isChecked ? System.currentTimeMillis() : -1L);
                TodoTaskDao.updateTodoTask(item.id, cv, activity, helper);
                // The reload goes through the activity's refresh button, so that view must exist
                // in the activity's layout.
                activity.findViewById(R.id.refresh_btn).performClick();
            }
        });

        String desc = task.getAsString(activity.getString(R.string.tc_todotask_desc));
        TextView descView = row.findViewById(R.id.row_desc_tv);
        if (desc == null || desc.isEmpty()) {
            // GONE frees the description's space; because rows are recycled, the other branch must
            // set VISIBLE again.
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(desc);
            descView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
            descView.setVisibility(View.VISIBLE);
        }

        row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CreateTaskActivity.class);
                // The task id travels under the "td" extra.
                intent.putExtra("td", item.id);
                // 23047 is the to-do screen's code for an edited task, on which it reloads.
                activity.startActivityForResult(intent, 23047);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (items == null) return 0;
        return items.size();
    }
}
