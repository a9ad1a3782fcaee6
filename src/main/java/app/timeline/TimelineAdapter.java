/*
 * Binds a list of RowItem entries to timeline rows inflated from one layout, reading each entry's
 * history record from the database every time the row is bound. The header shows an icon, the
 * entry's timestamp and either the reservation's resource and employee text or the task title.
 * Clicking a header flips the item's expanded flag, stores its position in expandedPosition and
 * rebinds every row through notifyDataSetChanged. Expanded rows get an edit icon that opens the
 * history editor, plus a details panel filled by bindDetails with either the reservation footer or
 * the task-only footer. Only the row at expandedPosition animates its panel; every other row shows
 * or hides it at once.
 */
package app.timeline;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.HistoryTable;
import app.support.UserDatabase;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.history.ActEditHistoryEntry;
import gmin.app.reservations.ts.free.timeline_rsv.ActTimeLineRsv;

import java.util.ArrayList;
import java.util.Calendar;

public class TimelineAdapter extends RecyclerView.Adapter {
    /**
     * Used as the Context for string, theme and database lookups, and to start the editor for a
     * result; the constructor accepts only ActTimeLineRsv.
     */
    private Activity activity;
    private DatabaseHelper helper;
    /**
     * Raw list whose elements are all cast to RowItem; the caller's list reference is kept, and a
     * null list gives a count of zero.
     */
    private ArrayList items;

    /**
     * One animation instance is shared by every row rather than created per row.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
	private boolean initialized = false;
	/**
	 * Position of the last header click, or -1 before any click, so no row animates on first
	 * display. It stays set afterwards, so each later bind of that position, such as when it
	 * scrolls back into view, runs its fade again.
	 */
	private int expandedPosition = -1;
	
	/**
	 * Keeps only the inflated root; each child view is found by id on every bind.
	 */
	public static class RowHolder extends RecyclerView.ViewHolder {
		public LinearLayout rowLayout;

		public RowHolder(LinearLayout dataLayout) {
			super(dataLayout);
			rowLayout = dataLayout;
		}
	}
	
