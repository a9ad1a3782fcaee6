/*
 * Shows a filterable, deletable list of completed reservation history entries, plus a slide-in
 * footer with the details of one entry. onResume calls reloadRows, which fetches rows through
 * HistoryTable.listRecent using the stored period (historyLimit) and the display mode from the
 * intent, filters them by the search text, and installs a fresh HistoryAdapter. The period menu,
 * the search box, the delete dialog and the edit-result path all end in reloadRows, so the adapter
 * is replaced on each change and its selection is lost. showFooter fills and animates the footer,
 * hideFooterInfo fades it out, and the back key closes it before leaving the activity.
 */
package gmin.app.reservations.ts.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.UiUtils;

import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.HistoryRow;
import app.support.HistoryTable;
import app.support.PopupHelper;
import app.support.ReservationDb;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.UserDatabase;

import app.footer.FooterFiller;
import app.footer.HistoryAdapter;
import app.footer.HistoryListItem;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ActHistoryLog extends Activity {

    /**
     * Request code for ActEditHistoryEntry; onActivityResult reloads only for results carrying
     * this code.
     */
    private final int activityRequestCode = 6895;

    private Activity activity = this;
    private RecyclerView rowsRecycler;
    /**
     * Replaced by a new HistoryAdapter on each reloadRows. The delete button and deleteCallback
     * cast it back to read the selection, so they rely on reloadRows having run first, which
     * onResume ensures.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private DatabaseHelper dbHelper;
    private Handler handler;

    /**
     * Null or empty disables filtering in reloadRows. The search watcher stores only texts of two
     * or more characters and sets it to empty otherwise.
     */
    private String searchText = null;
    private boolean busy = false;

    /**
     * Period code from 1 to 5 (today, 2 days, 7 days, month, all), matching the icons in
     * updateLimitIcon and the menu ids in limitMenuCallback. It is persisted in shared preferences
     * and passed unchanged to HistoryTable.listRecent.
     */
    private int historyLimit = 3;  // 3 = 7 days

    /**
     * Taken from the "md" intent extra in onCreate, with a default of 3, and only forwarded to
     * HistoryTable.listRecent.
     */
    private int displayMode = 3;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // UTILS
    ////////////////////////////////////////////////////////////////////////////////////////////

    private void adjustFooterHeight() {
        // The footer gets 40% of the screen height, both as minimum and as layout height; for
        // example, 1920 px gives 768 px. Heights of 20 px or less are ignored.
        int availableHeight = UiUtils.getScreenHeight(activity);
        if (availableHeight > 20) findViewById(R.id.fotter_infobar_rl)
                .setMinimumHeight((int) ((float) availableHeight * 0.4f));
        if (availableHeight > 20) findViewById(R.id.fotter_infobar_rl)
                .getLayoutParams().height = (int) ((float) availableHeight * 0.4f);
    }

    private void adjustRecyclerWidth() {
        // Widens the list to the screen width less one dialog margin on each side; for example,
        // 1080 px with a 24 px margin gives 1032 px. Widths of 10 px or less leave it untouched.
        int availableWidth = UiUtils.getScreenWidth(activity);
        if (availableWidth > 10) findViewById(R.id.rows_recycler_view)
                .setMinimumWidth(availableWidth - 2 * getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin));
    }

    private void reloadRows() {
        // The footer describes a single entry, so it is closed before the list behind it changes.
        hideFooterInfo(activity);
        updateLimitIcon();

        SharedPreferences sharedPrefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        ArrayList<HistoryListItem> listItems = new ArrayList<>();
        Calendar minCal = Calendar.getInstance();

        //
        // Load history reservation entries
        //
        ArrayList<HistoryRow> historyRows = HistoryTable.listRecent(
                activity, dbHelper, historyLimit, displayMode);

        //
        // Fill itemlist
        //
        int ii = 0;
        // Rows keep the order returned by listRecent. ii counts only the kept rows, so each kept
        // item is appended at the end.
        for (HistoryRow historyRow : historyRows) {
            boolean addListItem = true;
            // With a search text, a row is kept if its title, resource, employee, participants,
            // description, progress or closing comment contains that text. String.contains is
            // case-sensitive, so "Room" does not match "room".
            if (searchText != null && !searchText.isEmpty()) {
                addListItem = false;

                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_title)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_title))
                        .contains(searchText))) addListItem = true;
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_resource_text)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_resource_text))
                        .contains(searchText))) addListItem = true;
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_employee_text)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_employee_text))
                        .contains(searchText))) addListItem = true;
                // Participants are stored as an id list, so the ids are resolved to display names
                // and joined with ", " before matching. Ids without a name are skipped, and a
                // search such as "Ann, Bo" can match across two names.
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_participants_text)) != null)
                        && (!historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_participants_text)).isEmpty())) {
                    ArrayList<Long> partIds = ReservationDb.parseIdList(
                            historyRow.getValues().getAsString(getString(R.string.tc_hist_rsv_participants_text)));
                    String partsStr = "";
                    for (long partId : partIds) {
                        String personName = UserDatabase.getUserDisplayName(activity, dbHelper, partId, 2);
                        if (personName == null || personName.isEmpty()) continue;
                        if (!partsStr.isEmpty()) partsStr += ", ";
                        partsStr += personName;
                    }
                    if (partsStr.contains(searchText)) addListItem = true;
                }
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_desc)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_desc))
                        .contains(searchText))) addListItem = true;
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_progress)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_progress))
                        .contains(searchText))) addListItem = true;
                if ((historyRow.getValues().getAsString(getString(R.string.tc_hist_closing_comment)) != null)
                        && (historyRow.getValues().getAsString(getString(R.string.tc_hist_closing_comment))
                        .contains(searchText))) addListItem = true;
            }
            if (addListItem) {
                String closingComment = historyRow.getValues().getAsString(getString(R.string.tc_hist_closing_comment));
                // Closing comments longer than 50 characters are cut to 47 characters plus "...",
                // so a 60-character comment is shown as exactly 50 characters. The footer still
                // shows the full text.
                if (closingComment != null && closingComment.length() > 50) {
                    closingComment = closingComment.substring(0, 47) + "...";
                }
                listItems.add(ii, new HistoryListItem(
                        historyRow.getId(),
                        historyRow.getValues().getAsLong(getString(R.string.tc_hist_rsv_from_ts)),
                        historyRow.getValues().getAsLong(getString(R.string.tc_hist_complete_ts)),
                        historyRow.getValues().getAsString(getString(R.string.tc_hist_title)),
                        closingComment
                ));
                ii++;
            }
        }

        //
        // Refresh recyclerview
        //
        adapter = new HistoryAdapter(this, dbHelper, listItems);
        // Setting a new adapter drops any rows that were selected for deletion.
        rowsRecycler.setAdapter(adapter);
    }

    private void hideFooterInfo(Activity activity) {
        // Only a visible footer is animated. It becomes GONE when the fade ends, not when this
        // method returns.
        if (findViewById(R.id.fotter_infobar).getVisibility() == View.VISIBLE) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_hide_fotter_infobar);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    activity.findViewById(R.id.fotter_infobar).setVisibility(View.GONE);
                }
            });
            activity.findViewById(R.id.fotter_infobar).startAnimation(fadeAnimation);
        }
    }

    /**
     * Shows the current period on the top right button and keeps it clickable; the delete
     * listener is attached separately in onCreate.
     */
    private void updateLimitIcon() {
        int icon;
        switch (historyLimit) {
            case 1:
                icon = R.attr.ic_listlen_0d_drawable;
                break;
            case 2:
                icon = R.attr.ic_listlen_2d_drawable;
                break;
            case 3:
                icon = R.attr.ic_listlen_7d_drawable;
                break;
            case 4:
                icon = R.attr.ic_listlen_30d_drawable;
                break;
            case 5:
                icon = R.attr.ic_listlen_all_drawable;
                break;
            default:
                icon = -1;
                break;
        }
        // Codes outside 1 to 5 return here and leave the button's background, clickability and
        // image unchanged.
        if (icon == -1) return;

        //
        // Button background
        //
        findViewById(R.id.top_right_btn).setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.todoRowBackground));
        findViewById(R.id.top_right_btn).setClickable(true);
        ((ImageView) findViewById(R.id.top_right_btn)).setImageResource(
                ThemeUtils.getThemeResourceId(activity, icon));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // DIALOG EVENT FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////////////////////

    Handler.Callback deleteCallback =
            new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // Only the OK button deletes; any other button leaves the data as it is. The
                    // selected ids are removed one by one, then reloadRows rebuilds the list and
                    // clears the selection.
                    switch (msg.arg1) {
                        case R.id.ok_btn:
                            ArrayList<Long> Ids2Delete = ((HistoryAdapter) adapter).getSelectedIds();
                            for (Long id : Ids2Delete) {
                                HistoryTable.deleteById(id, activity, dbHelper);
                            }
                            reloadRows();
                            return false;
                    }
                    return false;
                }
            };

    final Handler.Callback limitMenuCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Maps the pressed menu item to a period code. An unmatched id keeps the current code,
            // but it is still saved and the list still reloads.
            switch (msg.arg1) {
                case R.id.limit_all:
                    historyLimit = 5;
                    break;
                case R.id.limit_inMonth:
                    historyLimit = 4;
                    break;
                case R.id.limit_in7days:
                    historyLimit = 3;
                    break;
                case R.id.limit_in2days:
                    historyLimit = 2;
                    break;
                case R.id.limit_today:
                    historyLimit = 1;
                    break;
            }

            // Save as preferences
            try {
                // commit writes synchronously. Any failure is ignored, so the new period still
                // applies in memory even if it was not stored.
                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPrefEd = sharedPref.edit();
                sharedPrefEd.putInt(getString(R.string.appShPref_viewHistoryLogLen), historyLimit);
                sharedPrefEd.commit();
            } catch (Exception ee) {
            }

            updateLimitIcon();
            reloadRows();
            return true;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY EVENTS
    ///////////////////////////////////////////////////////////////////////////////////////////

    public void showFooter(final long entryId) {

        // A missing entry leaves the footer in its current state, without resizing or showing it.
        final ContentValues rowValues = HistoryTable.readValues(entryId, activity, dbHelper);
        if (rowValues == null) return;
        adjustFooterHeight();

        //
        // Info line: Date
        //
        Calendar completeCalender = Calendar.getInstance();
        completeCalender.setTimeInMillis(rowValues.getAsLong(getString(R.string.tc_hist_complete_ts)));
        String completeStr = DateUtils.formatDayMonthYear(activity, completeCalender);
        ((TextView) findViewById(R.id.fotter_ib_tv1)).setText(completeStr);

        //
        // Info line: Description
        //
        String closingComment = rowValues.getAsString(getString(R.string.tc_hist_closing_comment));
        // An absent or empty comment hides its line and clears the old text, so a previous entry's
        // comment cannot show through.
        if (!(closingComment == null || closingComment.isEmpty())) {
            ((TextView) findViewById(R.id.fotter_closing_comment_tv)).setText(closingComment);
            ((TextView) findViewById(R.id.fotter_closing_comment_tv)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.fotter_closing_comment_tv)).setText("");
            ((TextView) findViewById(R.id.fotter_closing_comment_tv)).setVisibility(View.GONE);
        }

        //
        // Attributes
        //
        new FooterFiller().fillFooter(activity, dbHelper, entryId);

        //
        // Click listeners
        //
        findViewById(R.id.fotter_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on each showFooter call, so it opens the entry
                // currently shown. A RESULT_OK from the editor reloads the list through
                // onActivityResult.
                hideFooterInfo(activity);
                Intent myIntent = new Intent(activity, ActEditHistoryEntry.class);
                myIntent.putExtra("id", entryId);
                startActivityForResult(myIntent, activityRequestCode);
            }
        });

        //
        // Show footer
        //
        findViewById(R.id.fotter_infobar).setVisibility(View.VISIBLE);
        // One animation instance runs on both the text bar and the edit button, so they appear
        // together.
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fotter_infobar);
        ((LinearLayout) activity.findViewById(R.id.fotter_textinfo_bar_ll)).startAnimation(fadeAnimation);
        ((ImageView) activity.findViewById(R.id.fotter_edit_btn)).startAnimation(fadeAnimation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor launched from the footer reports RESULT_OK; a cancelled
        // edit keeps the current list.
        if (resultCode == RESULT_OK && requestCode == activityRequestCode) {
            reloadRows();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both sizes are derived from the screen dimensions, so they are recomputed after a
        // rotation or resize.
        adjustRecyclerWidth();
        adjustFooterHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout picks up its attributes;
        // requestWindowFeature likewise has to come before setContentView.
        ThemeUtils.applyActivityTheme(activity);

        //
        // Window look
        //
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Layout
        //
        setContentView(R.layout.act_history_log);
        // The footer starts hidden until showFooter is called.
        findViewById(R.id.fotter_infobar).setVisibility(View.GONE);

        dbHelper = new DatabaseHelper(getApplicationContext());
        handler = new Handler();
        busy = false;

        //
        // Set input parameter
        //
        if (getIntent() != null && getIntent().hasExtra("md")) {
            displayMode = getIntent().getIntExtra("md", 3);
        }

        //
        // Load settings: history log length
        //
        try {
            SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // Restores the period saved by limitMenuCallback, defaulting to 3 (7 days). On failure
            // the field keeps its initial value of 3.
            historyLimit = sharedPref.getInt(getString(R.string.appShPref_viewHistoryLogLen), 3);    // 3 = week
        } catch (Exception ee) {
        }
        // Sets the icon now; the first reloadRows in onResume sets it again.
        updateLimitIcon();

        //
        // Rows recycle view
        //
        layoutManager = new LinearLayoutManager(this);
        rowsRecycler = (RecyclerView) findViewById(R.id.rows_recycler_view);
        rowsRecycler.setLayoutManager(layoutManager);

        // Menu button
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The five ids passed here are the ones that limitMenuCallback maps to period
                // codes.
                PopupHelper.showPopup(
                        activity,
                        limitMenuCallback,
                        R.layout.todo_limit_dlg, // menu layaout
                        new int[]{R.id.limit_today, R.id.limit_in2days, R.id.limit_in7days, R.id.limit_inMonth, R.id.limit_all},  // id-s that will have listener
                        activity.getString(R.string.text_Limit),
                        view);
            }
        });

        //
        // Search
        //
        ((EditText) findViewById(R.id.search_etv)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString() == null) return;

                // Set search string
                if (editable.toString().length() >= 2) searchText = editable.toString();
                else searchText = "";

                // Every edit reloads the list. A one-character text clears the filter, so typing
                // "a" shows everything while "ab" filters.
                reloadRows();
            }
        });

        //
        // Search edit text: on focus change
        //
        ((EditText) findViewById(R.id.search_etv)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining or losing focus on the search box closes the footer.
                hideFooterInfo(activity);
            }
        });

        //
        // Delete button event
        //
        findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any entry selected?
                if (((HistoryAdapter) adapter).hasSelection()) {
                    // The dialog opens only when at least one row is selected, and its button
                    // result reaches deleteCallback.
                    DeleteDialogHelper.showDeleteDialog(view, "?", "", deleteCallback, false);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open footer. Returning here skips super.onKeyDown, so the
                // activity stays open.
                if (findViewById(R.id.fotter_infobar).getVisibility() == View.VISIBLE) {
                    hideFooterInfo(activity);
                    return false;
                } else {
                    // Otherwise the activity finishes with RESULT_OK. There is no break, so
                    // control then falls through to super.onKeyDown like any other key, and false
                    // is returned.
                    setResult(RESULT_OK);
                    finish();
                }
        }
        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //
        // Load rows
        //
        reloadRows();
        // Rows are reloaded on each resume, so the list reflects changes made while this activity
        // was in the background.
        adjustRecyclerWidth();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
