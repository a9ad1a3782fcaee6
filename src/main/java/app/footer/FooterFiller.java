/*
 * Fills an activity's footer views from one history record read by item id, and picks either a
 * task layout or a reservation layout. A reservation-from timestamp of -1 selects the task layout,
 * and any other value selects the reservation layout. Most text fields are shown with their value,
 * or cleared and hidden when null or empty. The layout container not in use is hidden. In the
 * reservation case, participant text made only of numeric ids is replaced with user names and
 * written back to the record.
 */
package app.footer;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import app.support.DatabaseHelper;
import app.support.HistoryTable;
import app.support.DateUtils;
import app.support.UserDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public class FooterFiller {
    public FooterFiller() {}

    /**
     * Returns without touching any view when HistoryTable.readValues gives null, so the footer
     * keeps whatever it showed before. Views are looked up through activity.findViewById on each
     * access, so the activity's current layout must contain every id used here.
     */
    public void fillFooter(Activity activity, DatabaseHelper db, long item_id) {
        ContentValues h_rec = HistoryTable.readValues(item_id, activity, db);
        if(h_rec == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // The completion timestamp seeds the calendar. Each timestamp here is read as a Long and
        // unboxed, so a missing column throws NullPointerException rather than being skipped.
        cal.setTimeInMillis(h_rec.getAsLong(activity.getString(R.string.tc_hist_complete_ts)));
        if(h_rec.getAsLong(activity.getString(R.string.tc_hist_rsv_from_ts)) == -1) {//show task info only
            // A due timestamp of -1 means no due date. In that case the due-date view is left
            // exactly as it was, neither set nor hidden.
            if (h_rec.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)) != -1) {
                cal.setTimeInMillis(h_rec.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
                cal.setTimeInMillis(h_rec.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
                // A null or empty formatted date hides the due-date view instead of showing a
                // blank line.
                String due_dt = DateUtils.formatDateTime(activity, cal);
                if(due_dt == null || due_dt.isEmpty()) {
                    ((TextView)activity.findViewById(R.id.fotter_hist_td_due_date_tv)).setText("");
                    ((TextView)activity.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.GONE);
                }
                else {
                    ((TextView) activity.findViewById(R.id.fotter_hist_td_due_date_tv)).setText(due_dt);
                    ((TextView) activity.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.VISIBLE);
                }
            }
            // Title, description and progress use the same rule. Null or empty text is cleared and
            // set to GONE, so it takes no space. Any other text is set and made VISIBLE.
            String title_text = h_rec.getAsString(activity.getString(R.string.tc_hist_title));
            if(title_text == null || title_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_title_tv)).setText("");
                ((TextView) activity.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_title_tv)).setText(title_text);
                ((TextView) activity.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.VISIBLE);
            }
            String desc_text = h_rec.getAsString(activity.getString(R.string.tc_hist_desc));
            if(desc_text == null || desc_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_desc_tv)).setText("");
                ((TextView) activity.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_desc_tv)).setText(desc_text);
                ((TextView) activity.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.VISIBLE);
            }
            String prgrss_text = h_rec.getAsString(activity.getString(R.string.tc_hist_progress));
            if(prgrss_text == null || prgrss_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_progress_tv)).setText("");
                ((TextView) activity.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_hist_td_progress_tv)).setText(prgrss_text);
                ((TextView) activity.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.VISIBLE);
            }
            // Switching the containers last means only the task block shows, even if an earlier
            // call had shown the reservation block.
            activity.findViewById(R.id.fotter_rsv_info_ll).setVisibility(View.GONE);
            activity.findViewById(R.id.fotter_td_info_ll).setVisibility(View.VISIBLE);
        }
        else {//show rsv info
            // Employee, resource and payment-unit texts are set as read. Unlike the other fields,
            // they have no hide step for empty values.
            String employee_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text));
            ((TextView)activity.findViewById(R.id.fotter_rsv_employee_tv)).setText(employee_text);
            String resource_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text));
            ((TextView)activity.findViewById(R.id.vehicle_reg_no_tv)).setText(resource_text);
            String rsv_2_payClient_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_paymentUnit));
            ((TextView)activity.findViewById(R.id.vehicle_descr)).setText(rsv_2_payClient_text);
            // The details row is hidden only when the concatenation is empty, meaning both parts
            // are empty strings. It is never set back to VISIBLE in this method.
            String details = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text)) + h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_paymentUnit));
            if(details == null || details.isEmpty()) {
                activity.findViewById(R.id.vehicle_ll).setVisibility(View.GONE);
            }

            cal.setTimeInMillis(h_rec.getAsLong(activity.getString(R.string.tc_hist_rsv_from_ts)));

            // The duration label is always made visible, whatever its text.
            String dur_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_dur));
            ((TextView)activity.findViewById(R.id.fotter_rsv_rsv_label)).setText(dur_text);
            activity.findViewById(R.id.fotter_rsv_rsv_label).setVisibility(View.VISIBLE);

            String rsv_title_text = h_rec.getAsString(activity.getString(R.string.tc_hist_title));
            if(rsv_title_text == null || rsv_title_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_rsv_title_tv)).setText("");
                activity.findViewById(R.id.fotter_rsv_title_tv).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_rsv_title_tv)).setText(rsv_title_text);
                activity.findViewById(R.id.fotter_rsv_title_tv).setVisibility(View.VISIBLE);
            }

            String participants_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text));
            // stored as a list of user ids: replace with the names and save them back
            if(participants_text != null && participants_text.matches("-[0-9]+|-[0-9,]+|[0-9]+|[0-9,]+")) {
                // The pattern accepts digits and commas with an optional leading minus, for
                // example "3,7" or "-12". Such text is turned into names by
                // UserDatabase.getUserNamesFromIds and stored with HistoryTable.update2, so later
                // reads get the names rather than the ids.
                participants_text = UserDatabase.getUserNamesFromIds(activity, db, participants_text);
                ContentValues cv = new ContentValues();
                cv.put(activity.getString(R.string.tc_hist_rsv_participants_text), participants_text);
                HistoryTable.update2(item_id, cv, activity, db);
            }
            // This test runs after the conversion, so the resolved names, not the raw ids, decide
            // whether the view shows.
            if(participants_text == null || participants_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_rsv_participants_tv)).setText("");
                activity.findViewById(R.id.fotter_rsv_participants_tv).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_rsv_participants_tv)).setText(participants_text);
                activity.findViewById(R.id.fotter_rsv_participants_tv).setVisibility(View.VISIBLE);
            }

            // Services, description and progress follow the same clear-and-hide rule, each on its
            // own reservation-footer view.
            String services_text = h_rec.getAsString(activity.getString(R.string.tc_hist_rsv_services_text));
            if(services_text == null || services_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_rsv_srvcs_tv)).setText("");
                activity.findViewById(R.id.fotter_rsv_srvcs_tv).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_rsv_srvcs_tv)).setText(services_text);
                activity.findViewById(R.id.fotter_rsv_srvcs_tv).setVisibility(View.VISIBLE);
            }

            String desc_text = h_rec.getAsString(activity.getString(R.string.tc_hist_desc));
            if(desc_text == null || desc_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_rsv_descr_tv)).setText("");
                activity.findViewById(R.id.fotter_rsv_descr_tv).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_rsv_descr_tv)).setText(desc_text);
                activity.findViewById(R.id.fotter_rsv_descr_tv).setVisibility(View.VISIBLE);
            }

            String prgrss_text = h_rec.getAsString(activity.getString(R.string.tc_hist_progress));
            if(prgrss_text == null || prgrss_text.isEmpty()) {
                ((TextView) activity.findViewById(R.id.fotter_rsv_progress_tv)).setText("");
                activity.findViewById(R.id.fotter_rsv_progress_tv).setVisibility(View.GONE);
            }
            else {
                ((TextView) activity.findViewById(R.id.fotter_rsv_progress_tv)).setText(prgrss_text);
                activity.findViewById(R.id.fotter_rsv_progress_tv).setVisibility(View.VISIBLE);
            }

            // Mirrors the task branch: the task block is hidden and the reservation block shown,
            // whatever an earlier call left visible.
            activity.findViewById(R.id.fotter_td_info_ll).setVisibility(View.GONE);
            activity.findViewById(R.id.fotter_rsv_info_ll).setVisibility(View.VISIBLE);
        }
    }
}
