/*
 * Returns the text of the SMS log file in the configured backup folder, headed by a line naming
 * the file. An empty string comes back when there is no configuration or no backup path; if
 * opening or reading fails, the header and any lines read so far are returned.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;

import gmin.app.reservations.ts.free.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public abstract class SmsLogReader {

    /**
     * Use ConfigStore class to retrieve configuration table parameters.
     */
    public static String readSmsLog(Activity myContext, ConfigStore cSto, DatabaseHelper dbHel) {

        String returnVal = "";

        ContentValues cvalues = ConfigStore.readAllConfig(myContext);
        if (null==cvalues) {
            return returnVal;
        }

        String backupPath = cvalues.getAsString(myContext.getResources().getString(
                R.string.app_cfg_param_bcp_path));
        if (null==backupPath) {
            return returnVal;
        }

        // The displayed path drops every "\mnt" (a literal backslash followed by mnt), while the
        // file is opened with the unchanged path.
        returnVal = myContext.getResources().getString(R.string.text_File) + ":  "
                            + backupPath.replace("\\mnt", "") + "/" +
                myContext.getResources().getString(R.string.text_smsLogFileName) + "\n\n";

        FileInputStream input;
        BufferedReader reador;
        try {
            input = new FileInputStream(backupPath + "/" +
                myContext.getResources().getString(R.string.text_smsLogFileName));
            reador = new BufferedReader(new InputStreamReader(input));

            String textLine;
            while (true) {
                textLine = reador.readLine();
                if (null == textLine) {
                    break;
                }
                // Tabs become six spaces and every line, the last included, ends with "\n".
                returnVal += textLine.replace("\t", "      ") + "\n";
            }
            reador.close();
            input.close();
        } catch (Exception eoi) {
            // unreadable log: return what has been read so far
        }

        return returnVal;
    }
}
