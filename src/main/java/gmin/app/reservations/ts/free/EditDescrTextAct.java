/*
 * Edits a title text and a description text of one row, with the table, row id and two column
 * names passed as intent extras ("tn", "rid", "dcn1", "dcn2") and the header text as "tl". onStart
 * loads the row once, reading it through CuFileStore only when the table name matches the
 * db_tbl_cufile resource, and save writes the trimmed texts back through CuFileStore.updateDetails
 * for that same table. Three icons append a separator line or the current date and time to the
 * fields.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.CuFileStore;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.support.FooterMenu;

import java.util.Date;

public class EditDescrTextAct extends ComponentActivity {
    ComponentActivity activity = this;

    /**
     * Built from the application context and closed in onDestroy.
     */
    private DatabaseHelper dbHelper;
    private long rowId;

    private String tableName = "";
    private String titleColumn = "";
    private String descrColumn = "";
    private boolean textLoaded = false;

    private FooterMenu adLoader;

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
        setContentView(R.layout.edit_desc_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        ((TextView)this.findViewById(R.id.hdr_label)).setText(getIntent().getStringExtra("tl"));

        dbHelper = new DatabaseHelper(getApplicationContext());
        // -1 means no row: nothing is loaded and OK only cancels.
        rowId = getIntent().getLongExtra("rid", -1);

        // When a row id is given, both onStart and save call tableName.equals, so "tn" must then
        // be present.
        tableName = getIntent().getStringExtra("tn");
        titleColumn = getIntent().getStringExtra("dcn1");
        descrColumn = getIntent().getStringExtra("dcn2");

        ((ImageView)this.findViewById(R.id.ico_hrsep)).setOnClickListener(new View.OnClickListener() {
            // Appends a dashed separator on its own line at the end of the description.
            @Override
            public void onClick(View v) {
                ((EditText)findViewById(R.id.descr_etv))
                        .append("\n------\n");
            }
        });

        ((ImageView)this.findViewById(R.id.ico_dt_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the current date and time in the device's date and time formats, framed
                // by asterisks, at the end of the title.
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( activity.getApplicationContext());
                java.text.DateFormat dateFormat2 = android.text.format.DateFormat.getTimeFormat( activity.getApplicationContext());
                ((EditText)findViewById(R.id.title_etv))
                        .append(" * " + dateFormat.format(new Date()) + "  " + dateFormat2.format(new Date()) + " *  ");
            }
        });

        ((ImageView)this.findViewById(R.id.ico_dt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stamp, appended to the end of the description.
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( activity.getApplicationContext());
                java.text.DateFormat dateFormat2 = android.text.format.DateFormat.getTimeFormat( activity.getApplicationContext());
                ((EditText)findViewById(R.id.descr_etv))
                .append(" * " + dateFormat.format(new Date()) + "  " + dateFormat2.format(new Date()) + " *  ");
            }
        });

        ((ImageButton)this.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(v);
            }
        });

        ((ImageButton)this.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult.
                finish();
            }
        });

        adLoader = new FooterMenu();
        adLoader.setUpMenu(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ContentValues cv = null;

        //load data, on the first start only, so unsaved edits are kept when the screen returns
        if (rowId > -1 && !textLoaded) {
            // The flag is set before reading, so a skipped or failed read is not retried on later
            // starts, and edits made since the first start are kept.
            textLoaded = true;
            // Only the cufile table is read; for any other table cv stays null and the fields keep
            // their layout text.
            if (tableName.equals(getResources().getString(R.string.db_tbl_cufile))){
                cv = CuFileStore.getValues(rowId, activity, dbHelper);
            }
            if (cv != null){
                ((EditText)findViewById(R.id.title_etv)).setText(cv.getAsString(titleColumn));
                ((EditText)findViewById(R.id.descr_etv)).setText(cv.getAsString(descrColumn));
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    private void save(View vw){
        Intent data = new Intent();

        // With a row, the two trimmed texts are written through CuFileStore only for the cufile
        // table, and no result is set on this path; without a row the result is RESULT_CANCELED.
        // Either way the screen closes.
        if (rowId > -1) {
            ContentValues cv = new ContentValues();
            cv.put(titleColumn, ((EditText)findViewById(R.id.title_etv)).getText().toString().trim());
            cv.put(descrColumn, ((EditText)findViewById(R.id.descr_etv)).getText().toString().trim());

            if (tableName.equals(getResources().getString(R.string.db_tbl_cufile)))
                CuFileStore.updateDetails(rowId
                        , ((EditText) findViewById(R.id.title_etv)).getText().toString().trim()
                        , ((EditText) findViewById(R.id.descr_etv)).getText().toString().trim()
                        , activity, dbHelper);
        }
        else {
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

}