    public TimelineAdapter(ActTimeLineRsv activity, DatabaseHelper helper, ArrayList items) {
        this.activity = activity;
        this.helper = helper;

        this.items = items;

        // Create animations
        fadeInAnimation = new AlphaAnimation(0.00f, 1.00f);
        // Fades from fully transparent to opaque over 300 ms.
        fadeInAnimation.setDuration(300L);
        fadeInAnimation.setAnimationListener(
        		new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                }
        );
        // Fades out over 120 ms; its listener is attached later, in animateDetails, where the
        // container to hide is known.
        fadeOutAnimation = new AlphaAnimation(1.00f, 0.00f);
        fadeOutAnimation.setDuration(120L);
    }
	
	/**
	 * Fills the details panel of an expanded row from its history record, then shows exactly one
	 * of the two footer layouts: reservation or task-only.
	 */
	private void bindDetails(RowHolder row, final int position) {
		
        ContentValues cv = HistoryTable.readValues(((RowItem)items.get(position)).rowId, activity, helper);
        // With no record the panel keeps whatever a previous bind of this recycled holder put in
        // it.
        if(cv == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // Completion time is stored in milliseconds and shown as day, month and year only.
        cal.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_hist_complete_ts)));
        ((TextView) row.rowLayout.findViewById(R.id.row2_completed_date_tv)).setText(DateUtils.formatDayMonthYear(activity, cal));
        row.rowLayout.findViewById(R.id.row2_completed_date_tv).setVisibility(View.VISIBLE);

        String strComment = cv.getAsString(activity.getString(R.string.tc_hist_closing_comment));
        // Every text field below follows this pattern: null or empty sets an empty text and GONE,
        // so a recycled holder never shows a previous item's text.
        if (strComment != null && !strComment.isEmpty()) {
            ((TextView) row.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setText(strComment);
            row.rowLayout.findViewById(R.id.row2_closing_comment_tv).setVisibility(View.VISIBLE);
        } else {
            ((TextView) row.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setText("");
            row.rowLayout.findViewById(R.id.row2_closing_comment_tv).setVisibility(View.GONE);
        }

        // Reservation entries show the employee, resource, duration, title, participants,
        // services, description and progress fields.
        if (((RowItem)items.get(position)).hasReservation) {
            strComment = cv.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text));
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setText("* " + strComment + " *");
                row.rowLayout.findViewById(R.id.fotter_rsv_employee_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_employee_tv).setVisibility(View.GONE);
            }

            strComment = cv.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text));
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.vehicle_reg_no_tv)).setText(strComment);
                // For the resource, visibility is set on the whole vehicle_ll container, not only
                // on the text view.
                row.rowLayout.findViewById(R.id.vehicle_ll).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.vehicle_reg_no_tv)).setText("");
                row.rowLayout.findViewById(R.id.vehicle_ll).setVisibility(View.GONE);
            }

            cal.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_hist_rsv_from_ts)));
            // The duration string is shown as stored and its view is made visible whether or not
            // it has a value.
            final String duration = cv.getAsString(activity.getString(R.string.tc_hist_rsv_dur));
            ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_rsv_label)).setText(duration);
            row.rowLayout.findViewById(R.id.fotter_rsv_rsv_label).setVisibility(View.VISIBLE);

            final String sRsvTitle = cv.getAsString(activity.getString(R.string.tc_hist_title));
            // Like the other fields, a null or empty title hides its view.
            if (sRsvTitle != null && !sRsvTitle.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setText(sRsvTitle);
                row.rowLayout.findViewById(R.id.fotter_rsv_title_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_title_tv).setVisibility(View.GONE);
            }

            strComment = cv.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text));
            // A participants text made only of digits and commas, optionally led by a minus, holds
            // user ids rather than names; it is turned into names once and written back to the
            // history row, so later binds show the stored names without this lookup. A null text
            // here is left as it is.
            if (strComment != null && strComment.matches("-[0-9]+|-[0-9,]+|[0-9]+|[0-9,]+")) {
            // the participants text holds only ids:
            // restore the participants text
            // DB OPERATION
            strComment = UserDatabase.getUserNamesFromIds(activity, helper, strComment);
            // save in participants column
            ContentValues values = new ContentValues();
            // The names are stored under the same participants column the ids were read from.
            values.put(activity.getString(R.string.tc_hist_rsv_participants_text), strComment);
            // The update is keyed by the item's rowId; cv is not reread, so strComment carries the
            // converted names into the display step below.
            HistoryTable.update2(((RowItem)items.get(position)).rowId, values, activity, helper);
            }

            // Displays either the converted names or the text as it was read.
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setText(strComment);
                row.rowLayout.findViewById(R.id.fotter_rsv_participants_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_participants_tv).setVisibility(View.GONE);
            }

            strComment = cv.getAsString(activity.getString(R.string.tc_hist_rsv_services_text));
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setText(strComment);
                row.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv).setVisibility(View.GONE);
            }

            strComment = cv.getAsString(activity.getString(R.string.tc_hist_desc));
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setText(strComment);
                row.rowLayout.findViewById(R.id.fotter_rsv_descr_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_descr_tv).setVisibility(View.GONE);
            }

            strComment = cv.getAsString(activity.getString(R.string.tc_hist_progress));
            if (strComment != null && !strComment.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setText(strComment);
                row.rowLayout.findViewById(R.id.fotter_rsv_progress_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setText("");
                row.rowLayout.findViewById(R.id.fotter_rsv_progress_tv).setVisibility(View.GONE);
            }

            // Reservation entries hide the task footer and show the reservation footer; the task
            // branch does the opposite.
            row.rowLayout.findViewById(R.id.fotter_td_info_ll).setVisibility(View.GONE);
            row.rowLayout.findViewById(R.id.fotter_rsv_info_ll).setVisibility(View.VISIBLE);
        } else {
            // no associated reservation
            // means taskonly entry

            if(cv.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)) != -1) {
                // there is a due date
                cal.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
                cal.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));

                // Shown as date and time; a null or empty result from the formatter hides the
                // view, as does a stored due time of -1.
                String sDueDate = DateUtils.formatDateTime(activity, cal);
                if (sDueDate != null && !sDueDate.isEmpty()) {
                    ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText(sDueDate);
                    ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText("");
                    ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.GONE);
                }
            } else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText("");
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.GONE);
            }

            // Task-only entries show title, description and progress, each hidden when null or
            // empty.
            String sTitle = cv.getAsString(activity.getString(R.string.tc_hist_title));
            if (sTitle != null && !sTitle.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setText(sTitle);
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setText("");
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.GONE);
            }

            String sDesc = cv.getAsString(activity.getString(R.string.tc_hist_desc));
            if (sDesc != null && !sDesc.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setText(sDesc);
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setText("");
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.GONE);
            }

            String sProgress = cv.getAsString(activity.getString(R.string.tc_hist_progress));
            if (sProgress != null && !sProgress.isEmpty()) {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setText(sProgress);
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setText("");
                ((TextView) row.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.GONE);
            }

            // Swapping the two footer layouts here keeps a recycled holder from showing the
            // reservation footer under a task entry.
            row.rowLayout.findViewById(R.id.fotter_rsv_info_ll).setVisibility(View.GONE);
            row.rowLayout.findViewById(R.id.fotter_td_info_ll).setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * Animates the showing or hiding of the details
     *
     * @param animate true to fade in, false to fade out and hide
     */
    public void animateDetails(final LinearLayout detailsContainer, boolean animate)
    {
        // Fade in
        if (animate && (fadeInAnimation != null))
        {
        	// bindRow has already made the container VISIBLE, so the fade-in is seen rather than
        	// run on a hidden view.
        	detailsContainer.startAnimation(fadeInAnimation);
        }
        // Fade out and hide
        else if (fadeOutAnimation != null)
        {
            // Listen for when the animation is completed
        	fadeOutAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        // The container stays visible while it fades and is set to GONE only once
                        // the fade ends.
                        public void onAnimationEnd(Animation animation) {
                        	detailsContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Do nothing
                        }
                    }
        	);
            // Start animation
        	detailsContainer.startAnimation(fadeOutAnimation);
        }
    }
	
	
	/**
	 * Called from the list view to bind the row with the item with index position
	 */
	public void bindRow(RowHolder row, final int position) {	
		// Header views are reset to their defaults first because holders are recycled; the title
		// stays hidden until the task-only branch shows it.
		row.rowLayout.findViewById(R.id.row_date_tv).setVisibility(View.VISIBLE);
		row.rowLayout.findViewById(R.id.row_rsv_resource_tv).setVisibility(View.VISIBLE);
		row.rowLayout.findViewById(R.id.row_rsv_employee_tv).setVisibility(View.VISIBLE);
		row.rowLayout.findViewById(R.id.row_title_tv).setVisibility(View.GONE);
			  
		Calendar cal = Calendar.getInstance();
 
          // reservation
          if(((RowItem)items.get(position)).hasReservation) {
        	  ((ImageView) row.rowLayout.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_go2cal_drawable));
          }
          else {
        	  ((ImageView) row.rowLayout.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_tdl_tasksonly_drawable));
        	  // Task-only entries hide both reservation text views in the header.
        	  row.rowLayout.findViewById(R.id.row_rsv_resource_tv).setVisibility(View.GONE);
        	  row.rowLayout.findViewById(R.id.row_rsv_employee_tv).setVisibility(View.GONE);
          }
      	  
          // The record is read again here; an expanded row is read a second time in bindDetails.
          ContentValues cv = HistoryTable.readValues(((RowItem)items.get(position)).rowId, activity, helper);              
	  	  // With no record, or an empty one, no header text is set, leaving only the icon and the
	  	  // date from the item's own timestamp.
	  	  if(cv != null && cv.size() > 0) {
			  if (((RowItem)items.get(position)).hasReservation) {
				 String s = cv.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text));
	             ((TextView) row.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setText(s);
	  			 s = cv.getAsString(activity.getString(R.string.tc_hist_rsv_paymentUnit));
	             ((TextView) row.rowLayout.findViewById(R.id.vehicle_descr)).setText(s);
				 s = cv.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text)) +
						 cv.getAsString(activity.getString(R.string.tc_hist_rsv_paymentUnit));
				 if(s == null || s.isEmpty()) {
		             row.rowLayout.findViewById(R.id.row_rsv_employee_tv).setVisibility(View.GONE);
	             }

	  			 s = cv.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text));
				 s = cv.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text));
	  			 // The employee view is shown only when there is employee text, otherwise it is
	  			 // cleared and hidden.
	  			 if(s != null && !s.isEmpty()) {
		             ((TextView) row.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setText(s);
		             row.rowLayout.findViewById(R.id.row_rsv_employee_tv).setVisibility(View.VISIBLE);
				 }
	             else {                 	
		             ((TextView) row.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setText("");
		             row.rowLayout.findViewById(R.id.row_rsv_employee_tv).setVisibility(View.GONE);
	             }
			  }
			  else { // task only
		          ((TextView) row.rowLayout.findViewById(R.id.row_title_tv)).setText(cv.getAsString(activity.getString(R.string.tc_hist_title)));
		          // Task-only entries show the record's title in the header.
		          row.rowLayout.findViewById(R.id.row_title_tv).setVisibility(View.VISIBLE);	    			  
			  }
	  	  }
		  
		  // create date string for list item display
		  cal.setTimeInMillis(((RowItem)items.get(position)).timestamp);
		  ((TextView) row.rowLayout.findViewById(R.id.row_date_tv)).setText(DateUtils.formatDateTime(activity, cal));
		
		// set listener on row header for expand or collapse the body
        row.rowLayout.findViewById(R.id.row_hdr_ll).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final value captured when this row was bound, so the click
                    // toggles the item that was bound there.
                    if(((RowItem)items.get(position)).expanded) {
                        ((RowItem)items.get(position)).expanded = false;
                    }
                    else {
                    	((RowItem)items.get(position)).expanded = true;
                    }
                    // Recording the position lets the coming rebind animate this row alone.
                    expandedPosition = position;
    	            // Every visible row is rebound; rows other than the clicked one set their
    	            // panels' visibility at once without animation.
    	            notifyDataSetChanged();
                }
            }
        );
		
		// if the body of the item is expanded
		if(((RowItem)items.get(position)).expanded) {
			// set listener on edit btn
	        row.rowLayout.findViewById(R.id.row_edit_ico).setVisibility(View.VISIBLE);
	        // A fresh listener is attached on every bind of an expanded row, replacing the one
	        // from any earlier item in this holder.
	        row.rowLayout.findViewById(R.id.row_edit_ico).setOnClickListener(
	            new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	Intent intent = new Intent(activity, ActEditHistoryEntry.class);
	                	// The editor receives the history row id as a long extra named "id".
	                	intent.putExtra("id", ((RowItem)items.get(position)).rowId);
	                    // The editor's result comes back to the activity's onActivityResult under
	                    // request code 9301.
	                    activity.startActivityForResult(intent, 9301);
	                }            	
            }
	        );
	        
	        // fill details
	        bindDetails(row, position);
	        // make it visible
	        row.rowLayout.findViewById(R.id.item_details_container_ll).setVisibility(View.VISIBLE);
              // Only the clicked row fades in; other expanded rows just stay visible.
              if (expandedPosition == position) {
            	  animateDetails((LinearLayout) row.rowLayout.findViewById(R.id.item_details_container_ll), true);
              }
		}
		else {
			// hide edit btn
	        row.rowLayout.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);
              // A collapsed row that was just clicked fades out and is hidden when the fade ends;
              // every other collapsed row is hidden at once.
              if(expandedPosition == position) {
                  animateDetails((LinearLayout) row.rowLayout.findViewById(R.id.item_details_container_ll), false);
              }
              else {
              	(row.rowLayout.findViewById(R.id.item_details_container_ll)).setVisibility(View.GONE);            	  
              }
		}          
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		LinearLayout rowLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_row_rsv, parent, false);

		RowHolder holder = new RowHolder(rowLayout);
		
        return holder;
	}

    /**
     * How many items in the data set adapter. By returning 0 if there's no items.
     *
     * @return The total number of items in recycler this adapter.
     */
    @Override
    public int getItemCount() {
		// A null list is treated as empty.
		if(items == null) { return 0; }
        return items.size();
    }
    
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder row, int position) {
		// The cast holds because onCreateViewHolder creates only RowHolder instances.
		bindRow((RowHolder)row, position);
		
	}
	
}
