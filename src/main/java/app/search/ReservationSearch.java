/*
 * Finds reservations for the search screen and shows one reservation's details with the query
 * highlighted. search picks a ReservationDb query by SearchMode and returns the list it gets back.
 * fillDetails loads one reservation by id, fills the views of a details layout and hides those
 * with no value. highlightSearchText is the helper fillDetails uses for the title and description,
 * and three shared-preference switches, each defaulting to on, decide whether it colours matches.
 */
package app.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.DatabaseHelper;
import app.support.ReservationDb;
import app.support.EmployeeDao;
import app.support.SearchMode;
import app.support.DateUtils;
import app.support.ThemeUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ReservationSearch {
    /**
     * Replaces line breaks with spaces and trims the text around the first case-insensitive match
     * of srch to roughly maxLength characters, adding ellipses. Then, when colouring is asked for
     * and srch has at least two non-blank characters, it marks every match with a grey background
     * and a theme text colour. Example with maxLength 20: half is 10, so a match at index 15 makes
     * the text "..." plus the part from index 5, which puts the match at index 13; anything past
     * 20 characters is cut and "..." is appended.
     */
    private static SpannableString highlightSearchText(Context c,
                                                       String str, String srch, int maxLength, boolean applyColor) {
        String result = str;
        result = result.replace("\n", " ");
        int pos = result.toLowerCase().indexOf(srch.toLowerCase());
        final int doubleMax = maxLength / 2;
        // No match gives pos -1, and a match within the first half keeps the text start, so only
        // later matches move the window.
        if (pos > doubleMax) {
            result = "..." + result.substring(result.toLowerCase().indexOf(srch.toLowerCase()) - doubleMax);
        }
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength) + "...";
        }
        SpannableString spannable = new SpannableString(result);
        if (applyColor && srch.trim().length() >= 2) {
            int color = ThemeUtils.getThemeColor(c, R.attr.textGreenColor);
            // Theme index 4 and above use the red attribute instead of green.
            if (ThemeUtils.getThemeIndex(c) >= 4) {
                color = ThemeUtils.getThemeColor(c, R.attr.textRedColor);
            }
            pos = 0;
            // Each search starts one past the previous hit, so overlapping matches are each
            // marked; when no further match exists, pos jumps to the end and the loop exits.
            while (pos < result.length()) {
                pos = result.toLowerCase().indexOf(srch.toLowerCase(), pos);
                if (pos < 0) {
                    pos = spannable.length();
                    continue;
                }
                final int p0 = pos;
                pos++;
                spannable.setSpan(new BackgroundColorSpan(0x33BBBBBB), p0, p0 + srch.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(color), p0, p0 + srch.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Returns the raw ArrayList that ReservationDb produces for the mode. The user, group and
     * employee modes pass an empty text together with resId, and BY_TEXT passes the query.
     * BY_SERVICE, a null or empty BY_TEXT query, or any other mode yields an empty list.
     */
    public ArrayList search(long resId, SearchMode searchMode, Handler handler, Activity activity,
                            DatabaseHelper repository, ContentValues filterValues, long rangeStart, long rangeEnd,
                            String customQuery) {
        ArrayList result = new ArrayList();
        if ((searchMode == SearchMode.BY_SERVICE)) {
            return result;
        } else if (searchMode == SearchMode.BY_USER) {
            return ReservationDb.searchReservations(activity, repository, searchMode, "", resId, rangeStart, rangeEnd);
        } else if (searchMode == SearchMode.BY_GROUP) {
            return ReservationDb.searchReservations(activity, repository, searchMode, "", resId, rangeStart, rangeEnd);
        } else if (searchMode == SearchMode.BY_EMPLOYEE) {
            return ReservationDb.searchReservations(activity, repository, searchMode, "", resId, rangeStart, rangeEnd);
        } else if (searchMode == SearchMode.BY_TEXT) {
            if (customQuery != null && !customQuery.isEmpty()) {
                // escape LIKE wildcards
                customQuery = customQuery.replace("%", "\\%").replace("_", "\\_");
                // Each % and _ gains a leading backslash, e.g. 50%_off becomes 50\%\_off, and that
                // escaped text is what ReservationDb receives.
                return ReservationDb.searchReservations(activity, repository, searchMode, customQuery, resId, rangeStart, rangeEnd);
            }
        }

        return result;
    }

    /**
     * Fills the views inside detailsContainer for reservation id and returns early, changing no
     * view, when the reservation cannot be loaded. The preferences come from the private
     * preference file named after the package. Title and description matches are coloured only
     * when the general highlight switch and the switch for that search area are both on.
     */
    public void fillDetails(Activity activity, DatabaseHelper repository, LinearLayout detailsContainer, long id, String query) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean highlightTexts = sp.getBoolean(activity.getString(R.string.appShPref_highlightText),
                true);
        boolean searchTitles = sp.getBoolean(activity.getString(R.string.appShPref_searchInTitle),
                true);
        boolean searchDescriptions = sp.getBoolean(activity.getString(R.string.appShPref_searchInDescr),
                true);

        ContentValues reservationValues = ReservationDb.getReservationValues(id, activity, repository);
        if (reservationValues == null) return;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0); // clear seconds
        // The stored parts are set directly, so the month value is read as Calendar's zero-based
        // month, where 0 is January.
        c.set(Calendar.YEAR, reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_year)));
        c.set(Calendar.MONTH, reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_month)));
        c.set(Calendar.DAY_OF_MONTH, reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_day)));
        c.set(Calendar.HOUR_OF_DAY, reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_hour)));
        c.set(Calendar.MINUTE, reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_minute)));

        // title
        String title = reservationValues.getAsString(activity.getString(R.string.tc_rsv_title));
        if (title != null && !title.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                // A limit of 10000 characters leaves ordinary text whole, so in practice only
                // match colouring applies; with no query the plain string is shown.
                SpannableString highlightedTitle = highlightSearchText(activity, title, query, 10000,
                        searchTitles && highlightTexts);
                ((TextView) detailsContainer.findViewById(R.id.rsv_title_tv)).setText(highlightedTitle);
            } else {
                ((TextView) detailsContainer.findViewById(R.id.rsv_title_tv)).setText(title);
            }
            detailsContainer.findViewById(R.id.rsv_title_tv).setVisibility(View.VISIBLE);
        } else {
            detailsContainer.findViewById(R.id.rsv_title_tv).setVisibility(View.GONE);
        }
        // date
        String dateTime = DateUtils.formatDateTime(activity, c) + "\n ";
        // duration
        dateTime += DateUtils.formatDuration(activity, DateUtils.minutesBetween(
                reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_hour)),
                reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_minute)),
                reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_end_hour)),
                reservationValues.getAsInteger(activity.getString(R.string.tc_rsv_end_minute))));
        ((TextView) detailsContainer.findViewById(R.id.rsv_date_dur_tv)).setText(dateTime);
        // The date line is always shown: the formatted start date and time, a line break, then the
        // duration DateUtils derives from the start and end hour and minute.
        detailsContainer.findViewById(R.id.rsv_date_dur_tv).setVisibility(View.VISIBLE);
        // employee
        detailsContainer.findViewById(R.id.employee_tv).setVisibility(View.VISIBLE);
        // The employee line is shown unconditionally, with the looked-up name wrapped in
        // asterisks.
        String employeeName = EmployeeDao.getEmployeeName(reservationValues.getAsLong(activity.getString(R.string.tc_rsv_emp_id)), activity,
                repository);
        ((TextView) detailsContainer.findViewById(R.id.employee_tv)).setText("* " + employeeName + " *");
        // vehicle
        String vehicle = "";
        ContentValues vehicleCv = VehicleDao.getValues(
                reservationValues.getAsLong(activity.getString(R.string.tc_rsv_vehicle_id)),
                activity, repository);
        // Registration number and brand/type fill their views only when the lookup returned
        // values. The vehicle string joins registration number and note, and it alone decides
        // whether the whole vehicle block is shown.
        if (vehicleCv != null && vehicleCv.size() > 0) {
            ((TextView) detailsContainer.findViewById(R.id.vehicle_reg_no_tv)).setText(vehicleCv.getAsString(activity.getString(R.string.tc_veh_registration_no)));
            ((TextView) detailsContainer.findViewById(R.id.vehicle_descr)).setText(vehicleCv.getAsString(activity.getString(R.string.tc_veh_brand_type)));
            vehicle = vehicleCv.getAsString(activity.getString(R.string.tc_veh_registration_no)) + vehicleCv.getAsString(activity.getString(R.string.tc_veh_note));
        }
        if (vehicle != null && !vehicle.isEmpty()) {
            detailsContainer.findViewById(R.id.vehicle_ll).setVisibility(View.VISIBLE);
        } else {
            detailsContainer.findViewById(R.id.vehicle_ll).setVisibility(View.GONE);
        }
        // participants
        String participantsValue = "";
        // The stored persons list is turned into display names, and a null or empty result hides
        // the participants line.
        participantsValue = UserDatabase.getUserNamesFromIds(activity, repository,
                reservationValues.getAsString(activity.getString(R.string.tc_rsv_persons_list)));
        if (participantsValue != null && !participantsValue.isEmpty()) {
            ((TextView) detailsContainer.findViewById(R.id.participants_tv)).setText(participantsValue);
            detailsContainer.findViewById(R.id.participants_tv).setVisibility(View.VISIBLE);
        } else {
            detailsContainer.findViewById(R.id.participants_tv).setVisibility(View.GONE);
        }
        // services
        String servicesString = "";
        // The summary text is read from the "txt" entry; the services line appears only when the
        // reservation's raw service list and that text are both non-empty.
        ContentValues servicesValues = ReservationDb.buildServiceSummary(
                reservationValues.getAsString(activity.getString(R.string.tc_rsv_srvcs)), activity, repository);
        if (servicesValues != null && servicesValues.containsKey("txt")) {
            servicesString = servicesValues.getAsString("txt");
        }
        if (!reservationValues.getAsString(activity.getString(R.string.tc_rsv_srvcs)).isEmpty() &&
                !servicesString.isEmpty()) {
            ((TextView) detailsContainer.findViewById(R.id.rsv_srvcs_tv)).setVisibility(View.VISIBLE);
            ((TextView) detailsContainer.findViewById(R.id.rsv_srvcs_tv)).setText(servicesString);
        } else {
            ((TextView) detailsContainer.findViewById(R.id.rsv_srvcs_tv)).setVisibility(View.GONE);
        }
        // description
        String note = reservationValues.getAsString(activity.getString(R.string.tc_rsv_note));
        if (note != null && !note.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                // Uses the same rules as the title, gated by the description search switch instead
                // of the title one.
                SpannableString highlightedDescription = highlightSearchText(activity,
                        note, query, 10000, searchDescriptions && highlightTexts);
                ((TextView) detailsContainer.findViewById(R.id.rsv_descr_tv)).setText(highlightedDescription);
            } else {
                ((TextView) detailsContainer.findViewById(R.id.rsv_descr_tv)).setText(note);
            }
            detailsContainer.findViewById(R.id.rsv_descr_tv).setVisibility(View.VISIBLE);
        } else {
            detailsContainer.findViewById(R.id.rsv_descr_tv).setVisibility(View.GONE);
        }
        // progress note
        note = reservationValues.getAsString(activity.getString(R.string.tc_rsv_progress_note));
        // The progress note is shown as plain text and is never highlighted.
        if (note != null && !note.isEmpty()) {
            ((TextView) detailsContainer.findViewById(R.id.rsv_progress_tv)).setText(note);
            detailsContainer.findViewById(R.id.rsv_progress_tv).setVisibility(View.VISIBLE);
        } else {
            detailsContainer.findViewById(R.id.rsv_progress_tv).setVisibility(View.GONE);
        }
    }
}
