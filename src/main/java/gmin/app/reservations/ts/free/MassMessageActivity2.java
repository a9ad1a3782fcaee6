/*
 * Lets the user choose SMS recipients from one of four lists: customer groups, reservation groups,
 * reservations in a date range, or employees. It then sends one text to all of them in a single
 * call. Each show method rebuilds two parallel columns, checkboxes in cb_rows_ll and labels in
 * text_rows_ll. Row checkbox listeners call a select method that walks the checked boxes and
 * resolves them to user ids whose phone has at least four characters. The select method stores
 * those ids in selectedUserIds and writes their number into msgsnum_tv. The from and to buttons
 * store a date range through SelectionUtils and rebuild the lists that depend on dates, while the
 * shared ignoreChecks flag decides whether box changes are processed at all.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.dialog.ViewConfig;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.MassMessageHelper;
import app.support.MonthCalendarPicker;
import app.support.PhoneActions;
import app.support.ReservationDb;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.UserDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the chosen list mode, the date range, the recipient ids and the layout parameters that its
 * anonymous listeners read and write; everything runs on the UI thread through the listeners and
 * the posted runnables.
 */
public class MassMessageActivity2 extends androidx.activity.ComponentActivity {

    /**
     * Reference to the activity for use inside anonymous listeners, where this would name the
     * listener object instead.
     */
    androidx.activity.ComponentActivity activity =this;
    /**
     * Read in onCreate for the message template and the SMS signature.
     */
    ConfigStore prefs=null;
    /**
     * Opened in onCreate, passed to every repository call in the list and select methods, and
     * closed in onDestroy.
     */
    DatabaseHelper db=null;

    /**
     * Snapshot of all configuration values, read once in onCreate.
     */
    ContentValues config=null;
    /**
     * Created in onCreate on the thread that runs it, so posted row insertions run on the UI
     * thread in the order they were posted, after the posting method returns.
     */
    Handler handler=null;

    /**
     * User ids (Long) of the current recipients. Each select method clears and refills it, and
     * prepareAndSend looks up a phone number for every entry.
     */
    ArrayList selectedUserIds  = new ArrayList();

