/*
 * Edits one customer row of the user table and returns the result to the caller. onCreate wires
 * the form and buttons. onStart pre-fills a new customer from intent extras and the default group,
 * then loadCustomer fills any still-blank fields from the stored row and rebuilds the vehicle
 * list. Saving through handleAction writes the fields and creates, updates or removes a linked
 * phonebook entry. For a new row it moves files and vehicles held under placeholder ids onto the
 * new id. The contact popup and handlePopupAction act on the stored record, and other screens
 * report back through onActivityResult. userId, groupId and phonebookId are shared state that
 * these paths read and change.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.AdView;

import app.dialog.Codes;
import app.dialog.LinkDialog;
import app.dialog.PopupHelper;
import app.valsanor.CuFilesLoader;
import app.support.AdBannerLoader;
import app.support.ConfigStore;
import app.support.ContactPicker;
import app.support.CuFileStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.FooterMenu;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.LicenseChecker;
import app.support.PermissionUtils;
import app.support.PhoneActions;
import app.support.PhonebookSyncHelper;
import app.support.ThemeUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;
import app.support.WhatsAppDialogHelper;
import app.schedule.views.TimedTableLayout;

import gmin.app.reservations.ts.free.cufiles.ActCuFiles;
import gmin.app.reservations.ts.free.vehicles.ActVehicle;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @class CreateUserActivity
 * <p>
 * Responsible for creation and update of a single customer.
 */
@SuppressWarnings("deprecation")
public class CreateUserActivity extends ComponentActivity {

    /**
     * Database _id of the customer being edited, read from the "user_db_id" extra. It stays equal
     * to unknownId until handleAction inserts the row and replaces it with the id returned by the
     * insert.
     */
    private long userId;
    /**
     * Read from the "servant_id" extra and only passed back to the caller as "servant_db_id" in
     * the result intent.
     */
    private long servantId;
    /**
     * Owner id -2, under which vehicles added before the customer exists are stored. On save,
     * handleAction reassigns them to the new userId and then deletes any left under this id.
     */
    private final long noServantId = -2;

    /**
     * Snapshot of all config values taken once in onCreate. The useGsm checks in save, the popup
     * and delete read "Y" from this snapshot rather than re-reading the store.
     */
    private ContentValues settingsValues = null;

    private String tableName;

    private EditText firstNameField = null;
    private EditText nameField = null;
    private EditText telField = null;
    /**
     * Gates the phone-number popup that opens when telField gains focus. The enter-number path
     * sets it false before refocusing the field so that focus does not reopen the popup, and the
     * next focus loss sets it back to true.
     */
    private boolean showPhoneDialog = true;
    private EditText emailField = null;
    private EditText noteField = null;
    private Button groupButton = null;

    /**
     * -1 means no group chosen yet. onStart and onActivityResult then fall back to the default
     * group, and loadCustomer takes the stored group only while it is still -1, so a group picked
     * by the user survives later reloads.
     */
    private long groupId = -1;
    /**
     * Id of the linked phonebook entry, taken from the phonebook_id column. A value above 0 counts
     * as linked: it ticks the copy-to-phone checkbox, enables the entry update on save and selects
     * the delete-dialog variant.
     */
    private int phonebookId = -1;
    private String initialTelNo;
    private String initialName;

    DatabaseHelper dbHelper;
    ProgressDialog waitDialog;
    ConfigStore settings;

    /**
     * Read from R.integer.UNKNOWN_ID in onCreate before the extras are read, because it is the
     * default for both userId and servantId and marks "no saved record".
     */
    private static long unknownId;

    private AdView adView;
    private FooterMenu ticker;
    /**
     * Alias for this, so anonymous listeners and callbacks can pass the activity where this would
     * name the listener itself.
     */
    private final ComponentActivity activity = this;

    final Handler handler = new Handler();

