/*
 * Shows search results in a RecyclerView, one row per SearchResultItem with date, resource,
 * employee and a colour marker. Tapping a row header flips that item's expanded flag, records its
 * position and rebinds every row. Expanded rows get edit and calendar buttons plus a details block
 * filled by ReservationSearch.fillDetails, and only the row just tapped fades in or out. A
 * selection mode adds checkboxes whose changes add row ids to selectedIds or remove them.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.AddAppointmentActivity;
import gmin.app.reservations.ts.free.CsAppMl21Activity;
import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchResultsAdapter extends RecyclerView.Adapter {
    /**
     * The search results shown by this adapter instance.
     */
    private ArrayList items;

    private Activity activity;
    private DatabaseHelper repository;

    Animation fadeIn, fadeOut;

    /**
     * Position of the most recently tapped row, or -1 before any tap; only that row animates on
     * the next bind.
     */
    private int expandedPosition = -1;
    private String query;

    /**
     * Row ids of checked rows, held as boxed Long values; toggling selection mode leaves this list
     * unchanged.
     */
    ArrayList selectedIds = new ArrayList();
    private boolean selectionMode = false;

    private boolean dirty = false;

    public SearchResultsAdapter(Activity activity, DatabaseHelper repository,
                                ArrayList searchResults, String query) {
        this.activity = activity;
        this.repository = repository;
        this.items = searchResults;
        this.query = query;

        // init animation
        fadeIn =
                new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOut =
                new AlphaAnimation(1.0f, 0.0f);
        // The listener for this animation is set on each hide in animateDetails, because the
        // layout to hide differs per call.
        fadeOut.setDuration(120);
    }

    /**
     * Sets a fixed background, theme text colours for the four text views, and the item's colorRes
     * as the background resource of the colour marker, so colorRes must be a resource id.
     */
    private void applyRowColors(RowHolder holder, int pos) {
        Integer selectedColor = 0x112233;

        holder.container.setBackgroundColor(selectedColor);

        ((TextView) holder.container.findViewById(R.id.date_tv)).setTextColor(
                ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        ((TextView) holder.container.findViewById(R.id.time_tv)).setTextColor
                (ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));

        ((TextView) holder.container.findViewById(R.id.resource_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r5));
        ((TextView) holder.container.findViewById(R.id.employee_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r8));
        ((ImageView) holder.container.findViewById(R.id.grpColor_iv)).setBackgroundResource(
                ((SearchResultItem) items.get(pos)).colorRes);
    }

    /**
     * Fading in only runs the animation, since the caller has already made the layout visible.
     * Fading out sets the layout to GONE once the animation ends; fadeOut is shared, so its
     * listener is replaced on every hide to target the given layout.
     */
    public void animateDetails(final LinearLayout ll, boolean show) {
        if (show && fadeIn != null) {
            ll.startAnimation(fadeIn);
        } else if (fadeOut != null) {
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ll.startAnimation(fadeOut);
        }
    }


    /**
     * Returns the adapter's own list rather than a copy, so it reflects later checkbox changes.
     */
    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Binds every field of the row at position. date_tv carries the full formatted date and time,
     * so time_tv stays hidden and blank. All click and check listeners capture position as it was
     * at bind time.
     */
    public void bindRow(RowHolder holder, final int position) {
        ((TextView) holder.container.findViewById(R.id.date_tv)).setVisibility(View.VISIBLE);
        ((TextView) holder.container.findViewById(R.id.time_tv)).setVisibility(View.GONE);

        ((TextView) holder.container.findViewById(R.id.resource_tv)).setVisibility(View.VISIBLE);
        ((TextView) holder.container.findViewById(R.id.employee_tv)).setVisibility(View.VISIBLE);
        ((ImageView) holder.container.findViewById(R.id.grpColor_iv)).setVisibility(View.VISIBLE);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((SearchResultItem) items.get(position)).timeMillis);

        ((TextView) holder.container.findViewById(R.id.date_tv)).setText(DateUtils.formatDateTime(activity, c));
        ((TextView) holder.container.findViewById(R.id.time_tv)).setText("");

        ((TextView) holder.container.findViewById(R.id.resource_tv)).setText(((SearchResultItem) items.get(position)).resourceName);
        ((TextView) holder.container.findViewById(R.id.employee_tv)).setText(((SearchResultItem) items.get(position)).employeeName);

        applyRowColors(holder, position);

        if (!selectionMode) {
            holder.container.findViewById(R.id.row_cb_ll).setVisibility(View.GONE);
        } else {
            // The old listener is removed before setChecked; otherwise restoring the state on a
            // recycled checkbox would fire the previous row's listener and change selectedIds.
            holder.container.findViewById(R.id.row_cb_ll).setVisibility(View.VISIBLE);
            ((CheckBox) holder.container.findViewById(R.id.row_cb)).setOnCheckedChangeListener(null);
            if (selectedIds.contains(((SearchResultItem) items.get(position)).rowId)) {
                ((CheckBox) holder.container.findViewById(R.id.row_cb)).setChecked(true);
            } else {
                ((CheckBox) holder.container.findViewById(R.id.row_cb)).setChecked(false);
            }
            ((CheckBox) holder.container.findViewById(R.id.row_cb)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedIds.add(((SearchResultItem) items.get(position)).rowId);
                            } else {
                                // rowId is a long, so it is boxed, and remove(Object) deletes that
                                // id instead of treating it as an index.
                                selectedIds.remove(((SearchResultItem) items.get(position)).rowId);
                            }
                        }
                    }
            );
        }

        holder.container.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchResultItem) items.get(position)).expanded =
                        !((SearchResultItem) items.get(position)).expanded;
                // Rebinding every row lets this row expand or collapse, and expandedPosition
                // points at it so only this row animates.
                expandedPosition = position;
                notifyDataSetChanged();
            }
        });
        if (((SearchResultItem) items.get(position)).expanded) {
            holder.container.findViewById(R.id.row_edit_ico).setVisibility(View.VISIBLE);

            holder.container.findViewById(R.id.row_edit_ico).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, AddAppointmentActivity.class);
                    i.putExtra("appointment_db_id", ((SearchResultItem) items.get(position)).rowId);
                    // Opens the editor for this reservation id with request code 8940.
                    activity.startActivityForResult(i, 8940);
                }
            });
            holder.container.findViewById(R.id.row_calendar_ico).setVisibility(View.VISIBLE);
            holder.container.findViewById(R.id.row_calendar_ico).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(((SearchResultItem) items.get(position)).timeMillis);
                    Intent i = new Intent(activity, CsAppMl21Activity.class);
                    // The month extra is Calendar's zero-based month.
                    i.putExtra("y", c.get(Calendar.YEAR));
                    i.putExtra("m", c.get(Calendar.MONTH));
                    i.putExtra("d", c.get(Calendar.DAY_OF_MONTH));
                    activity.startActivity(i);
                }
            });

            // Details are reloaded from the database on every bind of an expanded row.
            new ReservationSearch().fillDetails(activity, repository, (LinearLayout) holder.container.findViewById(R.id.item_details_container_ll),
                    ((SearchResultItem) items.get(position)).rowId, query);


            holder.container.findViewById(R.id.item_details_container_ll).setVisibility(View.VISIBLE);
            // Other expanded rows are shown without animation, so a full rebind does not replay
            // the fade.
            if (expandedPosition == position) {
                animateDetails((LinearLayout) holder.container.findViewById(R.id.item_details_container_ll), true);
            }
        } else {
            holder.container.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);
            holder.container.findViewById(R.id.row_calendar_ico).setVisibility(View.GONE);
            // The row just collapsed fades out and is hidden when the fade ends; other collapsed
            // rows are hidden at once.
            if (expandedPosition == position) {
                animateDetails((LinearLayout) holder.container.findViewById(R.id.item_details_container_ll), false);
            } else {
                holder.container.findViewById(R.id.item_details_container_ll).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the row layout must be a LinearLayout, both for this cast and for RowHolder.
        LinearLayout view =
                (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row, parent, false);
        return new RowHolder(view);
    }

    /**
     * Shows or hides the checkboxes on all rows; ids already selected are kept.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is created by onCreateViewHolder as a RowHolder, so the cast holds.
        RowHolder rowHolder = (RowHolder) holder;
        bindRow(rowHolder, position);
    }

    /**
     * Keeps only the row root; bindRow looks up child views by id on each bind.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;

        public RowHolder(LinearLayout v) {
            super(v);
            container = v;
        }
    }
}