    /**
     * Start of the range in epoch milliseconds. It is loaded through SelectionUtils and set to
     * 00:00 of the picked day when the user picks a date.
     */
    long fromMillis=-1;
    /**
     * End of the range, set to 23:57 of the picked day when the user picks a date.
     */
    long toMillis=-1;
    /**
     * Id of the date button clicked last.
     */
    int pickedViewId=-1;
    /**
     * The mode values stay final with constant initializers because they serve as case labels in
     * the switch statements below; a non-constant value would not compile there.
     */
    final int modeCuGroup=1;
    final int modeRsvGroup=2;
    /**
     * Chooses the sending path in sendMessage and is separate from currentMode, which only picks
     * the list shown. It starts at modeCuGroup, which equals modeCuGroupCode, so the SMS branch is
     * the one taken.
     */
    int smsMode=modeCuGroup;
    final int modeCuGroupCode=modeCuGroup;
    final int modeRsvGroupCode=modeRsvGroup;
    final int modeRsvDate=3;
    final int modeEmployee=4;
    /**
     * List shown now. It is -1 until showCuGroupList runs from onCreate, and the date pickers read
     * it to decide which list to rebuild.
     */
    int currentMode=-1;
    /**
     * Receives the option chosen in the mode dialog, with the pressed button id in arg1.
     */
    Handler.Callback modeMenuCallback=null;
    final String SENT="SMS_SENT";
    /**
     * Result of the last sendMessage call; null means no send path ran.
     */
    Integer sendResult=null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the activity handles a configuration change itself, the edge-to-edge insets are
        // applied again to act_layout so its padding matches the new window.
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    /**
     * Sets the mode button label and left icon from currentMode, so every caller sets currentMode
     * first. For a value outside the four cases the label stays empty.
     */
    private void updateModeButton() {
        String label = "";
        int iconRes = -1;
        switch (currentMode) {
            case modeCuGroup:
                label = activity.getString(R.string.text_smsCuGroup);
                // A theme index of 5 or more selects the alternate drawable; 4 and below select
                // the plain one. The same split is used for the date and workstation icons.
                iconRes = ThemeUtils.getThemeIndex(activity) > 4
                        ? R.drawable.ic_group_thl3
                        : R.drawable.ic_group;
                break;
            case modeRsvGroup:
                label = activity.getString(R.string.text_smsRsvGroup);
                // The reservation-group icon is the same for every theme.
                iconRes = R.drawable.ic_group2;
                break;
            case modeRsvDate:
                label = activity.getString(R.string.text_smsRsvDate);
                iconRes = ThemeUtils.getThemeIndex(activity) > 4
                        ? R.drawable.ic_go2cal_thl
                        : R.drawable.ic_go2cal;
                break;
            case modeEmployee:
                label = activity.getString(R.string.text_WorkStation);
                iconRes = ThemeUtils.getThemeIndex(activity) > 4
                        ? R.drawable.ic_work_station_thl
                        : R.drawable.ic_work_station;
                break;
        }
        ((Button) findViewById(R.id.to_mode_btn)).setText(label);
        ((Button) findViewById(R.id.to_mode_btn))
                .setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /**
     * Static fields, so the colours read in onCreate are shared by all instances and overwritten
     * by each later onCreate.
     */
    static int rowTextColor1, rowTextColor2, rowTextColor3, rowTextColor4, rowTextColor5, rowTextColor6, trdTextColor;

    /**
     * Filled from theme attributes in onCreate.
     */
    static int colorOrange=0, colorLightPurple=0, colorWhite=0, colorOrangeAlt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before any attribute is read below, so every colour comes from the
        // chosen theme.
        ThemeUtils.applyActivityTheme(this);

        // colorOrange and colorOrangeAlt read the same textOrangeColor attribute and so hold the
        // same value.
        colorOrange = ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor);
        colorLightPurple = ThemeUtils.getThemeColor(activity, R.attr.textLightPurpleColor);
        colorWhite = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
        colorOrangeAlt = ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor);

        // Used by showRsvDateList for each reservation row: r2 for the date and time, r3 for the
        // duration, r4 for the employee name, r6 for the other persons, and trd for the notes.
        rowTextColor1 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r1);
        rowTextColor2 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r2);
        rowTextColor3 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r3);
        rowTextColor4 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r4);
        rowTextColor5 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r5);
        rowTextColor6 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r6);

        trdTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_trd);

        // Must run before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mass_msg_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        prefs = new ConfigStore(this.getApplicationContext());
        config = ConfigStore.readAllConfig(this.getApplicationContext());
        // This helper is the one closed in onDestroy.
        db = new DatabaseHelper(this.getApplicationContext());
        // Bound to the UI thread's looper because onCreate runs there, so the runnables posted by
        // the show methods touch views on the right thread.
        handler =new Handler();

        config.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path));

        // The default text is the simple template with the signature placeholder replaced by the
        // stored signature.
        String defaultMsg = prefs.readConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate));
        defaultMsg = defaultMsg.replace(activity.getString(R.string.smsPattern_signature), prefs.readConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));
        // The first-name and name placeholders are replaced with empty text, because
        // sendSmsToNumbers sends the same text unchanged to every recipient and no per-person
        // value could be filled in.
        defaultMsg = defaultMsg.replace(activity.getString(R.string.smsPattern_fname), "");
        defaultMsg = defaultMsg.replace(activity.getString(R.string.smsPattern_name), "");
        ((EditText) findViewById(R.id.msg_text)).setText(defaultMsg);

        Calendar cal = Calendar.getInstance();
        // The start boundary is read with the flag true and the end with false, the same flags
        // saveBoundary uses, so the last picked range comes back when the screen opens again.
        fromMillis = SelectionUtils.loadBoundary(getApplicationContext(), true);
        cal.setTimeInMillis(fromMillis);
        ((Button) findViewById(R.id.from_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal));
        ((Button) findViewById(R.id.from_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh calendar set to the current start, so the picker opens on the stored
                // day. The inner callback reuses this same calendar.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(fromMillis);
                // Records which date button opened the picker.
                pickedViewId = v.getId();
                // The picker reports the user's choice through the callback as a Message whose obj
                // is a ViewConfig. The button view is passed last.
                new MonthCalendarPicker().show(activity, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), R.id.from_btn, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg!=null)
                        if(msg.obj!=null && msg.obj instanceof ViewConfig){
                            // Only top, right and bottom are applied to the range, as year, month
                            // and day of month.
                            int left, top, right,bottom, width, spacing, height;
                            left = ((ViewConfig) msg.obj).getLeft();
                            top = ((ViewConfig) msg.obj).getTop();
                            right = ((ViewConfig) msg.obj).getRight();
                            bottom = ((ViewConfig) msg.obj).getBottom();
                            width = ((ViewConfig) msg.obj).getWidth();
                            spacing = ((ViewConfig) msg.obj).getSpacing();
                            height = ((ViewConfig) msg.obj).getHeight();

                            // The start moves only when the top/right/bottom triple differs from
                            // the width/spacing/height triple in at least one place. When all
                            // three match, nothing is saved and no list is rebuilt.
                            if(top!=width || right!=spacing || bottom!=height){
                                // Calendar.set(year, month, day, hour, minute) pins the start to
                                // 00:00 of the picked day. Seconds and milliseconds keep the
                                // values the calendar took from fromMillis.
                                cal.set(top, right, bottom, 0, 0);
                                fromMillis = cal.getTimeInMillis();
                                // Saved at once, so the new start survives leaving the screen.
                                SelectionUtils.saveBoundary(getApplicationContext(), true, fromMillis);
                                ((Button) findViewById(R.id.from_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal));

                                // Only the three lists that use the range are rebuilt; the
                                // customer-group list ignores dates. A rebuild removes all rows
                                // and resets the counter to 0, so any earlier selection has to be
                                // made again.
                                switch (currentMode) {
                                    case modeRsvGroup:
                                        showRsvGroupList();
                                        break;
                                    case modeRsvDate:
                                        showRsvDateList();
                                        break;
                                    case modeEmployee:
                                        showEmployeeList();
                                        break;
                                }
                            }

                        }
                        return false;
                    }
                }, MassMessageActivity2.this.findViewById(R.id.from_btn));
            }
        });

        cal = Calendar.getInstance();
        // The end boundary is set up like the start, using the false flag.
        toMillis = SelectionUtils.loadBoundary(getApplicationContext(), false);
        cal.setTimeInMillis(toMillis);
        ((Button) findViewById(R.id.to_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal));
        ((Button) findViewById(R.id.to_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh calendar at the current end for the picker; the callback below writes the
                // picked day into it.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(toMillis);
                pickedViewId = v.getId();
                new MonthCalendarPicker().show(activity, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), R.id.to_btn, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg!=null)
                        if(msg.obj!=null && msg.obj instanceof ViewConfig){
                            int left, top, right,bottom, width, spacing, height;
                            left = ((ViewConfig) msg.obj).getLeft();
                            top = ((ViewConfig) msg.obj).getTop();
                            right = ((ViewConfig) msg.obj).getRight();
                            bottom = ((ViewConfig) msg.obj).getBottom();
                            width = ((ViewConfig) msg.obj).getWidth();
                            spacing = ((ViewConfig) msg.obj).getSpacing();
                            height = ((ViewConfig) msg.obj).getHeight();

                            if(top!=width || right!=spacing || bottom!=height){
                                // The end is pinned to 23:57 of the picked day. A range from day 3
                                // to day 5 therefore runs from 00:00 on day 3 to 23:57 on day 5 in
                                // the select methods.
                                cal.set(top, right, bottom, 23, 57);
                                toMillis = cal.getTimeInMillis();
                                // Stored under the end flag so the next visit restores it.
                                SelectionUtils.saveBoundary(getApplicationContext(), false, toMillis);
                                ((Button) findViewById(R.id.to_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal));

                                // Same refresh rule as for the start button: only the lists that
                                // depend on the date are rebuilt.
                                switch (currentMode) {
                                    case modeRsvGroup:
                                        showRsvGroupList();
                                        break;
                                    case modeRsvDate:
                                        showRsvDateList();
                                        break;
                                    case modeEmployee:
                                        showEmployeeList();
                                        break;
                                }
                            }

                        }
                        return false;
                    }
                }, MassMessageActivity2.this.findViewById(R.id.to_btn));
            }
        });


        // Each menu choice sets currentMode and rebuilds the matching list. Returning true marks
        // the message handled, including unknown ids, which change nothing.
        modeMenuCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case R.id.btn_grpmsg_mode_cugrp:
                        currentMode = modeCuGroup;
                        showCuGroupList();
                        return true;
                    case R.id.btn_grpmsg_mode_rsvgrp:
                        currentMode = modeRsvGroup;
                        showRsvGroupList();
                        return true;
                    case R.id.btn_grpmsg_mode_rsvdate:
                        currentMode = modeRsvDate;
                        showRsvDateList();
                        return true;
                    case R.id.btn_grpmsg_mode_employee:
                        currentMode = modeEmployee;
                        showEmployeeList();
                        return true;
                    default:
                        return true;
                }
            }
        };

        ((Button) findViewById(R.id.to_mode_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the pressed option through modeMenuCallback.
                MassMessageHelper.showMassMessageDialog(activity, v, activity.getString(R.string.app_options_label_text), modeMenuCallback);
            }
        });


        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices that cannot send SMS get a timed warning and nothing is sent.
                if (!PhoneActions.isSmsCapable(activity)) {
                    ThemeUtils.showTimedMessage(activity, activity.getString(R.string.text_noGsm_warn));
                    return;
                }
                // An empty recipient list stops here. prepareAndSend adds its own checks on the
                // counter text and the message body.
                if (selectedUserIds == null || selectedUserIds.size() == 0) {
                    ThemeUtils.showTimedMessage(activity, activity.getString(R.string.text_setMsgAndTargets));
                    return;
                }
                prepareAndSend();
            }
        });

        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands RESULT_CANCELED with an empty intent back to the caller and closes
                // the screen.
                activity.setResult(RESULT_CANCELED, new Intent());
                activity.finish();
            }
        });

        // These parameter objects are built once here and reused for every row of every list, so
        // the show methods must not run before onCreate reaches this point.
        matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        matchParams.setMargins(0, 0, 0, 0);
        matchParams.gravity = Gravity.CENTER_VERTICAL;

        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wrapParams.setMargins(0, 0, 0, 0);
        wrapParams.gravity = Gravity.CENTER_VERTICAL;

        // Checkbox rows and text rows both take edit_text_height as their height. This keeps row i
        // of cb_rows_ll level with row i of text_rows_ll.
        cbRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (getResources().getDimensionPixelSize(R.dimen.edit_text_height) * 1));
        cbRowParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
        cbRowParams.gravity = Gravity.CENTER_VERTICAL;

        textRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimensionPixelSize(R.dimen.edit_text_height) * 1));
        textRowParams.setMargins(0, 0, 0, 0);
        textRowParams.gravity = Gravity.CENTER_VERTICAL;

        // One pixel wide, for the spacer checkbox at the start of each text row.
        boxParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
        boxParams.setMargins(0, 0, 0, 0);
        boxParams.gravity = Gravity.CENTER_VERTICAL;

        // Fixed size of the group colour box shown in reservation rows.
        colorBoxParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
        colorBoxParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0,
                getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV) * 2, 0);
        colorBoxParams.gravity = Gravity.CENTER_VERTICAL;

        checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        // Left margin is 0.73 of dialog_layout_padding, truncated to an int.
        checkParams.setMargins((int) (getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding) * 0.73f), 0, 0, 0);

        ((CheckBox) activity.findViewById(R.id.all_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reacts only while ignoreChecks is true. The show methods and the row listeners
                // reset all_cb with the flag false, so those resets do not tick or clear every
                // row.
                if (!ignoreChecks) return;

                // Listeners are switched off so that setting each row box does not rebuild the
                // recipient list once per box.
                ignoreChecks = false;
                int childCount = ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).getChildCount();
                // Walks every row of cb_rows_ll and every child of each row, acting only on
                // ReservationCheckBox children.
                for (int i = 0; i < childCount; i++)
                    for (int i1 = 0; i1 < ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildCount(); i1++)
                        if (((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1) instanceof ReservationCheckBox)
                            if (i == childCount - 1) {
                                // the last box is flipped with listeners back on, so one recount runs
                                ((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).setChecked(!isChecked);
                                // setChecked notifies listeners only on a real state change, so
                                // forcing the opposite state first guarantees the second call
                                // fires exactly one recount over all rows. For example, with three
                                // rows and all_cb ticked, rows one and two are ticked silently,
                                // and row three is unticked and then ticked, which runs one
                                // recount.
                                ignoreChecks = true;
                                ((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).setChecked(isChecked);
                            } else {
                                ((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).setChecked(isChecked);
                            }
            }
        });

        // Customer groups are the first list shown.
        showCuGroupList();
    }


    /**
     * Despite its name, true means listeners act on box changes. Code sets it false around
     * programmatic setChecked calls and back to true afterwards.
     */
    boolean ignoreChecks=true;
    /**
     * Layout parameters built in onCreate and read by every show method.
     */
    private LinearLayout.LayoutParams wrapParams=null;
    private LinearLayout.LayoutParams matchParams=null;
    private LinearLayout.LayoutParams cbRowParams=null;
    private LinearLayout.LayoutParams textRowParams=null;
    private LinearLayout.LayoutParams boxParams=null;
    private LinearLayout.LayoutParams colorBoxParams=null;
    private LinearLayout.LayoutParams checkParams=null;

    /**
     * Rebuilds the list with one row per customer group whose available flag is non-zero, and
     * hides the date bar because selectCuGroupRecipients ignores the range. Old rows are removed
     * and the counter reset, but selectedUserIds is left as it was; prepareAndSend will not send
     * while the counter reads 0.
     */
    private void showCuGroupList() {
        currentMode = modeCuGroup;
        updateModeButton();
        ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.set_dates_ll)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");
        // A null result leaves the list empty and the select-all row hidden.
        ArrayList<HistoryRow> groups = GroupRepository.loadFullGroupEntries(activity, db);
        if (groups == null) return;
        // Theme drawable shared by every checkbox in this list.
        int thumbRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        for (HistoryRow row : groups) {
            // Groups whose available column is 0 get no row.
            if (row.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0) continue;

            // The const id only picks the label background. The checkbox carries the row id, which
            // selectCuGroupRecipients compares with each user's group id.
            final int groupId = row.getValues().getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            final String groupName = row.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));

            TextView tv = new TextView(activity);
            ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            tv.setText(groupName);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(GroupRepository.getGroupSelectorRes(activity, groupId));
            tv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

            final ReservationCheckBox cb = new ReservationCheckBox(activity, row.getId());
            cb.setButtonDrawable(thumbRes);
            // Recounts only while listeners are on. Unticking a row also unticks all_cb with
            // listeners off, so the select-all box does not then clear every row.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (ignoreChecks) {
                        selectCuGroupRecipients();
                        if (!isChecked) {
                            ignoreChecks = false;
                            ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                            ignoreChecks = true;
                        }
                    }
                }
            });


            // The spacer is a plain CheckBox placed in text_rows_ll, so the recipient walks over
            // cb_rows_ll never count it.
            final CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(thumbRes);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);
            final LinearLayout row2UI = new LinearLayout(activity);
            row2UI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row2UI.setOrientation(LinearLayout.HORIZONTAL);
            row2UI.setPadding(this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
            row2UI.addView(cb, checkParams);
            // Rows are posted rather than added at once. Both columns receive their rows in the
            // same order, so the i-th checkbox row and the i-th text row belong to the same group.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(row2UI, cbRowParams);
                }
            });


            LinearLayout row3UI = new LinearLayout(activity);
            row3UI.setOrientation(LinearLayout.HORIZONTAL);
            row3UI.addView(cb2, boxParams);
            row3UI.addView(tv, matchParams);
            row3UI.setPadding(0, 0, 0, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(row3UI, textRowParams);
                }
            });
        }

        // The select-all row appears when the query returned any group, even if every group was
        // skipped as unavailable.
        if (groups.size() > 0)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        // all_cb is reset with listeners off. This runs before the posted rows are added.
        ignoreChecks = false;
        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
        ignoreChecks = true;
    }

    /**
     * Builds the same group rows as showCuGroupList but shows the date bar, because
     * selectRsvGroupRecipients keeps only reservations inside the range. Each box carries the
     * group row id, which is compared with a reservation's group id.
     */
    private void showRsvGroupList() {
        currentMode = modeRsvGroup;
        updateModeButton();
        ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");
        ArrayList<HistoryRow> groups = GroupRepository.loadFullGroupEntries(activity, db);
        if (groups == null) return;
        int thumbRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        for (HistoryRow row : groups) {
            // Unavailable groups are left out here as well.
            if (row.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0) continue;

            final int groupId = row.getValues().getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            final String groupName = row.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));

            TextView tv = new TextView(activity);
            ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            tv.setText(groupName);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(GroupRepository.getGroupSelectorRes(activity, groupId));
            tv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

            final ReservationCheckBox cb = new ReservationCheckBox(activity, row.getId());
            cb.setButtonDrawable(thumbRes);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A change triggers selectRsvGroupRecipients, which rebuilds the recipients
                    // from all ticked groups at once.
                    if (ignoreChecks) {
                        selectRsvGroupRecipients();
                        if (!isChecked) {
                            ignoreChecks = false;
                            ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                            ignoreChecks = true;
                        }
                    }
                }
            });


            final CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(thumbRes);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);
            final LinearLayout row2UI = new LinearLayout(activity);
            row2UI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row2UI.setOrientation(LinearLayout.HORIZONTAL);
            row2UI.setPadding(this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
            row2UI.addView(cb, checkParams);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(row2UI, cbRowParams);
                }
            });


            LinearLayout row3UI = new LinearLayout(activity);
            row3UI.setOrientation(LinearLayout.HORIZONTAL);
            row3UI.addView(cb2, boxParams);
            row3UI.addView(tv, matchParams);
            row3UI.setPadding(0, 0, 0, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(row3UI, textRowParams);
                }
            });
        }

        if (groups.size() > 0)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        // Same reset of the select-all box as in the other lists.
        ignoreChecks = false;
        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
        ignoreChecks = true;
    }

    /**
     * Lists reservations in state APPOINTMENT_STATE_OK that fall in the range widened to whole
     * days. Each row shows the group colour, date and start time, duration, employee, other
     * persons and notes, and each box carries the reservation id.
     */
    private void showRsvDateList() {
        currentMode = modeRsvDate;
        updateModeButton();
        ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");
        // The query receives the raw boundaries; the loop below filters again by day.
        ArrayList<HistoryRow> list = ReservationDb.getReservationsInRange(activity, db, fromMillis, toMillis);
        if (list == null) return;
        Calendar calendar = Calendar.getInstance();
        int thumbRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        // The range is widened to whole days, from 00:00:01 on the start day to 23:58:01 on the
        // end day.
        calendar.setTimeInMillis(fromMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        final long rangeMillisFrom = calendar.getTimeInMillis();
        calendar.setTimeInMillis(toMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 58);
        calendar.set(Calendar.SECOND, 1);
        final long rangeMillisTo = calendar.getTimeInMillis();
        // Maps group ids to background resources. Every listed reservation's group id needs an
        // entry, because the value is unboxed when it is passed to setBackgroundResource.
        final HashMap<Long, Integer> selector = GroupRepository.getSelectorMap(activity, db);

        for (HistoryRow row : list) {
            // Reservations in any other state are skipped.
            if (row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_state)) == activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)) {
                calendar.set(Calendar.YEAR, row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year)));
                calendar.set(Calendar.MONTH, row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month)));
                calendar.set(Calendar.DAY_OF_MONTH, row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day)));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                // dateStart is 00:00:01 on the reservation's day. Adding the minutes from start
                // time to end time gives the value compared with the range start.
                final long dateStart = calendar.getTimeInMillis();
                calendar.add(Calendar.MINUTE, DateUtils.minutesBetween(row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_hour)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_minute))));
                // Example with a range from day 3 to day 5: a 60-minute reservation on day 2
                // reaches 01:00:01 on day 2, which is before 00:00:01 on day 3, so it is skipped.
                // One on day 5 starts at 00:00:01, which is not after 23:58:01, so it is kept.
                if (calendar.getTimeInMillis() <  rangeMillisFrom || dateStart > rangeMillisTo) continue;
            } else continue;


            final long reservationId = row.getId();
            final long empId = row.getValues().getAsLong(activity.getString(R.string.tc_rsv_emp_id));
            final int myYear = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year));
            final int myMonth = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month));
            final int myDay = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day));
            final int myHour = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour));
            final int myMinute = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute));
            // Read as an Integer and widened to long to match the selector's keys.
            final long groupId = row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_grp_id));
            final String personsS = row.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list));
            // Only the date fields change here; the formatted text shows day, month and year only,
            // so the time left in the calendar does not matter.
            calendar.set(myYear, myMonth,myDay);
            final String myDate = String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar);

            // Start time text built from hour and minute by DateUtils.
            final String myHourString = DateUtils.formatClock(getApplicationContext(), myHour, myMinute);
            final TextView dateUI = new TextView(this.getApplicationContext());
            dateUI.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
            ThemeUtils.setTextViewStyle(activity, dateUI, R.style.dataForm_labelStyle);
            dateUI.setText(myDate + "  " + myHourString);
            dateUI.setTextColor(rowTextColor2);
            dateUI.setSingleLine(true);
            dateUI.setEllipsize(TextUtils.TruncateAt.END);
            dateUI.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            final TextView nameUI = new TextView(this.getApplicationContext());
            nameUI.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
            ThemeUtils.setTextViewStyle(activity, nameUI, R.style.dataForm_labelStyle);
            nameUI.setTextColor(rowTextColor4);
            nameUI.setSingleLine(true);
            nameUI.setEllipsize(TextUtils.TruncateAt.END);
            nameUI.setGravity(Gravity.CENTER_VERTICAL);
            // The employee's name is looked up by the reservation's employee id.
            nameUI.setText(EmployeeDao.getEmployeeName(empId, activity, db));

            // The same number of minutes used in the range filter, turned into text by
            // formatDuration.
            final int durationMinutes = DateUtils.minutesBetween(row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_hour)), row.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_minute)));
            final String durationString = DateUtils.formatDuration(activity, durationMinutes);
            final TextView durationUI = new TextView(this.getApplicationContext());
            durationUI.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
            ThemeUtils.setTextViewStyle(activity, durationUI, R.style.dataForm_labelStyle);
            durationUI.setText(durationString);
            durationUI.setTextColor(rowTextColor3);
            durationUI.setSingleLine(true);
            durationUI.setEllipsize(TextUtils.TruncateAt.END);
            durationUI.setGravity(Gravity.CENTER_VERTICAL);

            final View colorBox = new View(activity);
            colorBox.setClickable(false);
            colorBox.setBackgroundResource(selector.get(groupId));

            // Builds "( A, B )" from the persons list. Each entry is the surname, a space only
            // when the surname is not empty, then the name; ids whose user cannot be loaded are
            // skipped.
            String userNames = "";
            if (personsS != null && !personsS.isEmpty()) {
                ArrayList strs = ReservationDb.parseIdList(personsS);
                for (Object oi : strs) {
                    long personId = (Long) oi;
                    ContentValues user = UserDatabase.getUserValues(personId, activity, db);
                    if (user == null) continue;
                    String personName = user.getAsString(activity.getString(R.string.tc_user_surname));
                    if (!personName.isEmpty()) personName += " ";
                    personName += user.getAsString(activity.getString(R.string.tc_user_name));
                    if (userNames.isEmpty()) userNames += "( ";
                    else userNames += ", ";
                    userNames += personName;
                    // Once the text passes 100 characters it is cut to 100, "..." is added and the
                    // remaining persons are dropped. The closing " )" is still appended after the
                    // loop.
                    if (userNames.length() > 100) {
                        userNames = new String(userNames.substring(0, 100)) + "...";
                        break;
                    }
                }
                if (!userNames.isEmpty()) userNames += " )";
            }

            final TextView otherpatientsUI = new TextView(activity.getApplicationContext());
            // The other-persons view is styled only when at least one name was found.
            if (!userNames.isEmpty()) {
                otherpatientsUI.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                otherpatientsUI.setGravity(Gravity.CENTER_VERTICAL);
                ThemeUtils.setTextViewStyle(activity, otherpatientsUI, R.style.dataForm_labelStyle);
                otherpatientsUI.setText(userNames);
                otherpatientsUI.setTextColor(rowTextColor6);
                otherpatientsUI.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                otherpatientsUI.setSingleLine(true);
                otherpatientsUI.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Line breaks become spaces so the single-line view shows the start of the note. Text
            // longer than 100 characters is cut to 100 and "..." is added.
            String notes = row.getValues().getAsString(activity.getString(R.string.tc_rsv_note)).toString().replace("\n", " ");
            if (notes.length() > 100) notes = new String(notes.substring(0, 100)) + "...";

            final TextView notesUI = new TextView(activity.getApplicationContext());
            notesUI.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                    getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
            notesUI.setGravity(Gravity.CENTER_VERTICAL);
            ThemeUtils.setTextViewStyle(activity, notesUI, R.style.dataForm_labelStyle);
            notesUI.setText(notes);
            notesUI.setTextColor(trdTextColor);
            notesUI.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            notesUI.setSingleLine(true);
            notesUI.setEllipsize(TextUtils.TruncateAt.END);

            // The box carries the reservation id, so its listener can reload that reservation.
            final ReservationCheckBox cb = new ReservationCheckBox(activity, reservationId);
            cb.setButtonDrawable(thumbRes);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rebuilds the recipients from every ticked reservation. It reloads each one,
                    // parses its persons list and adds every user whose trimmed phone has at least
                    // 4 characters, once only.
                    if (ignoreChecks) {
                        selectedUserIds.clear();
                        int count = 0;
                        for (int i = 0; i < ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildCount(); i++)
                            for (int i1 = 0; i1 < ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildCount(); i1++)
                                if (((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1) instanceof ReservationCheckBox)
                                    if (((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).isChecked()) {
                                        long reservationId = ((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId();
                                        ContentValues values = ReservationDb.getReservationValues(reservationId, activity, db);
                                        // A reservation that no longer loads is skipped.
                                        if (values == null) continue;
                                        String personsslist = values.getAsString(activity.getString(R.string.tc_rsv_persons_list));
                                        for (Object oi : ReservationDb.parseIdList(personsslist)) {
                                            Long id = (Long) oi;
                                            ContentValues values2 = UserDatabase.getUserValues(id, activity, db);
                                            if (values2 == null) continue;
                                            String phone = values2.getAsString(activity.getString(R.string.tc_user_tel_no)).trim();
                                            // Numbers shorter than 4 characters after trimming do
                                            // not make a recipient.
                                            if (phone.length() < 4) continue;
                                            // A person booked on several ticked reservations is
                                            // counted once.
                                            if (!selectedUserIds.contains(id)) {
                                                selectedUserIds.add(id);
                                                count++;
                                            }
                                        }
                                    }
                        ((TextView) findViewById(R.id.msgsnum_tv)).setText(count + "");
                        // Unticking a row also unticks all_cb, with listeners off so the other
                        // rows keep their state.
                        if (!isChecked) {
                            ignoreChecks = false;
                            ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                            ignoreChecks = true;
                        }
                    }
                }
            });


            final CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(thumbRes);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);
            final LinearLayout row2UI = new LinearLayout(activity);
            row2UI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row2UI.setOrientation(LinearLayout.HORIZONTAL);
            row2UI.setPadding(this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
            row2UI.addView(cb, checkParams);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(row2UI, cbRowParams);
                }
            });


            LinearLayout row3UI = new LinearLayout(activity);
            row3UI.setOrientation(LinearLayout.HORIZONTAL);
            row3UI.addView(cb2, boxParams);
            // Cells are added left to right: colour box, date and time, duration, employee, other
            // persons when present, then notes.
            row3UI.addView(colorBox, colorBoxParams);
            row3UI.addView(dateUI, wrapParams);
            row3UI.addView(durationUI, wrapParams);
            row3UI.addView(nameUI, wrapParams);
            if (!userNames.isEmpty()) row3UI.addView(otherpatientsUI, wrapParams);
            row3UI.addView(notesUI, wrapParams);
            row3UI.setPadding(0, 0, 0, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(row3UI, textRowParams);
                }
            });
        }

        // The select-all row is shown when the query returned any reservation, including ones the
        // filters skipped.
        if (list.size() > 0)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        ignoreChecks = false;
        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
        ignoreChecks = true;
    }

    /**
     * One row per employee record, with each box carrying the employee row id. The date bar is
     * shown because selectEmployeeRecipients keeps only reservations in the range; employees have
     * no available filter.
     */
    private void showEmployeeList() {
        currentMode = modeEmployee;
        updateModeButton();
        ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout) findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");
        ArrayList<HistoryRow> groups = EmployeeDao.listEmployeeRecords(activity, db);
        if (groups == null) return;
        int thumbRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        for (HistoryRow row : groups) {

            final String groupName = row.getValues().getAsString(activity.getString(R.string.tc_emp_name));

            TextView tv = new TextView(activity);
            ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
            // A theme index below 4 gets white text; 4 and above get black.
            if (ThemeUtils.getThemeIndex(activity) < 4)
                tv.setTextColor(Color.WHITE);
            else tv.setTextColor(Color.BLACK);
            tv.setText(groupName);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

            final ReservationCheckBox cb = new ReservationCheckBox(activity, row.getId());
            cb.setButtonDrawable(thumbRes);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A change triggers selectEmployeeRecipients, which recounts all ticked
                    // employees.
                    if (ignoreChecks) {
                        selectEmployeeRecipients();
                        if (!isChecked) {
                            ignoreChecks = false;
                            ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                            ignoreChecks = true;
                        }
                    }
                }
            });


            final CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(thumbRes);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);
            final LinearLayout row2UI = new LinearLayout(activity);
            row2UI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row2UI.setOrientation(LinearLayout.HORIZONTAL);
            row2UI.setPadding(this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, this.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
            row2UI.addView(cb, checkParams);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(row2UI, cbRowParams);
                }
            });


            LinearLayout row3UI = new LinearLayout(activity);
            row3UI.setOrientation(LinearLayout.HORIZONTAL);
            row3UI.addView(cb2, boxParams);
            row3UI.addView(tv, matchParams);
            row3UI.setPadding(0, 0, 0, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(row3UI, textRowParams);
                }
            });
        }

        if (groups.size() > 0)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        // The select-all box starts unticked for the new list.
        ignoreChecks = false;
        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
        ignoreChecks = true;
    }


    /**
     * Collects the ids on the ticked boxes, which are group row ids, then walks the user list and
     * adds each user of those groups whose trimmed phone has at least 4 characters. It returns
     * early when listeners are off or nothing is ticked; in the second case the list is empty and
     * the counter reads 0.
     */
    private void selectCuGroupRecipients() {
        if (!ignoreChecks) return;
        selectedUserIds.clear();
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + 0);
        ArrayList<Long> selectedGroupIds = new ArrayList<Long>();
        for (int i = 0; i < ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildCount(); i++)
            for (int i1 = 0; i1 < ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildCount(); i1++)
                if (((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1) instanceof ReservationCheckBox)
                    if (((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).isChecked()) {
                        // Each ticked id is kept only once.
                        if (!selectedGroupIds.contains(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId()))
                            selectedGroupIds.add(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId());
                    }
        if (selectedGroupIds.size() == 0) return;
        // A null list leaves the recipients empty and the counter at 0.
        ArrayList<HistoryRow> list = UserDatabase.getUserList(-9999, activity, db);
        if (list == null) return;
        int count = 0;
        for (HistoryRow row2 : list) {
            final TableRow row2UI = new TableRow(this.getApplicationContext());
            row2UI.setPadding(0, 0, 0, 0);

            // Users are matched on their group-id column against the ticked row ids.
            if (selectedGroupIds.contains(row2.getValues().getAsLong(activity.getString(R.string.tc_user_group_id)))) {
                String phone = row2.getValues().getAsString(activity.getString(R.string.tc_user_tel_no)).trim();
                // Numbers shorter than 4 characters after trimming are not recipients.
                if (phone.length() < 4) continue;
                // Ids are added once, so count matches the size of selectedUserIds.
                if (!selectedUserIds.contains(row2.getId())) {
                    selectedUserIds.add(row2.getId());
                    count++;
                }
            }

        }

        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + count);
    }

    /**
     * Walks the ticked boxes, here employee ids, and collects the persons on reservations of those
     * employees that fall in the range. It has no ignoreChecks check of its own; its caller in the
     * employee row listener already checks the flag.
     */
    private void selectEmployeeRecipients() {
        selectedUserIds.clear();
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + 0);
        ArrayList<Long> selectedGroupIds = new ArrayList<Long>();
        for (int i = 0; i < ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildCount(); i++)
            for (int i1 = 0; i1 < ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildCount(); i1++)
                if (((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1) instanceof ReservationCheckBox)
                    if (((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).isChecked()) {
                        if (!selectedGroupIds.contains(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId()))
                            selectedGroupIds.add(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId());
                    }
        if (selectedGroupIds.size() == 0) return;
        // The range goes to the query and is checked again below.
        ArrayList<HistoryRow> list = ReservationDb.getReservationsInRange(activity, db, fromMillis, toMillis);
        if (list == null) return;
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        for (HistoryRow row2 : list) {
            final TableRow row2UI = new TableRow(this.getApplicationContext());
            row2UI.setPadding(0, 0, 0, 0);

            if (selectedGroupIds.contains(row2.getValues().getAsLong(activity.getString(R.string.tc_rsv_emp_id)))) {
                // The reservation's day is loaded into the calendar at 00:00:01, and the booked
                // minutes are then added.
                calendar.set(Calendar.YEAR, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year)));
                calendar.set(Calendar.MONTH, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month)));
                calendar.set(Calendar.DAY_OF_MONTH, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day)));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                final long dateStart = calendar.getTimeInMillis();
                calendar.add(Calendar.MINUTE, DateUtils.minutesBetween(row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_hour)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_minute))));
                // Compared with the raw boundaries, 00:00 on the start day and 23:57 on the end
                // day, not with the widened ones in showRsvDateList. Unlike that list, no state
                // filter is applied.
                if (calendar.getTimeInMillis() < fromMillis || dateStart > toMillis)
                    continue;


                String personsslist = row2.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list));

                // Each person id is loaded to read the phone number; users that cannot be loaded
                // are skipped.
                for (Object oi : ReservationDb.parseIdList(personsslist)) {
                    Long id = (Long) oi;
                    ContentValues values2 = UserDatabase.getUserValues(id, activity, db);
                    if (values2 == null) continue;
                    String phone = values2.getAsString(activity.getString(R.string.tc_user_tel_no)).trim();
                    if (phone.length() < 4) continue;
                    if (!selectedUserIds.contains(id)) {
                        selectedUserIds.add(id);
                        count++;
                    }
                }
            }
        }

        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + count);
    }

    /**
     * Ticked boxes carry group row ids. Reservations are matched on their group id, kept when they
     * fall in the range, and their persons collected.
     */
    private void selectRsvGroupRecipients() {
        if (!ignoreChecks) return;
        selectedUserIds.clear();
        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + 0);
        ArrayList<Long> selectedGroupIds = new ArrayList<Long>();
        for (int i = 0; i < ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildCount(); i++)
            for (int i1 = 0; i1 < ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildCount(); i1++)
                if (((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1) instanceof ReservationCheckBox)
                    if (((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).isChecked()) {
                        if (!selectedGroupIds.contains(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId()))
                            selectedGroupIds.add(((ReservationCheckBox) ((LinearLayout) ((LinearLayout) findViewById(R.id.cb_rows_ll)).getChildAt(i)).getChildAt(i1)).getReservationId());
                    }
        if (selectedGroupIds.size() == 0) return;
        // Both bounds are passed as -1; the range test below decides which reservations count.
        ArrayList<HistoryRow> list = ReservationDb.getReservationsInRange(activity, db, -1, -1);
        if (list == null) return;
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        for (HistoryRow row2 : list) {
            final TableRow row2UI = new TableRow(this.getApplicationContext());
            row2UI.setPadding(0, 0, 0, 0);

            if (selectedGroupIds.contains(row2.getValues().getAsLong(activity.getString(R.string.tc_rsv_grp_id)))) {
                calendar.set(Calendar.YEAR, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year)));
                calendar.set(Calendar.MONTH, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month)));
                calendar.set(Calendar.DAY_OF_MONTH, row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day)));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                final long dateStart = calendar.getTimeInMillis();
                calendar.add(Calendar.MINUTE, DateUtils.minutesBetween(row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_hour)), row2.getValues().getAsInteger(activity.getString(R.string.tc_rsv_end_minute))));
                // Example: start at 00:00 on day 3, end at 23:57 on day 5. A reservation dated day
                // 5 has dateStart at 00:00:01 on day 5, which is not after the end, so it counts.
                if (calendar.getTimeInMillis() < fromMillis || dateStart > toMillis)
                    continue;


                String personsslist = row2.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list));

                for (Object oi : ReservationDb.parseIdList(personsslist)) {
                    Long id = (Long) oi;
                    ContentValues values2 = UserDatabase.getUserValues(id, activity, db);
                    if (values2 == null) continue;
                    String phone = values2.getAsString(activity.getString(R.string.tc_user_tel_no)).trim();
                    if (phone.length() < 4) continue;
                    // Persons shared between reservations are counted once.
                    if (!selectedUserIds.contains(id)) {
                        selectedUserIds.add(id);
                        count++;
                    }
                }
            }
        }

        ((TextView) findViewById(R.id.msgsnum_tv)).setText("" + count);
    }

    /**
     * Synchronized on the activity. It clears sendResult, then sends through sendSmsToNumbers and
     * returns 0 when smsMode equals modeCuGroupCode; otherwise nothing is sent and 1 is returned.
     */
    private synchronized int sendMessage(String phone, String email) {
        sendResult =null;
        if(smsMode==modeCuGroupCode){
            sendSmsToNumbers(phone);
            sendResult = 0;
        }
        // A null sendResult means the SMS branch did not run, which is reported as 1.
        if (null == sendResult)
            return 1;
        return sendResult;
    }

    /**
     * Set true at the start of each send and checked before each recipient in prepareAndSend.
     */
    boolean sendActive = true;

    /**
     * Returns 1 without sending when the counter shows 0 or the message is blank after trimming.
     * Otherwise it joins the stored, untrimmed phone numbers of the selected users with commas,
     * sends once and returns 0.
     */
    private int prepareAndSend() {
        // The counter holds digits written by the show and select methods, so it parses as an int.
        if (Integer.parseInt(((TextView) findViewById(R.id.msgsnum_tv)).getText().toString()) == 0 || ((EditText) activity.findViewById(R.id.msg_text)).getText().toString().trim().length() == 0)
            return 1;
        sendActive = true;
        String phList = "";
        for (Object oi : selectedUserIds) {
            ContentValues values2 = UserDatabase.getUserValues((Long) oi, activity, db);
            // Users that can no longer be loaded are left out of the list.
            if (values2 == null) continue;
            if(!sendActive) break;
            if (smsMode==modeCuGroupCode){
                // The first number is added bare and later ones after a comma: users with 11111
                // and 22222 give "11111,22222".
                if(phList.trim().length()==0){
                    phList += values2.getAsString(activity.getString(R.string.tc_user_tel_no));
                }else {
                    phList += ","+values2.getAsString(activity.getString(R.string.tc_user_tel_no));
                }
            }
        }

        // The joined list must exceed 5 characters after trimming; "11111,22222" has 11 and is
        // sent.
        if(phList.trim().length()>5)
            sendMessage(phList, null);

        return 0;
    }

    /**
     * Returns without sending when the message is empty. Otherwise it passes the comma-separated
     * list and the trimmed message to PhoneActions.sendSms in one call.
     */
    private void sendSmsToNumbers(String phone) {
        if (((EditText) activity.findViewById(R.id.msg_text)).getText() == null || ((EditText) activity.findViewById(R.id.msg_text)).getText().toString().isEmpty())
            return;
        PhoneActions.sendSms(activity, phone, ((EditText) activity.findViewById(R.id.msg_text)).getText().toString().trim());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        if(db!=null) db.close();
    }

}
