/*
 * Checks that the log screen reads the SMS log file from the backup folder stored in the
 * configuration. It shows a header, then the file path, then the file's lines with tabs widened.
 * The cancel button closes the screen.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.support.ConfigStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS log view over the log file in the backup folder. */
@RunWith(RobolectricTestRunner.class)
public class LogViewActivityTest {

    @Test
    public void showsTheSmsLogOfTheBackupFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // The folder is whatever the freshly initialized configuration holds under the bcp path
        // key. mkdirs creates it because a fresh install need not have it yet.
        File dir = new File(ConfigStore.getConfigValue(app, app.getString(R.string.app_cfg_param_bcp_path)));
        dir.mkdirs();
        File log = new File(dir, app.getString(R.string.text_smsLogFileName));
        Files.write(log.toPath(), "12:00\t+41601601601\tsent\n".getBytes());

        LogViewActivity act = Robolectric.buildActivity(LogViewActivity.class,
                new Intent(app, LogViewActivity.class)).setup().get();
        assertEquals(app.getString(R.string.text_SmsLogFile), ((TextView) act.findViewById(R.id.hdr_label)).getText().toString());
        String shown = ((TextView) act.findViewById(R.id.textView)).getText().toString();
        // The text opens with the File label, a colon, two spaces and the log file's full path.
        assertTrue(shown, shown.startsWith(app.getString(R.string.text_File) + ":  " + log.getPath()));
        assertTrue(shown, shown.endsWith("12:00      +41601601601      sent\n"));

        act.findViewById(R.id.cancel_btn).performClick();
        assertTrue(act.isFinishing());
    }
}