    /**
     * Dismisses the popup first, then reads the saved record through UserDatabase.getUserValues
     * rather than the form fields, so unsaved edits are not used. A missing record abandons the
     * action.
     */
    private void handlePopupAction(View v, PopupWindow popupWindow) {

        popupWindow.dismiss();

        switch (v.getId()) {
            case R.id.whatsapp_btn:
            case R.id.whatsapp_ll: {

                ContentValues values = UserDatabase.getUserValues(userId, activity, dbHelper);
                if (null == values) break;

                // The phone number comes from the stored tel_no column, trimmed.
                final String strPhoneNo = values.getAsString(getApplicationContext().getResources()
                        .getString(R.string.tc_user_tel_no)).trim();
                // The display name is the surname, then a space and the first name; the first name
                // is appended only when the surname part is non-empty. For example, surname
                // "Nowak" and name "Anna" give "Nowak Anna".
                String strCustomerName = "" + values.getAsString(getString(R.string.tc_user_surname));
                if (!strCustomerName.isEmpty()) strCustomerName += " " +
                        values.getAsString(getString(R.string.tc_user_name));

                // WhatsAppDialogHelper receives the raw stored number and the composed name and
                // takes over from here.
                WhatsAppDialogHelper.showWhatsAppDialog(activity, strPhoneNo, strCustomerName);

                break;
            }

            case R.id.sms_btn:
            case R.id.call_btn: {

                ContentValues values = UserDatabase.getUserValues(userId, activity, dbHelper);
                if (null == values) break;

                final String strPhoneNo = values.getAsString(getApplicationContext().getResources()
                        .getString(R.string.tc_user_tel_no)).trim();

                // Builds the message from the simple template config value by replacing the fname,
                // name and signature placeholders. The first two use getUserDisplayName with part
                // 0 and part 1, and the signature comes from the sms_sign config value.
                String strTxt = settings.readConfigValue(activity.getString(
                        R.string.appCfg_msgSimpleTemplate));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_fname),
                        UserDatabase.getUserDisplayName(activity, dbHelper, userId, 0));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_name),
                        UserDatabase.getUserDisplayName(activity, dbHelper, userId, 1));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_signature),
                        settings.readConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));
                if (v.getId() == R.id.email_btn) {

                    final String strEmail = values.getAsString(activity.getString(
                            R.string.tc_user_email)).trim();

                    if (strEmail.length() < 4) break;

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                    i.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                    i.putExtra(Intent.EXTRA_TEXT, strTxt);
                    i.setType("message/rfc822");

                    startActivity(Intent.createChooser(i, getResources()
                            .getString(R.string.text_email)));

                    return;
                }

                // For SMS, numbers shorter than 4 characters are ignored. Otherwise the filled
                // template goes to PhoneActions.sendSms, and the method returns so the dial step
                // below is not reached.
                if (v.getId() == R.id.sms_btn) {

                    if (strPhoneNo.length() < 4) break;

                    PhoneActions.sendSms(activity, strPhoneNo, strTxt);

                    return;
                }

                // The remaining id here is call_btn: the stored number is dialed when it has at
                // least 4 characters.
                if (strPhoneNo.length() < 4) break;
                PhoneActions.dialPhoneNumber(activity, strPhoneNo);

                break;
            }
        }
    }

    /**
     * Receives the choice from the phone-number popup that the telField focus listener opens; arg1
     * carries the id of the tapped button.
     */
    Handler.Callback phoneCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            if (inputMessage.arg1 == R.id.from_calllog_btn) {

                // The call-log picker lives in a separate package. When its service cannot be
                // resolved, a dialog about it is shown instead of launching an activity that does
                // not exist.
                if (isCallLogServiceAvailable(activity) == false) {

                    showCallLogRequiredDialog(activity);

                    return false;
                }
                final String PACKAGE_NAME = getString(R.string.libcalllog_pkg);
                final String MY_CL_ACTIVITY = getString(R.string.libcalllog_clist_act);

                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(PACKAGE_NAME, MY_CL_ACTIVITY);
                intent.putExtra("thi", ThemeUtils.getThemeIndex(activity));
                // Request code 21092 is matched in onActivityResult, where the "cn" extra becomes
                // the phone field text. The theme index is passed as "thi".
                startActivityForResult(intent, 21092);
            } else if (inputMessage.arg1 == R.id.enter_number_btn) {
                // Runs 30 ms later rather than inline. showPhoneDialog is cleared first so the
                // requestFocus below does not reopen the popup through the focus listener. Any
                // exception is swallowed, leaving the keyboard closed.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showPhoneDialog = false;
                            final EditText telEditor = (EditText) findViewById(R.id.tel_no);
                            telEditor.requestFocus();
                            final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        } catch (Exception ignored) {
                        }
                    }
                }, 30);
            }

            // Returns false on every path, including after a launch.
            return false;
        }
    };

    /**
     * Rebuilds the vehicle list from scratch: it clears the container, lists vehicles for the
     * owner through VehicleDao and adds two children per vehicle, an icon row and a clickable
     * four-row table. loadCustomer calls it, so it runs again on every onStart.
     */
    private void populateVehicleList() {

        final LinearLayout.LayoutParams paramsVerticalWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsVerticalWrap.gravity = Gravity.BOTTOM | Gravity.LEFT;

        paramsVerticalWrap.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding);
        paramsVerticalWrap.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

        LinearLayout taskLinearLayoutList = findViewById(R.id.altcn_list_llayout);

        taskLinearLayoutList.removeAllViews();

        final LinearLayout.LayoutParams paramsVwVh = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        paramsVwVh.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

        // vehicles of a customer not saved yet are kept under owner id -2
        final long ownerId = (userId == -1) ? -2 : userId;
        // For ownerId -2, this lists vehicles parked for the unsaved customer, the same id that
        // the add-car button and the save step use.
        final ArrayList<HistoryRow> historyRows = VehicleDao.listByOwner(activity, dbHelper, ownerId);

        // A null list leaves the container empty after the removeAllViews above.
        if (null != historyRows) {

            // Position counter used only to build the "fli_" content descriptions.
            int iLine = 0;

            for (HistoryRow row : historyRows) {

                final String regNo = row.getValues().getAsString(getResources().
                        getString(R.string.tc_veh_registration_no));
                // Production year is shown only when positive, so 0 leaves the value cell blank
                // while the label row remains.
                final int prodYear = row.getValues().getAsInteger(getResources().
                        getString(R.string.tc_veh_prod_year));
                final String brandType = row.getValues().getAsString(getResources().
                        getString(R.string.tc_veh_brand_type));
                final String note = row.getValues().getAsString(getResources().
                        getString(R.string.tc_veh_note));

                final TableLayout.LayoutParams paramsTblVh = new TableLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                paramsTblVh.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

                // The table is built with the vehicle row id. Tapping it opens ActVehicle with
                // "oid" set to userId and "id" set to that row id, under request 12093, whose
                // result reaches the default branch of onActivityResult.
                final TimedTableLayout tableParamLayout = new TimedTableLayout(activity, row.getId());
                tableParamLayout.setColumnShrinkable(1, true);
                tableParamLayout.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
                tableParamLayout.setBackgroundResource(ThemeUtils.getThemeResourceId(activity,
                        R.attr.bg_ui_fragment_clickable));
                tableParamLayout.setOrientation(LinearLayout.VERTICAL);
                // Descriptions run "fli_0", "fli_1" and so on in list order; the increment happens
                // after the value is used.
                tableParamLayout.setContentDescription("fli_" + iLine++);
                tableParamLayout.setClickable(true);
                tableParamLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Intent intent = new Intent(activity, ActVehicle.class);
                        intent.putExtra("oid", new Long(userId));
                        intent.putExtra("id", new Long(row.getId()));

                        startActivityForResult(intent, 12093);
                    }
                });

                final TextView tvLabel1 = new TextView(activity);
                final TextView tvValue1 = new TextView(activity);

                tvLabel1.setTextAppearance(activity, R.style.add_user_label_style);
                tvLabel1.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor));
                tvValue1.setTextAppearance(activity, R.style.add_user_label_style);
                tvValue1.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                tvLabel1.setText(getResources().getString(R.string.text_RegistrationNumberC) + " ");
                tvValue1.setTypeface(null, Typeface.BOLD);
                tvValue1.setText(regNo);

                TableRow tableRow = new TableRow(activity);

                tableRow.addView(tvLabel1);
                tvValue1.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);
                tableRow.addView(tvValue1);
                tableParamLayout.addView(tableRow, paramsTblVh);

                final TextView tvLabel2 = new TextView(activity);
                final TextView tvValue2 = new TextView(activity);

                tvLabel2.setTextAppearance(activity, R.style.add_user_label_style);
                tvLabel2.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textBlueColor));
                tvValue2.setTextAppearance(activity, R.style.add_user_label_style);
                tvValue2.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                tvLabel2.setText(getResources().getString(R.string.text_ProductionYearC) + " ");
                if (prodYear > 0) {
                    tvValue2.setText("" + prodYear);
                }
                TableRow tableRow2 = new TableRow(activity);

                tableRow2.addView(tvLabel2);
                tvValue2.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);
                tableRow2.addView(tvValue2);
                tableParamLayout.addView(tableRow2, paramsTblVh);

                final TextView tvLabel3 = new TextView(activity);
                final TextView tvValue3 = new TextView(activity);

                tvLabel3.setTextAppearance(activity, R.style.add_user_label_style);
                tvLabel3.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textBlueColor));
                tvValue3.setTextAppearance(activity, R.style.add_user_label_style);
                tvValue3.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                tvLabel3.setText(getResources().getString(R.string.text_MakeAndModelC) + " ");
                tvValue3.setText(brandType);

                TableRow tableRow3 = new TableRow(activity);

                tableRow3.addView(tvLabel3);
                tvValue3.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);
                tableRow3.addView(tvValue3);
                tableParamLayout.addView(tableRow3, paramsTblVh);

                final TextView tvLabel4 = new TextView(activity);
                final TextView tvValue4 = new TextView(activity);

                tvLabel4.setTextAppearance(activity, R.style.add_user_label_style);
                tvLabel4.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textBlueColor));
                tvValue4.setTextAppearance(activity, R.style.add_user_label_style);
                tvValue4.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                tvLabel4.setText(getResources().getString(R.string.text_Description) + " ");
                tvValue4.setText(note);
                TableRow tableRow4 = new TableRow(activity);

                tableRow4.addView(tvLabel4);
                tvValue4.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);
                tableRow4.addView(tvValue4);
                tableParamLayout.addView(tableRow4, paramsTblVh);

                final ImageView imView = new ImageView(activity);

                // The vehicle type column is compared with VehicleDao.rowCount for the car icon
                // and VehicleDao.defaultCount for the motorbike icon; any other value leaves the
                // ImageView without an image.
                if (row.getValues().getAsInteger(getString(R.string.tc_veh_type)).intValue() == VehicleDao.rowCount)
                    imView.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_car_bw));
                else if (row.getValues().getAsInteger(getString(R.string.tc_veh_type)).intValue() == VehicleDao.defaultCount)
                    imView.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_motorbike_bw));
                imView.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);

                LinearLayout imSelectorLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                imSelectorLayout.setLayoutParams(params4);
                imSelectorLayout.setOrientation(LinearLayout.HORIZONTAL);
                imSelectorLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                imSelectorLayout.addView(imView, paramsVerticalWrap);
                // Icon row first, then the table, so the container holds two children per vehicle
                // in list order.
                taskLinearLayoutList.addView(imSelectorLayout, paramsVerticalWrap);
                taskLinearLayoutList.addView(tableParamLayout, paramsVwVh);
            }
        }

        taskLinearLayoutList.invalidate();
    }

    /**
     * Opens its own DatabaseHelper and queries the user table by _id. Each form field is filled
     * only while it is blank, so typed text, restored state and values set by onStart from extras
     * are not overwritten. For unknownId no row matches, and only the vehicle list is rebuilt.
     */
    private void loadCustomer(final long id) {

        final DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = new String[]{"_id",
                getResources().getString(
                        R.string.tc_user_group_id),
                getResources().getString(
                        R.string.tc_user_phonebook_id),
                getResources().getString(
                        R.string.tc_user_name),
                getResources().getString(
                        R.string.tc_user_surname),
                getResources().getString(
                        R.string.tc_user_tel_no),
                getResources().getString(
                        R.string.tc_user_email),
                getResources().getString(
                        R.string.tc_user_address),
                getResources().getString(
                        R.string.tc_user_note)};

        String[] selectionArgs = new String[]{"" + id};

        final Cursor cursor = db.query(tableName, columns, "_id = ?",
                selectionArgs, null, null, null,
                null);

        // No matching row leaves the fields, the checkbox, phonebookId and the group button as
        // they were.
        if (null != cursor && true == cursor.moveToFirst()) {

            if (firstNameField.getText().toString().trim().length() == 0) {

                firstNameField.setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_surname))));
            }

            if (nameField.getText().toString().trim().length() == 0) {

                nameField.setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_name))));
            }

            if (telField.getText().toString().trim().length() == 0) {

                telField.setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_tel_no))));
            }

            if (emailField.getText().toString().trim().length() == 0) {

                emailField.setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_email))));
            }

            if (((EditText) findViewById(R.id.address)).getText().toString().trim().length() == 0) {

                ((EditText) findViewById(R.id.address)).setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_address))));
            }

            if (noteField.getText().toString().trim().length() == 0) {

                noteField.setText(cursor.getString(cursor.getColumnIndex(
                        getResources().getString(R.string.tc_user_note))));
            }

            // The checkbox is cleared and then ticked only for an id above 0, so 0 or a negative
            // id counts as not linked. The raw value is kept in phonebookId either way.
            final int id_i = cursor.getInt(cursor.getColumnIndex(
                    getResources().getString(R.string.tc_user_phonebook_id)));

            ((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(false);
            phonebookId = id_i;

            if (id_i > 0) {
                ((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(true);
            }

            // The stored group is used only while groupId is still -1. A group chosen through the
            // picker before a later onStart is kept.
            if (groupId == -1) {

                groupId = cursor.getLong(cursor.getColumnIndex(getResources().getString(
                        R.string.tc_user_group_id)));
            }

            showCustomerGroup(groupId);
        }
        // This local cursor and helper are closed before populateVehicleList, which queries
        // through the activity's dbHelper field instead.
        if (null != cursor) cursor.close();

        dbHelper.close();
        populateVehicleList();
    }

    /**
     * Loads the group row. An unknown id returns early and leaves groupId unchanged. Otherwise the
     * button takes the group's selector background by its const id, white text and the group name,
     * and only then is the id stored.
     */
    private void showCustomerGroup(final long id) {

        ContentValues values = GroupRepository.loadGroupById(id, activity, dbHelper);
        if (null == values) return;

        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setBackgroundResource(
                GroupRepository.getGroupSelectorRes(activity, values.getAsInteger(
                        activity.getString(R.string.tc_cugrp_const_id))));
        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setTextColor(
                ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setText(
                values.getAsString(activity.getString(R.string.tc_cugrp_name)));

        groupId = id;
    }

    /**
     * Static helper that shows a LinkDialog titled "!" with the text_CallLogLibRequired message
     * and the fixed uri below, so it can be called from any Activity.
     */
    public static void showCallLogRequiredDialog(final Activity activity) {

        final String ttl = "!";

        final String msg = activity.getString(R.string.text_CallLogLibRequired);
        final String uri = "http://www.vendor.example/apps/CallLogLib";

        LinkDialog.show(activity, ttl, msg, uri);
    }

    /**
     * Builds an explicit intent for the call-log service class named in resources and asks
     * PackageManager which services resolve it. It returns true when at least one does.
     */
    public static boolean isCallLogServiceAvailable(final Context context) {

        final String PACKAGE_NAME = context.getString(R.string.libcalllog_pkg);
        final String MY_CL_SERVICE = context.getString(R.string.libcalllog_clist_srvc);

        final Intent intent;
        {
            intent = new Intent();
            intent.setClassName(PACKAGE_NAME, MY_CL_SERVICE);
        }

        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolvedService = packageManager.queryIntentServices(intent, 0);

        return resolvedService.size() > 0;
    }

    /**
     * Three cases: the call-log pick (21092) sets the phone field, an OK note edit sets the note,
     * and every other result re-shows the customer group.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {

        super.onActivityResult(requestCode, resultCode, resultIntent);

        if (requestCode == 21092) {
            // A missing intent or a missing "cn" extra leaves the phone field unchanged.
            if (resultIntent == null || false == resultIntent.hasExtra("cn")) return;

            String res = resultIntent.getStringExtra("cn");
            telField.setText(res);

            return;
        }

        // Everything that is not an OK result of EDIT_TEXT_ACTIVITY_ID lands here, including
        // returns from the group editor, vehicles and files, and cancels. The group button is
        // reloaded from the database, falling back to the default group when none is chosen, so a
        // renamed group shows its new name.
        if (requestCode != getResources().getInteger(R.integer.EDIT_TEXT_ACTIVITY_ID)
                || resultCode != RESULT_OK) {

            if (-1 == groupId) groupId = CuGroupQueries.findDefaultGroupId(getApplicationContext());
            showCustomerGroup(groupId);

            return;
        }

        // "dcn" names the edited column; only a result for the note column is applied, and others
        // are dropped.
        final String partId = resultIntent.getStringExtra("dcn");

        if (partId.equals(activity.getString(R.string.tc_user_note)) == false) return;

        final Intent data = resultIntent;

        // The note text from extra "t" is set in a posted Runnable, so it runs after this callback
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((EditText) findViewById(R.id.note)).setText(data.getStringExtra("t"));
            }
        });
    }

    /**
     * Re-applies the edge-to-edge insets to the root layout after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.create_user);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // The ad container is hidden when LicenseChecker grants access; otherwise it is shown and
        // a non-personalized banner is loaded into it.
        if (LicenseChecker.hasAccess(activity)) {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerLoader().showNonPersonalizedAd(activity,
                    (LinearLayout) findViewById(R.id.adViewContainer));
        }

        // Keeps both a ConfigStore for live reads in the message builders and a full snapshot for
        // the useGsm checks.
        settings = new ConfigStore(getApplicationContext());
        settingsValues = ConfigStore.readAllConfig(getApplicationContext());

        // The activity-owned helper, closed in onDestroy. loadCustomer, handleAction and
        // deleteCallback also open and close short-lived helpers of their own.
        this.dbHelper = new DatabaseHelper(activity);
        this.waitDialog = new ProgressDialog(activity);
        this.waitDialog.setMessage(activity.getString(R.string.text_Wait));
        this.waitDialog.setCancelable(false);

        firstNameField = (EditText) findViewById(R.id.first_name);
        nameField = (EditText) findViewById(R.id.name);
        telField = (EditText) findViewById(R.id.tel_no);
        emailField = (EditText) findViewById(R.id.email);
        noteField = (EditText) findViewById(R.id.note);
        groupButton = (Button) findViewById(R.id.customer_group_sel_btn);

        this.tableName = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        // unknownId must be set here, before the extras below, because it is their default value.
        unknownId = getApplicationContext().getResources().getInteger(R.integer.UNKNOWN_ID);

        this.userId = getIntent().getLongExtra("user_db_id", unknownId);
        this.initialTelNo = "";
        this.servantId = getIntent().getLongExtra("servant_id", unknownId);
        // Opens the contact popup with "?" as its message text.
        findViewById(R.id.callsms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showContactPopup(v, "?");
            }
        });

        ((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleAction(v);
            }
        });

        // The delete button is hidden when userId is -1; otherwise it is routed through
        // handleAction like ok and cancel.
        if (userId == -1) {

            ((ImageButton) findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        } else {

            ((ImageButton) findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleAction(v);
                }
            });
        }

        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleAction(v);
            }
        });

        // The picker reports the chosen group id back through groupCallback.
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactPicker.showGroupSelect(activity, v, dbHelper, groupCallback);
            }
        });

        ((ImageButton) findViewById(R.id.edit_cu_group_btn)).setOnClickListener(new View.OnClickListener() {
            // Opens UpdateServantActivity with the current groupId as "servant_id". Its result
            // falls into the default branch of onActivityResult, which refreshes the group button.
            @Override
            public void onClick(final View v) {
                final Intent myIntent = new Intent(getApplicationContext(),
                        UpdateServantActivity.class);
                myIntent.putExtra("servant_id", groupId);

                startActivityForResult(myIntent, getApplicationContext().getResources()
                        .getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));
            }
        });

        ((ImageButton) findViewById(R.id.email_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing for an unsaved customer or an address under 2 characters. The
                // recipient comes from the form field, while the names in the template come from
                // the stored record.
                if (userId == unknownId) return;
                if (((EditText) findViewById(R.id.email)).getText().toString().trim().length() < 2) return;

                String[] recipients = {((EditText) findViewById(R.id.email)).getText().toString().
                        trim()};
                String strTxt = settings.readConfigValue(activity.getString(
                        R.string.appCfg_msgSimpleTemplate));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_fname),
                        UserDatabase.getUserDisplayName(activity, dbHelper, userId, 0));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_name),
                        UserDatabase.getUserDisplayName(activity, dbHelper, userId, 1));

                strTxt = strTxt.replace(activity.getString(R.string.smsPattern_signature),
                        settings.readConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, "... ?");
                intent.putExtra(Intent.EXTRA_TEXT, strTxt);
                intent.setType("message/rfc822");

                startActivity(Intent.createChooser(intent, getResources()
                        .getString(R.string.text_email)));
            }
        });

        ((ImageView) findViewById(R.id.ico_search_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the trimmed note text as "tx" to SearchTextAct.
                final Intent intent = new Intent(getApplicationContext(), SearchTextAct.class);
                intent.putExtra("tx", ((EditText) findViewById(R.id.note)).getText().toString().trim());

                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ico_hrsep)).setOnClickListener(new View.OnClickListener() {
            // Appends a separator line to the end of the note.
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.note)).append(
                        "\n------\n");
            }
        });

        ((ImageView) findViewById(R.id.ico_dt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appends the current date and time in the device's own date and time formats,
                // wrapped in asterisks, to the end of the note.
                final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(activity.getApplicationContext());
                final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity.getApplicationContext());

                ((EditText) findViewById(R.id.note)).append(
                        " * " + dateFormat.format(new Date()) + "  " +
                                timeFormat.format(new Date()) + " *  ");
            }
        });

        // The popup opens only when the field gains focus, showPhoneDialog is true and the field
        // is empty, and the keyboard is hidden first. Any other focus change, including focus
        // loss, sets showPhoneDialog back to true.
        telField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && showPhoneDialog) {

                    EditText editText = (EditText) v;
                    if (editText.getText().toString() != null && !editText.getText().toString().isEmpty())
                        return;

                    ThemeUtils.hideKeyboard(activity, v);
                    ComponentActivity popupActivity = activity;
                    app.support.PopupHelper.showPopup(popupActivity, phoneCallback, R.layout.phone_number_dlg,
                            new int[]{R.id.from_calllog_btn, R.id.enter_number_btn},
                            getString(R.string.text_tel_no), telField);
                } else {
                    showPhoneDialog = true;
                }
            }
        });
        // A new customer (userId -1) passes owner -2, so the vehicle is parked until save
        // reassigns it. The result under request 21100 goes to the default branch of
        // onActivityResult.
        findViewById(R.id.add_car_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(activity, ActVehicle.class);
                if (userId != -1) {
                    intent.putExtra("oid", new Long(userId));
                } else {
                    intent.putExtra("oid", new Long(-2));
                }
                startActivityForResult(intent, 21100);
            }
        });
        findViewById(R.id.ci_files_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, ActCuFiles.class);
                // For a new customer this passes the unknown id; CuFileStore.assignParent attaches
                // those files after the insert.
                intent.putExtra("pid", userId);
                // Codes.CODE_101 is the parent type used for this customer's files in every file
                // call here: render, assign and delete.
                intent.putExtra("pt", Codes.CODE_101);
                startActivityForResult(intent, 21031);
            }
        });

        // Sets up the footer menu for this screen.
        ticker = new FooterMenu();
        ticker.setUpMenu(activity);
    }

    /**
     * Hides the wait dialog, releases the ad view when set and closes the activity-owned helper
     * before calling super.
     */
    @Override
    protected void onDestroy() {

        if (waitDialog != null) waitDialog.hide();
        if (null != adView) adView.destroy();
        if (null != dbHelper) dbHelper.close();

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Pauses the ad view only when one is set.
        if (adView != null) adView.pause();
        super.onPause();
    }

    /**
     * Re-renders the file list for userId on every resume, so files added in ActCuFiles appear on
     * return. The ad view resumes when set.
     */
    @Override
    protected void onResume() {

        super.onResume();
        new CuFilesLoader().renderList(userId, Codes.CODE_101, R.id.cu_files_ll, activity, dbHelper);
        if (waitDialog != null) waitDialog.hide();
        if (adView != null) adView.resume();
    }

    /**
     * For an unsaved customer, disables delete, pre-fills phone and names from intent extras and
     * ensures a group. If no default group exists, the activity finishes without setting a result.
     * loadCustomer runs afterwards in every other case.
     */
    @Override
    protected void onStart() {

        super.onStart();

        if (userId == unknownId) {

            ((ImageButton) findViewById(R.id.delete_btn)).setEnabled(false);

            try {
                if (telField.getText().toString().trim().length() == 0) {

                    // Extras are keyed by the column-name strings. Filling happens only while the
                    // field is blank, so returning to the screen keeps typed text.
                    this.initialTelNo = getIntent().getStringExtra(getApplicationContext().
                            getResources().getString(R.string.tc_user_tel_no));
                    telField.setText(initialTelNo);
                }
            } catch (Exception ignored) {
            }

            try {
                if (firstNameField.getText().toString().trim().length() == 0 &&
                        nameField.getText().toString().trim().length() == 0) {

                    // The single name extra is copied into both the surname and the first-name
                    // fields.
                    this.initialName = getIntent().getStringExtra(getApplicationContext().
                            getResources().getString(R.string.tc_user_name));
                    firstNameField.setText(initialName);
                    nameField.setText(initialName);
                }
            } catch (Exception ignored) {
            }

            if (groupId == -1) {
                groupId = CuGroupQueries.findDefaultGroupId(getApplicationContext());

                // Still -1 means no default group could be found, and the screen closes; setResult
                // is not called, so the caller sees RESULT_CANCELED.
                if (groupId == -1) {
                    finish();
                    return;
                }
                showCustomerGroup(groupId);
            }
        }
        loadCustomer(userId);
    }

    /**
     * Dispatches on the clicked view id for ok, cancel and delete, and always returns true.
     */
    public boolean handleAction(View view) {

        Intent myIntent = new Intent();

        if (view.getId() == R.id.ok_btn) {

            // Saving needs at least one of the two name fields to have 2 or more trimmed
            // characters. For example, "A" and "" are ignored with nothing written, while "Al" and
            // "" are saved.
            if (firstNameField.getText().toString().trim().length() < 2 &&
                    nameField.getText().toString().trim().length() < 2) return true;

            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

            final ContentValues values = new ContentValues();

            values.clear();
            values.put(getResources().getString(R.string.tc_user_group_id), this.groupId);
            values.put(getResources().getString(R.string.tc_user_surname),
                    firstNameField.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_user_name),
                    nameField.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_user_tel_no),
                    telField.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_user_email),
                    emailField.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_user_address),
                    ((EditText) findViewById(R.id.address)).getText().toString().trim());
            values.put(getResources().getString(R.string.tc_user_note),
                    noteField.getText().toString().trim());

            // With the box ticked, an entry is created only for a new customer or for a saved one
            // whose phonebookId equals unknownId. A ticked box on an already linked customer falls
            // through to the update below.
            final boolean createInPhonebook = ((CheckBox) findViewById(R.id.chk_cp_to_phone)).isChecked();

            if (createInPhonebook) {

                if ((this.userId != unknownId && this.phonebookId == unknownId) ||
                        (this.userId == unknownId)) {

                    // When the permission request returns true, the save stops here and nothing is
                    // written to the table.
                    if (true == PermissionUtils.requestPermissions(this, new Handler(), 1))
                        return true;

                    this.phonebookId = PhonebookSyncHelper.createEntry(activity,
                            firstNameField.getText().toString().trim(), nameField.getText().toString().trim(),
                            telField.getText().toString().trim(), emailField.getText().toString().trim(),
                            ((EditText) findViewById(R.id.address)).getText().toString().trim());
                }
            } else if (true == PhoneActions.isSmsCapable(activity.getApplicationContext())) {

                // An unticked box removes the linked entry only on an SMS-capable device with
                // useGsm "Y" in the snapshot, and phonebookId is then reset to -1 so the row is
                // stored as unlinked.
                if (true == settingsValues.getAsString(getResources().getString(
                        R.string.app_cfg_param_useGsm)).trim().equals("Y") && this.phonebookId > 0) {

                    if (true == PermissionUtils.requestPermissions(this, new Handler(), 1))
                        return true;

                    PhonebookSyncHelper.deleteEntry(activity, this.phonebookId);
                    this.phonebookId = -1;
                }
            }

            String[] selectionArgs;
            // For an existing row, the phonebook id is written with the other fields, and a linked
            // entry is updated with the same trimmed values.
            if (userId != unknownId) {

                selectionArgs = new String[]{"" + userId};

                values.put(getResources().getString(R.string.tc_user_phonebook_id), this.phonebookId);
                if (this.phonebookId > 0) {
                    PhonebookSyncHelper.updateEntry(activity, this.phonebookId,
                            firstNameField.getText().toString().trim(),
                            nameField.getText().toString().trim(),
                            telField.getText().toString().trim(),
                            emailField.getText().toString().trim(),
                            ((EditText) findViewById(R.id.address)).getText().toString().trim());
                }
                dbHelper.getWritableDatabase().update(tableName, values, "_id = ?", selectionArgs);
            } else {
                // insertOrThrow raises on failure, so nothing after it runs. The phonebook id is
                // written by a second update on the new row, then files under the placeholder
                // parent and vehicles parked under -2 are moved to the new id.
                userId = dbHelper.getWritableDatabase().insertOrThrow(tableName, null, values);
                selectionArgs = new String[]{"" + userId};
                values.clear();
                values.put(getResources().getString(R.string.tc_user_phonebook_id), this.phonebookId);
                dbHelper.getWritableDatabase().update(tableName, values, "_id = ?", selectionArgs);
                CuFileStore.assignParent(userId, Codes.CODE_101, activity, dbHelper);
                VehicleDao.reassignOwner(noServantId, userId, activity, dbHelper);
            }
            // Runs after either branch and deletes whatever vehicles still sit under owner -2 once
            // the reassignment above is done.
            VehicleDao.deleteByOwner(noServantId, activity, dbHelper);
            dbHelper.close();

            // Returns the id, the untrimmed surname and name, and the servant id with RESULT_OK,
            // then closes the screen.
            myIntent.putExtra("user_db_id", userId);
            myIntent.putExtra(getApplicationContext().getResources().
                            getString(R.string.tc_user_surname),
                    firstNameField.getText().toString());
            myIntent.putExtra(getApplicationContext().getResources().
                            getString(R.string.tc_user_name),
                    nameField.getText().toString());
            myIntent.putExtra("servant_db_id", this.servantId);
            setResult(RESULT_OK, myIntent);
            finish();
        }

        // A saved customer returns RESULT_OK with its id and names even on cancel; a new one
        // returns RESULT_CANCELED.
        if (view.getId() == R.id.cancel_btn) {

            if (userId != unknownId) {

                myIntent.putExtra("user_db_id", userId);
                myIntent.putExtra(getApplicationContext().getResources().
                                getString(R.string.tc_user_surname),
                        firstNameField.getText().toString());
                myIntent.putExtra(getApplicationContext().getResources().
                                getString(R.string.tc_user_name),
                        nameField.getText().toString());
                setResult(RESULT_OK, myIntent);
            } else {

                setResult(RESULT_CANCELED, myIntent);
            }
            myIntent.putExtra("servant_db_id", this.servantId);
            finish();
        }

        // Delete is offered only for a saved customer. The final flag is true only when a
        // phonebook entry is linked, and deleteCallback removes that entry only when arg2 comes
        // back as 1.
        if (view.getId() == R.id.delete_btn) {

            if (userId != unknownId) {

                if (this.phonebookId > 0) {

                    DeleteDialogHelper.showDeleteDialog(view, "?", "", deleteCallback, true);
                } else {

                    DeleteDialogHelper.showDeleteDialog(view, "?", "", deleteCallback, false);
                }
            }
        }
        return true;
    }

    /**
     * Builds the popup from cu_list_item_dialog and hides the edit, search, e-mail and timeline
     * rows. The call, SMS and messaging rows stay only when config, device and the stored contact
     * data allow them, and with none left the method returns before applyDimming.
     */
    public void showContactPopup(final View view, final String userFullName) {

        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.cu_list_item_dialog);

        final View popupLayout = popupHelper.getContentView();
        final PopupWindow popupWindow = popupHelper.getPopupWindow();
        popupHelper.setMessage(userFullName);

        popupLayout.findViewById(R.id.edit_btn_ll).setVisibility(View.GONE);
        popupLayout.findViewById(R.id.search_btn_ll).setVisibility(View.GONE);
        popupLayout.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        popupLayout.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);

        // A live config read, unlike the snapshot used further down for the same flag.
        final boolean isGsmAllowed = ConfigStore.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");

        // Call and SMS rows are dropped when useGsm is not "Y" or the device lacks the voice or
        // SMS capability.
        if (!isGsmAllowed || !PhoneActions.isVoiceCapable(activity)) {
            popupLayout.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        }

        if (!isGsmAllowed || !PhoneActions.isSmsCapable(activity)) {
            popupLayout.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
        }

        // bit 1: customer has a phone number, bit 2: customer has an e-mail address
        final int contactFlags = UserDatabase.getContactTypes(userId, activity, dbHelper);

        if ((contactFlags & 2) != 0) {
            ((Button) popupLayout.findViewById(R.id.email_btn)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePopupAction(v, popupWindow);
                        }
                    });
        } else {
            popupLayout.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        }

        // Both listeners need useGsm "Y" in the snapshot and the phone bit (1). For example, flags
        // 2 (e-mail only) hide both the SMS and call rows, whatever the device supports.
        if (true == settingsValues.getAsString(getResources().getString(
                R.string.app_cfg_param_useGsm)).trim().equals("Y") &&
                (contactFlags & 1) != 0) {

            ((Button) popupLayout.findViewById(R.id.sms_btn)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePopupAction(v, popupWindow);
                        }
                    });
            ((Button) popupLayout.findViewById(R.id.call_btn)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePopupAction(v, popupWindow);
                        }
                    });
        } else {

            popupLayout.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
            popupLayout.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        }

        // The messaging row is shown only when the helper reports the app installed and the
        // customer has a phone number (bit 1).
        if (WhatsAppDialogHelper.isWhatsAppInstalled(activity) &&
                (contactFlags & 1) != 0) {

            popupLayout.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
            popupLayout.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePopupAction(v, popupWindow);
                }
            });
        } else {
            popupLayout.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
        }

        // Returns without calling applyDimming when the SMS, call and messaging rows are all not
        // visible.
        if (popupLayout.findViewById(R.id.sms_btn_ll).getVisibility() != View.VISIBLE &&
                popupLayout.findViewById(R.id.call_btn_ll).getVisibility() != View.VISIBLE &&
                popupLayout.findViewById(R.id.whatsapp_ll).getVisibility() != View.VISIBLE) return;

        // The current theme index is passed to applyDimming.
        popupHelper.applyDimming(activity, view, ThemeUtils.getThemeIndex(activity));
    }

    /**
     * Receives the chosen group id as a Long in obj. showCustomerGroup stores it only if the group
     * row exists.
     */
    Handler.Callback groupCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            // The local groupId shadows the field, which is updated inside showCustomerGroup.
            final long groupId = (Long) inputMessage.obj;
            showCustomerGroup(groupId);

            return true;
        }
    };

    /**
     * Acts only on ok_btn in arg1 and only for a saved customer. It deletes the customer's files,
     * then the phonebook entry under the conditions below, then the row, and returns RESULT_OK
     * with unknownId as "user_db_id" so the caller can tell the record is gone.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            if (inputMessage.arg1 != R.id.ok_btn) return false;

            if (userId != unknownId) {

                // Files are removed through the activity's dbHelper before a fresh local helper
                // deletes the row.
                CuFileStore.deleteByParent(userId, Codes.CODE_101, activity, dbHelper);

                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

                String[] selectionArgs = new String[]{"" + userId};
                // The phonebook entry is removed only on an SMS-capable device with useGsm "Y", a
                // linked entry and arg2 equal to 1 from the delete dialog.
                if (true == PhoneActions.isSmsCapable(activity.getApplicationContext()) &&
                        true == settingsValues.getAsString(getResources().getString(
                                R.string.app_cfg_param_useGsm)).trim().equals("Y") && phonebookId > 0 &&
                        inputMessage.arg2 == 1) {
                    PhonebookSyncHelper.deleteEntry(activity, phonebookId);
                }
                dbHelper.getWritableDatabase().delete(
                        tableName, "_id = ?", selectionArgs);
                dbHelper.close();

                final Intent myIntent = new Intent();
                myIntent.putExtra("user_db_id", unknownId);
                setResult(RESULT_OK, myIntent);

                finish();
            }

            // Returns false on every path, including after a delete.
            return false;
        }
    };
}
