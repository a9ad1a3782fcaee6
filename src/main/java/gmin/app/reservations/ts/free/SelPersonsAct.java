/*
 * Lets the user pick persons from the user list with checkboxes and returns their phone numbers or
 * e-mail addresses to the caller. onCreate reads the contact type ("ct"), a pass-through value
 * ("svi") and the preselected ids ("idss") from the intent and wires the filter and buttons;
 * onStart loads the person list and builds the rows. buildRows recreates all rows from persons on
 * every filter change, while checkbox states are kept in selectedIds so selections survive
 * filtering. The OK button turns selectedIds into a comma-separated list of contact values and
 * finishes with RESULT_OK; Cancel finishes with RESULT_CANCELED.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.schedule.views.TimedCheckBox;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.ReservationDb;
import app.support.ThemeUtils;
import app.support.UserDatabase;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SelPersonsAct extends Activity {
    /**
     * Static, so the list loaded by the most recently started instance is shared by every instance
     * of this activity; it holds HistoryRow items whose getId values are the ids kept in
     * selectedIds.
     */
    private static ArrayList persons= new ArrayList();

    Activity activity = this;
    ConfigStore userDatabase = null; DatabaseHelper contactDatabase = null;
    ContentValues userValues = null;
    /**
     * Ids of the checked persons as boxed longs; the row listeners add and remove entries and
     * handleButtonClick reads them, so the list outlives row rebuilds.
     */
    ArrayList selectedIds = new ArrayList();
    /**
     * contactType selects which contact field filters the rows and is returned: 1 for phone
     * number, 2 for e-mail, any other value for neither. savedSelection is handed back unchanged
     * under "svi" when the caller supplied one.
     */
    int contactType = 0, savedSelection = -1;

    /**
     * Built once in onCreate and shared by every row that buildRows adds.
     */
    LinearLayout.LayoutParams checkBoxParams, labelParams;

    private void handleButtonClick(View view)
    {
        Intent retData = new Intent();

        // Cancel returns an empty intent with RESULT_CANCELED.
        if (view.getId() == R.id.cancel_btn)
        {
            setResult(RESULT_CANCELED, retData);
            finish();
        }
        if (view.getId() == R.id.ok_btn)
        {
            // Values are joined with commas in selection order: ids 5 and 9 with contactType 1 and
            // phone numbers "111" and "222" give "111,222". A comma is added only once something
            // has been written, so with a contactType other than 1 or 2 the result stays empty.
            String ids = "";
            for(Object idAsObj: selectedIds) {
                // The cast needs every entry to be a Long; the row listeners add boxed row ids.
                long id = (long) idAsObj;
                if (ids.length() > 0)
                    ids += ",";

                for (Object obj : persons) {
                    HistoryRow row = (HistoryRow) obj;
                    if (row.getId() == id) {
                        if (contactType == 1)
                            ids += row.getValues().getAsString(getString(R.string.tc_user_tel_no));
                        else
                        if (contactType == 2)
                            ids += row.getValues().getAsString(getString(R.string.tc_user_email));
                    }
                }
            }
            retData.putExtra("iss", ids);
            if (savedSelection != -1)
                retData.putExtra("svi", savedSelection);
            if (contactType != -1)
                retData.putExtra("ct", contactType);
            setResult(RESULT_OK, retData);
            finish();
        }
    }

    private void refreshRows()
    {
        buildRows();
    }

    private void buildRows()
    {
        ((LinearLayout) findViewById(R.id.data_rows_ll)).removeAllViews();
        // add rows

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = rowParams.bottomMargin = getResources().
                        getDimensionPixelSize(R.dimen.dialog_btn_margin);

        // Theme-dependent drawable used as the button of every checkbox built here.
        int cb_custom = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
        TimedCheckBox checkBox = new TimedCheckBox(activity, -1L);

        // Full-width parameters used both for the header row and for each person row.
        LinearLayout.LayoutParams nRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nRowParams.topMargin = rowParams.bottomMargin =
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        checkBox = new TimedCheckBox(activity, -1L);
        checkBox.setButtonDrawable(cb_custom);
        checkBox.setChecked(false);
        checkBox.setSingleLine();
        checkBox.setText("");
        checkBox.setPadding(0,0,0,0);
        // The header checkbox sets every TimedCheckBox in the LinearLayout children of the rows
        // container, including itself. Setting a row box fires that row's listener, so only the
        // rows currently shown by the filter are added to or removed from selectedIds. The header
        // box already has the new state, so setting it again does not notify.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                for(int childIdx = 0; childIdx < ((LinearLayout) findViewById(R.id.data_rows_ll)).getChildCount(); childIdx++) {
                    if ((((LinearLayout) findViewById(R.id.data_rows_ll)).getChildAt(childIdx) instanceof LinearLayout)) {
                        LinearLayout lLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.data_rows_ll)).getChildAt(childIdx);
                        for (int childIdx1 = 0; childIdx1 < lLayout.getChildCount(); childIdx1++) {
                            if (lLayout.getChildAt(childIdx1) instanceof TimedCheckBox) {
                                ((TimedCheckBox) lLayout.getChildAt(childIdx1)).setChecked(checked);
                            }
                        }
                    }
                }
            }
        });
        TextView label = new TextView(activity);
        label.setTextAppearance(activity, R.style.dataForm_labelStyle);
        label.setSingleLine();
        label.setText("");
        label.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        label.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        // Header row with an empty label, always the first child of the rows container.
        LinearLayout rowllm = new LinearLayout(activity);
        rowllm.setOrientation(LinearLayout.HORIZONTAL);
        rowllm.addView(checkBox, checkBoxParams);
        rowllm.addView(label);
        ((LinearLayout) findViewById(R.id.data_rows_ll)).addView(rowllm, nRowParams);

        for(Object obj: persons)
        {
            HistoryRow row = (HistoryRow) obj;
            LinearLayout rowll = new LinearLayout(activity);
            rowll.setOrientation(LinearLayout.HORIZONTAL);
            rowll.setPadding(0,0,0,0);

            // With a non-empty filter a person is kept when the lowercased surname or first name
            // contains the typed text; Pattern.quote makes characters such as "." or "(" match
            // only themselves. For example "an" keeps a surname "Bando".
            if (((EditText) findViewById(R.id.filter_edit)).getText().toString().trim().length() > 0) {
                // the typed filter text is matched literally
                String pattern = ".*" +
                        Pattern.quote(((EditText) findViewById(R.id.filter_edit)).getText().toString().trim().toLowerCase()) + ".*";
                boolean cont;
                cont = row.getValues().getAsString(activity.getString(R.string.tc_user_surname)).
                            toLowerCase().matches(pattern);
                cont = cont || row.getValues().getAsString(activity.getString(R.string.tc_user_name)).
                        toLowerCase().matches(pattern);
                if (!cont) continue;
            }

            // The row id is given to the checkbox and captured in rowId for its listener.
            checkBox = new TimedCheckBox(activity, row.getId());
            checkBox.setButtonDrawable(cb_custom);
            final long rowId = row.getId();
            checkBox.setChecked(false);
            checkBox.setSingleLine();
            checkBox.setText("");
            checkBox.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            checkBox.setPadding(0,0,0,0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        // rowId is a long and ArrayList has no remove(long), so it is boxed and
                        // remove(Object) deletes the entry equal to the id rather than the entry
                        // at that index.
                        if (selectedIds.contains(rowId)) selectedIds.remove(rowId); }
                    else {
                        if (!selectedIds.contains(rowId)) selectedIds.add(rowId);
                    }
                }
            });
            // Restores the saved state after the listener is attached; the listener then finds the
            // id already present and adds nothing, so no duplicate appears.
            if (selectedIds.size() > 0) if (selectedIds.contains(row.getId())) checkBox.setChecked(true);
            rowll.addView(checkBox, checkBoxParams);

            String itemText = row.getValues().getAsString(getString(R.string.tc_user_surname));
            if (itemText != null && !itemText.isEmpty())
                itemText += " " + row.getValues().getAsString(getString(R.string.tc_user_name));
            else itemText = row.getValues().getAsString(getString(R.string.tc_user_name));
            // With contactType 1 or 2, persons without a phone number or e-mail respectively are
            // skipped, so only persons reachable that way are listed.
            if (contactType == 1) {
                if (row.getValues().getAsString(getString(R.string.tc_user_tel_no)) == null || row.getValues().getAsString(getString(R.string.tc_user_tel_no)).isEmpty())
                    continue;
                else itemText += " (" + row.getValues().getAsString(getString(R.string.tc_user_tel_no)) + ")";
            }
            else
            if (contactType == 2) {
                if (row.getValues().getAsString(getString(R.string.tc_user_email)) == null || row.getValues().getAsString(getString(R.string.tc_user_email)).isEmpty())
                    continue;
                else itemText += " (" + row.getValues().getAsString(getString(R.string.tc_user_email)) + ")";
            }

            label = new TextView(activity);
            label.setTextAppearance(activity, R.style.dataForm_labelStyle);
            label.setSingleLine();
            label.setGravity(Gravity.CENTER_VERTICAL);
            // The label shows the display name the user database builds for this id in mode 2.
            label.setText(UserDatabase.getUserDisplayName(activity, contactDatabase, row.getId(), 2));
            label.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            rowll.addView(label, labelParams);
            rowll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ((LinearLayout) findViewById(R.id.data_rows_ll)).addView(rowll, nRowParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ThemeUtils.applyActivityTheme(this);
        setContentView(R.layout.sel_persons_act);

        if (getIntent() != null) {
            contactType = getIntent().getIntExtra("ct", 0);
            savedSelection = getIntent().getIntExtra("svi", -1);
        }

        userDatabase = new ConfigStore(getApplicationContext());
        userValues = ConfigStore.readAllConfig(getApplicationContext());
        contactDatabase = new DatabaseHelper(getApplicationContext());

        // Preselected ids from the caller; their boxes start checked when the rows are built.
        selectedIds = ReservationDb.parseIdList(getIntent().getStringExtra("idss"));

        // Height equals the edit-text height dimension; the 1.0 factor leaves it unchanged.
        checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (getResources().getDimensionPixelSize(R.dimen.edit_text_height) * 1.0F));
        checkBoxParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 0,
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0);
        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;

        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),0,
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),0);
        labelParams.gravity = Gravity.CENTER_VERTICAL;

        ((EditText) findViewById(R.id.filter_edit)).setText("");
        ((EditText) findViewById(R.id.filter_edit)).setHint(
                getApplicationContext().getResources().getString(R.string.text_enter_name_prompt));
        ((EditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All rows are rebuilt on each edit; selection state lives in selectedIds, so it
                // is kept.
                buildRows();
            }
        });

        View view = findViewById(R.id.ok_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleButtonClick(view);
            }
        });

        view = findViewById(R.id.cancel_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleButtonClick(view);
            }
        });

        // The progress indicator stays visible until onStart has loaded the list and built the
        // rows.
        view = findViewById(R.id.running_circle_progress_rl);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Closes the database helper opened in onCreate.
        if (contactDatabase != null) contactDatabase.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((LinearLayout) findViewById(R.id.data_rows_ll)).removeAllViews();
        // Reloaded on every start so the rows reflect the current user data; the result replaces
        // the static list shared by all instances.
        persons = UserDatabase.getUserListSummary(activity, contactDatabase);
        refreshRows();
        View v = findViewById(R.id.running_circle_progress_rl);
        v.setVisibility(View.GONE);
    }
}
