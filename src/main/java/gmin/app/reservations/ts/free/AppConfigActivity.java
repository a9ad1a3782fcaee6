package gmin.app.reservations.ts.free;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.activity.ComponentActivity;

import app.support.ConfigStore;
import app.support.ThemeUtils;

/**
 * Settings opened from the main screen's menu: the UI theme, the use of SMS and the network
 * backup. Each change is stored at once; the main screen restarts itself on return when the theme
 * changed.
 */
public class AppConfigActivity extends ComponentActivity {
    final ComponentActivity activity = this;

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
        setContentView(R.layout.app_config_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // Each press moves on to the next of the seven themes.
        final Button themeButton = findViewById(R.id.theme_btn);
        ThemeUtils.setThemeButtonText(activity, themeButton);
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
        useGsm.setChecked(ConfigStore.getConfigValue(activity, useGsmKey).trim().equals("Y"));
        useGsm.setOnCheckedChangeListener((buttonView, isChecked) ->
                ConfigStore.setConfigValue(activity, useGsmKey, isChecked ? "Y" : "N"));

        // The flag the main screen reads on exit to start the network backup.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        CheckBox ntbcp = findViewById(R.id.ntbcp_cb);
        ntbcp.setChecked(prefs.getBoolean("ntbcp", false));
        ntbcp.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("ntbcp", isChecked).commit());

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
