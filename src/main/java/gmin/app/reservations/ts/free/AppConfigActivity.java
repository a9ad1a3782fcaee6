/*
 * onCreate builds the settings screen and wires each control directly to its stored value, so
 * nothing is saved on exit. Two launches of FileManagerActivity share onActivityResult: one picks
 * the backup folder and one picks an archive to restore. Both are told apart by request code and
 * return the path under the backup-path key. The OK button alone sets RESULT_OK; leaving any other
 * way keeps the default canceled result.
 */
package gmin.app.reservations.ts.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.activity.ComponentActivity;

import app.support.BackupManager;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import gmin.app.reservations.ts.free.grps.ActGrps;
import gmin.app.reservations.ts.free.history.ActHistoryLog;
import gmin.app.reservations.ts.free.msgtpl.ActMsgTemplates;
import gmin.app.reservations.ts.free.sync.BTmainActivity;
import gmin.app.reservations.ts.free.thm2.ActThemes2;
import gmin.app.reservations.ts.free.webcal.ActWebCal;

import java.io.File;

/**
 * Settings opened from the main screen's menu: the UI theme, the use of SMS and the network
 * backup, the backup folder, a local backup and its restore, and the screens that set up the
 * workstations, groups, themes, message templates, files, the SMS log, the Bluetooth sync, the web
 * calendar, the purchases and the history log. Each change is stored at once; the main screen
 * restarts itself on return when the theme changed.
 */
public class AppConfigActivity extends ComponentActivity {
    final ComponentActivity activity = this;
    /**
     * The two request codes tell onActivityResult which file-manager launch returned.
     */
    static final int REQUEST_BCP_DIR = 21010;
    static final int REQUEST_RESTORE = 21011;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called instead of recreation for configuration changes the activity handles itself, so
        // the insets are reapplied here.
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the content view is inflated so the views take its
        // attributes, and requestWindowFeature must also come before setContentView.
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_config_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // Each press moves on to the next of the seven themes.
        final Button themeButton = findViewById(R.id.theme_btn);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeUtils.saveNextTheme(activity, -1);
                ThemeUtils.setThemeButtonText(activity, themeButton);
            }
        });

        // Stored as "Y" or "N", the values the other screens compare with.
        final String useGsmKey = getString(R.string.app_cfg_param_useGsm);
        CheckBox useGsm = findViewById(R.id.use_gsm_cb);
        // Leading or trailing spaces around "Y" still count as checked; any other value leaves the
        // box unchecked.
        useGsm.setChecked(ConfigStore.getConfigValue(activity, useGsmKey).trim().equals("Y"));
        useGsm.setOnCheckedChangeListener((buttonView, isChecked) ->
                ConfigStore.setConfigValue(activity, useGsmKey, isChecked ? "Y" : "N"));

        // The flag the main screen reads on exit to start the network backup.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        CheckBox ntbcp = findViewById(R.id.ntbcp_cb);
        ntbcp.setChecked(prefs.getBoolean("ntbcp", false));
        ntbcp.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("ntbcp", isChecked).commit());

        // The set-up screens.
        final int[] screenButtons = {R.id.employees_btn, R.id.groups_btn, R.id.grp_items_btn,
                R.id.grp_order_btn, R.id.themes_btn, R.id.msg_templates_btn, R.id.sms_on_create_btn,
                R.id.sms_on_cancel_btn, R.id.sms_employee_btn, R.id.sms_log_btn, R.id.bt_sync_btn,
                R.id.webcal_btn, R.id.purchases_btn, R.id.history_btn};
        // Kept index for index with screenButtons: index 6 pairs sms_on_create_btn with md 3. A
        // new screen must go at the same position in both arrays, and the loop walks
        // screens.length.
        final Intent[] screens = {new Intent(activity, EmployeesSchedule.class),
                new Intent(activity, ActGrps.class), new Intent(activity, ActGroupMenuItems.class),
                new Intent(activity, SetGrpListPositionAct.class), new Intent(activity, ActThemes2.class),
                new Intent(activity, ActMsgTemplates.class),
                new Intent(activity, EditMessageTemplatesAct.class).putExtra("md", 3),
                new Intent(activity, EditMessageTemplatesAct.class).putExtra("md", 4),
                new Intent(activity, EditMessageTemplatesAct.class).putExtra("md", 5),
                new Intent(activity, LogViewActivity.class), new Intent(activity, BTmainActivity.class),
                new Intent(activity, ActWebCal.class), new Intent(activity, PurchaseProdAct.class),
                new Intent(activity, ActHistoryLog.class)};
        for (int i = 0; i < screens.length; i++) {
            // Each button reuses the same Intent instance on every press.
            final Intent screen = screens[i];
            findViewById(screenButtons[i]).setOnClickListener(v -> startActivity(screen));
        }

        // The file manager opens in the backup folder; the folder chosen there becomes the backup
        // folder, which the backup is written to. The restore picks a backup archive there.
        final String bcpPathKey = getString(R.string.app_cfg_param_bcp_path);
        // The current backup folder is passed as the file manager's starting point.
        findViewById(R.id.files_btn).setOnClickListener(v -> startActivityForResult(
                new Intent(activity, FileManagerActivity.class)
                        .putExtra(bcpPathKey, ConfigStore.getConfigValue(activity, bcpPathKey)), REQUEST_BCP_DIR));
        findViewById(R.id.backup_btn).setOnClickListener(v -> {
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            // A null result means no archive was written; otherwise the returned name is appended
            // to the saved message.
            String archive = BackupManager.createBackup(ConfigStore.getConfigValue(activity, bcpPathKey), activity, dbHelper, false);
            dbHelper.close();
            ThemeUtils.showTimedMessage(activity, archive == null ? getString(R.string.text_file_not_saved)
                    : getString(R.string.text_file_saved) + " " + archive);
        });
        // In pick mode, with the backup archive suffix passed under "sf"; the chosen file comes
        // back under the backup-path key.
        findViewById(R.id.restore_btn).setOnClickListener(v -> startActivityForResult(
                new Intent(activity, FileManagerActivity.class)
                        .putExtra(bcpPathKey, ConfigStore.getConfigValue(activity, bcpPathKey))
                        .putExtra("md", FileManagerActivity.PICK_MODE)
                        .putExtra("sf", getString(R.string.text_bcp_zipFileSuffix)), REQUEST_RESTORE));

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path reports RESULT_OK to the main screen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The themes screen may have stored another theme.
        ThemeUtils.setThemeButtonText(activity, findViewById(R.id.theme_btn));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty return leaves the settings unchanged.
        if (resultCode != RESULT_OK || data == null)
            return;
        String bcpPathKey = getString(R.string.app_cfg_param_bcp_path);
        String path = data.getStringExtra(bcpPathKey);
        if (requestCode == REQUEST_BCP_DIR) {
            // The returned folder is stored as is and becomes the target of later backups.
            ConfigStore.setConfigValue(activity, bcpPathKey, path);
        } else if (requestCode == REQUEST_RESTORE) {
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            // The picked archive path is turned into a file URI for the restore.
            boolean restored = BackupManager.restoreBackup(false, BackupManager.MODE_DECRYPT,
                    Uri.fromFile(new File(path)), activity, dbHelper);
            dbHelper.close();
            // The system's OK text is shown on success, the failure text otherwise.
            ThemeUtils.showTimedMessage(activity, getString(restored ? android.R.string.ok : R.string.text_failed));
        }
    }
}
