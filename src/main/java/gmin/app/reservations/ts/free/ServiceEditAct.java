/*
 * Edits one service record (name, note, default duration in minutes, enabled flag and price), or
 * creates one when the launching intent carries no "id" extra. The record id is read in onCreate,
 * where the buttons are wired, and the form is filled from the database once, on the first
 * onStart. The duration is picked from a list dialog whose callback turns the chosen item id into
 * minutes and relabels the duration button. OK checks the fields and then inserts or updates;
 * delete asks for confirmation through a dialog callback. The database helper is opened in
 * onCreate and closed in onDestroy.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.FooterMenu;
import app.support.MenuHelper;
import app.support.ServiceDao;
import app.support.ThemeUtils;

public class ServiceEditAct extends ComponentActivity {

    ComponentActivity activity = this;
    private DatabaseHelper dbHelper;
    private long serviceId = -1;
    private int durationMins = -1;
    private boolean serviceLoaded = false;

    /**
     * The list dialog passes the chosen item's view id in msg.arg1, and this maps it to minutes:
     * btn_rsvDur_1h5 gives 90. An id that matches no entry leaves durationMins as it was and does
     * not touch the label.
     */
    Handler.Callback  durationCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int id = msg.arg1;
            if(id == R.id.btn_rsvDur_10min) durationMins = 10;
            else if(id == R.id.btn_rsvDur_15min) durationMins = 15;
            else if(id == R.id.btn_rsvDur_20min) durationMins = 20;
            else if(id == R.id.btn_rsvDur_30min) durationMins = 30;
            else if(id == R.id.btn_rsvDur_45min) durationMins = 45;
            else if(id == R.id.btn_rsvDur_1h) durationMins = 60;
            else if(id == R.id.btn_rsvDur_1h5) durationMins = 90;
            else if(id == R.id.btn_rsvDur_2h) durationMins = 120;
            else if(id == R.id.btn_rsvDur_2h5) durationMins = 150;
            else if(id == R.id.btn_rsvDur_3h) durationMins = 180;
            else if(id == R.id.btn_rsvDur_3h5) durationMins = 210;
            else if(id == R.id.btn_rsvDur_4h) durationMins = 240;
            else if(id == R.id.btn_rsvDur_4h5) durationMins = 270;
            else if(id == R.id.btn_rsvDur_5h) durationMins = 300;
            else if(id == R.id.btn_rsvDur_6h) durationMins = 360;
            else if(id == R.id.btn_rsvDur_7h) durationMins = 420;
            else if(id == R.id.btn_rsvDur_8h) durationMins = 480;
            else if(id == R.id.btn_rsvDur_10h) durationMins = 600;
            else if(id == R.id.btn_rsvDur_12h) durationMins = 720;
            else if(id == R.id.btn_rsvDur_5min) durationMins = 5;
            else return true;

            updateDurationText();
            return true;
        }
    };

    /**
     * Deletes only if the dialog reports its OK button and an existing record is open. The
     * activity then finishes with RESULT_OK. Any other button leaves the form open.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.arg1 == R.id.ok_btn) {
                if(serviceId != -1) {
                    ServiceDao.deleteById(serviceId, activity, dbHelper);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
            return false;
        }
    };

    /**
     * Maps minutes back to a label string, the reverse of durationCallback. A value outside the
     * twenty listed, such as the initial -1 or a stored 25, returns early and leaves the button's
     * current text.
     */
    private void updateDurationText() {
        int resId;
        switch (durationMins) {
            case 5: resId = R.string.text_rsvDur_5min; break;
            case 10: resId = R.string.text_rsvDur_10min; break;
            case 15: resId = R.string.text_rsvDur_15min; break;
            case 20: resId = R.string.text_rsvDur_20min; break;
            case 30: resId = R.string.text_rsvDur_30min; break;
            case 45: resId = R.string.text_rsvDur_45min; break;
            case 60: resId = R.string.text_rsvDur_1h; break;
            case 90: resId = R.string.text_rsvDur_1h5; break;
            case 120: resId = R.string.text_rsvDur_2h; break;
            case 150: resId = R.string.text_rsvDur_2h5; break;
            case 180: resId = R.string.text_rsvDur_3h; break;
            case 210: resId = R.string.text_rsvDur_3h5; break;
            case 240: resId = R.string.text_rsvDur_4h; break;
            case 270: resId = R.string.text_rsvDur_4h5; break;
            case 300: resId = R.string.text_rsvDur_5h; break;
            case 360: resId = R.string.text_rsvDur_6h; break;
            case 420: resId = R.string.text_rsvDur_7h; break;
            case 480: resId = R.string.text_rsvDur_8h; break;
            case 600: resId = R.string.text_rsvDur_10h; break;
            case 720: resId = R.string.text_rsvDur_12h; break;
            default: resId = -1; break;
        }
        if(resId == -1) return;
        ((Button) activity.findViewById(R.id.duration_btn)).setText(activity.getString(resId));

    }

    /**
     * Only the OK button's listener calls this. On success the activity closes, while a validation
     * failure returns early and keeps it open with a timed message.
     */
    private void handleActionClick(int id) {
        ContentValues cv = new ContentValues();

        if (id == R.id.delete_btn) {
            ServiceDao.deleteById(serviceId, activity, dbHelper);
        } else if (id == R.id.ok_btn) {
            // The message reuses the field's label with colons removed: a label "Name:" would show
            // "Name !".
            if(((EditText)findViewById(R.id.item_name)).getText().toString()==null || ((EditText)findViewById(R.id.item_name)).getText().toString().isEmpty()) {
                ThemeUtils.showTimedMessage(activity, getString(R.string.text_itemName).replace(":","")+" !");
                return;
            }
            // A duration must have been picked in the dialog or loaded from the stored record
            // before saving.
            if(durationMins == -1) {
                ThemeUtils.showTimedMessage(activity, getString(R.string.text_reserv_duration).replace(":","")+" !");
                return;
            }

            // Column names come from string resources, so the keys here must match the ones
            // loadService reads. Name and note are trimmed before storing.
            cv.put(getResources().getString(R.string.tc_srvc_name), ((EditText)findViewById(R.id.item_name)).getText().toString().trim());
            cv.put(getResources().getString(R.string.tc_srvc_note), ((EditText)findViewById(R.id.item_descr)).getText().toString().trim());
            cv.put(getResources().getString(R.string.tc_srvc_def_dur_mins), durationMins);
            // The checkbox is stored as 1 or 0, and loadService treats any nonzero value as
            // enabled.
            cv.put(getResources().getString(R.string.tc_srvc_enabled), ((CheckBox)findViewById(R.id.isEnabled_cb)).isChecked() ? 1 : 0);

            // An empty price field stores 0. A comma is turned into a dot before parsing, so
            // "12,50" saves as 12.5.
            double  _price = 0d;
            if(((EditText)findViewById(R.id.price_et)).getText().toString()!=null && !((EditText)findViewById(R.id.price_et)).getText().toString().isEmpty()) {
                try {
                    _price = Double.parseDouble(((EditText) findViewById(R.id.price_et)).getText().toString().replace(",","."));
                } catch (Exception e) {
                    // unparsable price is stored as 0
                }
            }
            cv.put(getResources().getString(R.string.tc_srvc_price), _price);

            // -1 means the intent carried no id, so a new row is inserted; otherwise the existing
            // row is updated.
            if(serviceId == -1)
                ServiceDao.insert(cv, activity, dbHelper);
            else
                ServiceDao.update3(serviceId, cv, activity, dbHelper);
         }

        setResult(Activity.RESULT_OK);
        finish();
    }

    ///////////                       LOAD DATA                     ///////////////////
    private void loadService() {
        // A new service only gets a price of "0" and the currency label. An existing one is read
        // from the database first.
        if(serviceId != -1) {
            ContentValues srvcVal = ServiceDao.getServiceValues(serviceId, activity, dbHelper);
            // If no values come back, the form keeps its layout defaults and the currency label is
            // skipped too.
            if(srvcVal == null || srvcVal.size() == 0) return;
            ((EditText)findViewById(R.id.item_name)).setText(srvcVal.getAsString(activity.getString(R.string.tc_srvc_name)));
            ((EditText)findViewById(R.id.item_descr)).setText(srvcVal.getAsString(activity.getString(R.string.tc_srvc_note)));
            // Whole prices show without decimals and others with two: 12.0 becomes "12" and 12.5
            // becomes "12.50". The format uses the default locale, so the separator may be a
            // comma, which the save path converts back.
            Double dblVal = srvcVal.getAsDouble(activity.getString(R.string.tc_srvc_price));
            String frmt = "%.0f";
            if(dblVal%1d!=0)
                frmt = "%.2f";
            ((EditText)findViewById(R.id.price_et)).setText(String.format(frmt, dblVal));

            if(srvcVal.getAsInteger(activity.getString(R.string.tc_srvc_enabled)) == 0)
                ((CheckBox)findViewById(R.id.isEnabled_cb)).setChecked(false);
            else
                ((CheckBox)findViewById(R.id.isEnabled_cb)).setChecked(true);

            // A duration already picked in the dialog is not overwritten by the stored one.
            if(durationMins == -1) durationMins = srvcVal.getAsInteger(activity.getString(R.string.tc_srvc_def_dur_mins));
            updateDurationText();
        } else {
            ((EditText)findViewById(R.id.price_et)).setText("0");
        }

        // first token of the configured payment units
        String curr = " "+ConfigStore.getConfigValue(activity, activity.getString(R.string.appCfg_paymentUnits)).trim().split("[,\\ ]")[0];
        // A payment units setting such as "EUR, USD" is trimmed and split on comma or space, and
        // its first token appears as " EUR".
        if(curr !=null && !curr.isEmpty()) ((TextView)findViewById(R.id.price_unit_tv)).setText(curr);
    }


    ///////////////////////////////////////////////////////////////////
    //////////////                   LIFECYCLE         /////////////////////
    ///////////////////////////////////////////////////////////////////
    FooterMenu uiHelper;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again because the new configuration can change the system bar areas.
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature are both set before setContentView, because the
        // window feature request must come before content is added.
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_edit_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // The activity owns this helper and closes it in onDestroy.
        dbHelper = new DatabaseHelper(getApplicationContext());
        // A missing "id" extra yields -1, which puts the whole screen in create mode.
        serviceId = getIntent().getLongExtra("id", -1);

        ((Button)findViewById(R.id.duration_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list of duration choices is shown, and the selection arrives in
                // durationCallback.
                MenuHelper.showListDialog(activity, v, activity.getString(R.string.text_reserv_duration),
                        MenuHelper.rsvDurationAutoMode,
                        durationCallback);
            }
        });

        ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionClick(v.getId());
            }
        });

        // Deleting makes sense only for an existing record, so for a new one the button is hidden.
        if(serviceId != -1) {
            ((ImageButton) findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deletion happens only after confirmation, inside deleteCallback.
                    DeleteDialogHelper.showDeleteDialog(v, "?", "", deleteCallback, false);
                }
            });
        } else {
            ((ImageButton)findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        }

        ((ImageButton)findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything; the caller can tell this from RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        uiHelper = new FooterMenu();
        // Wires the shared footer menu into this activity's layout.
        uiHelper.setUpMenu(activity);
    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    protected void onPause() { super.onPause(); }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate assigned the helper.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading runs only on the first onStart, so unsaved name, note and price edits are
        // kept when the activity becomes visible again.
        if(!serviceLoaded) {
            loadService();
            serviceLoaded = true;
        }
    }

}
