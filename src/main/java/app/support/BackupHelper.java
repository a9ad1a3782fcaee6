/*
 * Writes the app's stored data to an AES-encrypted, line-based backup file and reads such a file
 * back into the database. To back up, each data store supplies its records as text lines, which
 * are streamed through a cipher after a header line. Afterwards, older backups with the same
 * suffix in the folder are deleted. To restore, everything is first deleted inside one database
 * transaction, then each decrypted line is parsed into a record class, an id and fields, and
 * routed to that store's importer. The transaction is only marked successful when every line
 * parsed cleanly.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import gmin.app.reservations.ts.free.R;

import app.reminders.ReminderScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members and has no abstract methods, so it works as a namespace of helpers
 * rather than a base type.
 */
public abstract class BackupHelper {




    /**
     * Values for the restore mode argument. Only MODE_DECRYPT makes restoreFromFile hand records
     * to the importers; with any other value the file is still parsed and checked, but nothing is
     * imported after the wipe.
     */
    public static int MODE_ENCRYPT = 1;
    public static int MODE_DECRYPT = 2;
    private static int pendingMode = 1;
    /**
     * The same fixed IV is used for encrypting and decrypting, which is what lets a later restore
     * decrypt a file written earlier with the same key.
     */
    private static final byte[] iv = new byte[] {
            94, -127, 83, -37, -107, 84, 96, 78, -4,
            -24, 112, 44, 57, 39, -37, 81 };

    /**
     * The header is one Base64 line built from a fixed token. restoreFromFile reads it and
     * discards it without checking it.
     */
    private static void writeHeader(CipherOutputStream bcp)
    {
        try {

            bcp.write((base64Encode("hr3lb")+"\n").getBytes());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null list writes nothing, and null entries are skipped. Each line is newline-terminated in
     * the platform default charset. An IOException is wrapped in a RuntimeException so the
     * caller's catch can delete the partial file.
     */
    private static void writeLines(CipherOutputStream bcp, ArrayList lines)
    {
        if (lines == null) return;

        for (Object part : lines) {
            String line = (String) part;
            if (line == null) {
                continue;
            }

            try {

                bcp.write((line+"\n").getBytes());

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * NO_WRAP keeps the output on one line, so an encoded value never breaks the
     * one-record-per-line format. Both helpers use the platform default charset.
     */
    public static String base64Encode(String settingValue)
    {
        return Base64.encodeToString(settingValue.getBytes(), Base64.NO_WRAP);
    }

    public static String base64Decode(String settingValue)
    {
        return new String(Base64.decode(settingValue.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Returns the new file's path, or null if the cipher stream can't be opened or a write fails.
     * In either case no partial file is left behind.
     */
    public static String backupToFolder(String appZipFilesLocation, Activity waitDialogActivity, DatabaseHelper dbHelper)
    {
        Resources res = waitDialogActivity.getResources();

        Calendar c = Calendar.getInstance();
        // The name has the form bcp-YYYYMMDD-HHMM followed by the suffix resource, so two backups
        // made in the same minute share a name.
        String bcpFile =
                "bcp-" +
                        String.format(Locale.getDefault(), "%tY%tm%td-%tH%tM",c,c,c,c,c) +
                res.getString(R.string.text_bcp_zipFileSuffix);

        String bcpPath = appZipFilesLocation +"/"+bcpFile;

        File file = new File(bcpPath);
        // Deletes a file with the same name from the same minute, so the new backup replaces it.
        if (file.exists()) {
            file.delete();
        }

        CipherOutputStream bcpStream = null;

        try {
            Cipher bcpCipher = createCipher(waitDialogActivity, Cipher.ENCRYPT_MODE);
            bcpStream = new CipherOutputStream(new FileOutputStream(bcpPath, false), bcpCipher);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
        // The order of sections here does not have to match the restore side, because each line
        // carries its own class tag.
        BackupHelper.writeHeader(bcpStream);

        writeLines (bcpStream, ConfigDao.loadConfigLines(waitDialogActivity, dbHelper));
        writeLines (bcpStream, ServiceDao.getAllServicesAsStrings(waitDialogActivity, dbHelper));
        writeLines (bcpStream, GroupRepository.buildGroupStrings(waitDialogActivity, dbHelper));
        writeLines (bcpStream, EmployeeDao.exportEmployees(waitDialogActivity, dbHelper));
        writeLines (bcpStream, UserDatabase.exportUsers(waitDialogActivity, dbHelper));
        writeLines (bcpStream, ReservationDb.exportReservations(waitDialogActivity, dbHelper));
        writeLines (bcpStream, CuFileStore.serializeAll(waitDialogActivity, dbHelper));
        writeLines (bcpStream, TodoTaskDao.exportTodoTasks(waitDialogActivity, dbHelper));
        writeLines (bcpStream, DayPeriodDb.listPeriodDescriptions(waitDialogActivity, dbHelper));
        writeLines (bcpStream, AbsenceRepository.getBackupRows(waitDialogActivity, dbHelper));
        writeLines (bcpStream, HistoryTable.listAsTagged(waitDialogActivity, dbHelper));
        writeLines (bcpStream, TimelineDb.getTimelineList(waitDialogActivity, dbHelper));
        writeLines (bcpStream, ServiceHistoryDao.getHistoryEntries(waitDialogActivity, dbHelper));
        writeLines (bcpStream, CuHistoryDao.loadHistoryLines(waitDialogActivity, dbHelper));
        writeLines (bcpStream, VehicleDao.exportAll(waitDialogActivity, dbHelper));

        bcpStream.flush(); bcpStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            try { bcpStream.close(); } catch (Exception e2) {}
            // Removes the half-written file so it is never mistaken for a valid backup.
            new File(bcpPath).delete();
            return null;
        }

        // Only runs after a successful write. It deletes every other file ending in the backup
        // suffix, so one backup remains. Failures, such as list() returning null, are ignored
        // because the new backup already exists.
        try {
            File dir = new File(appZipFilesLocation);
            for(String f : dir.list()) {
                if (f.endsWith(res.getString(R.string.text_bcp_zipFileSuffix))
                         && !f.endsWith(bcpFile)
                   )
                {
                    File oldBcp = new File(appZipFilesLocation+"/"+f);
                    oldBcp.delete();
                }
            }
        } catch (Exception e) {

        }

        return bcpPath;
    }

    /**
     * Returns null if any step throws. restoreFromFile then treats the missing stream as a
     * failure.
     */
    private static Cipher createCipher(Context cx, int cipherMode)
    {
        Cipher cipher = null;

        String defaultKey="BACKUP_KEY_PLACEHOLDER_32_BYTES!";
        String pass = defaultKey;
        try {
            SharedPreferences sharedPreferences = cx.getSharedPreferences(cx.getPackageName(), Context.MODE_PRIVATE);

            // A stored backup password overrides the built-in default key; an empty or absent
            // value falls back to it.
            pass = sharedPreferences.getString(cx.getString(R.string.appBackupPass_shPrefName), "");

            if (pass.isEmpty()) {
                pass = defaultKey;
            }
            byte[] passBytes = pass.getBytes("UTF-8");
            byte[] passKey = defaultKey.getBytes();
            // The password bytes overwrite the start of a copy of the default key's bytes,
            // truncated to that length. For example, a 3-byte password replaces only the first 3
            // bytes, and the rest come from the default key. The key length therefore stays fixed
            // whatever the password's length.
            System.arraycopy(passBytes, 0, passKey, 0, passBytes.length<passKey.length?passBytes.length:passKey.length);

            SecretKeySpec key = new SecretKeySpec(passKey, "AES");
            IvParameterSpec ips = new IvParameterSpec(iv);

            // CFB8 with no padding turns the cipher into a byte stream, so the ciphertext is as
            // long as the plaintext and lines can be read as they are decrypted.
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(cipherMode, key, ips);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipher;
    }

    /**
     * Returns false if the file isn't readable, the transaction can't start, or any parse or
     * import step fails. It doesn't report how far the restore got.
     */
    public static boolean restoreFromFile(boolean confirmWhenConflict,
                                          int mode, String bcpPath, Activity waitDialogActivity, DatabaseHelper dbHelper)
    {
        try {
            if (!new File(bcpPath).canRead()) {

                return false;
            }
        } catch (Exception e) {

        }

        CipherInputStream bcp = null;
        FileInputStream fis = null;

        try {
            // Everything from the wipe to the last import happens inside this transaction. If
            // setTransactionSuccessful is never reached, endTransaction in finally rolls it back.
            dbHelper.getWritableDatabase().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean error = false;
        try {

            Cipher bcpCipher = createCipher(waitDialogActivity, Cipher.DECRYPT_MODE);
            fis = new FileInputStream(bcpPath);
            bcp = new CipherInputStream(fis, bcpCipher);

            BufferedReader br = new BufferedReader(new InputStreamReader(bcp));

            // Existing data is deleted before any line is read, so the file replaces the database
            // contents rather than merging into them. The confirm flag is not used by the wipe.
            restoreAllData(waitDialogActivity, dbHelper, confirmWhenConflict);

            // skip the header line
            String line = br.readLine();

            String recordClass = null;
            String idRecord = null;
            while ((line = br.readLine()) != null) {
                // A tag line sets the class for itself and for the lines after it. The tag must be
                // a0f through a49f, otherwise the restore stops with an error.
                if (line.startsWith("<t>")) {  // record class tag <t>..</t>

                    boolean classNameFound = false;

                    int i1 = line.indexOf("<t>");
                    int i2 = line.indexOf("</t>");
                    recordClass = line.substring( i1 + 3, i2 );

                    for (int ix = 0; ix < 50; ix++) {
                        if (recordClass.equals("a" + ix + "f")) {
                            classNameFound = true;
                            break;
                        }
                    }

                    if (!classNameFound) {
                        error = true; // cannot find store/restore rules for this data class
                        break;
                    }
                }

                // A tag line falls through to here too, so it also has to carry a record. The id
                // is taken from after "<dr=" up to the character before "<f0>". For example,
                // "<dr=12><f0>x</f0>" gives i1=4 and i2=6, so the id is "12". A line without
                // "<f0>" throws here and fails the restore.
                int i1 = line.indexOf("<dr=");
                int i2 = line.indexOf("<f0>")-1;
                i1+=4;
                idRecord = line.substring( i1, i2);
                i1=line.indexOf("<f0>"); i2=line.length();
                String idRecordContent = line.substring(i1,i2);

                Long recordId = null;
                try {
                    recordId = Long.parseLong(idRecord);
                } catch (Exception e) {
                }

                if (recordId == null) {
                    error = true;
                    break;
                }

                // The closing tags act as separators, while the opening tags stay at the front of
                // each field. For example, "<f0>x</f0><f1>y</f1></dr>" splits to ["<f0>x",
                // "<f1>y"], because split drops trailing empty strings.
                Pattern splitPattern = Pattern.compile("</t>|</f[0-9]+>|</dr>");
                String[] fields = splitPattern.split(idRecordContent);

                for(String field : fields){

                }

                if (mode == BackupHelper.MODE_DECRYPT) {
                    if (recordClass != null && !recordClass.equals("")) {
                        dispatchRecord(waitDialogActivity, dbHelper, recordClass, recordId, splitPattern.split(idRecordContent), confirmWhenConflict);
                    }
                }
            }

            if (!error) {
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        } finally {
            dbHelper.getWritableDatabase().endTransaction();
        }

        // Reminders are rebuilt from whatever the database holds after commit or rollback.
        // Failures are only logged.
        try { new ReminderScheduler().rescheduleAll(waitDialogActivity, dbHelper); } catch (Exception e) { e.printStackTrace(); }

        boolean failed = error || (bcp == null);
        try {
            if (bcp != null) bcp.close();
            if (fis != null) fis.close();
        } catch(Exception e) {
        }

        boolean status = !failed;
        return status;
    }

    /**
     * Clears every store that the backup writes except the config store. ConfigDao only gets an
     * importer and is never cleared.
     */
    private static void restoreAllData(Activity waitDialogActivity, DatabaseHelper dbHelper, boolean confirm) {
        TodoTaskDao.deleteAllTodoTasks(waitDialogActivity, dbHelper);
        ReservationDb.deleteAll(waitDialogActivity, dbHelper);
        CuFileStore.deleteAll(waitDialogActivity, dbHelper);
        UserDatabase.deleteAllUsers(waitDialogActivity, dbHelper);
        GroupRepository.deleteAllGroups(waitDialogActivity, dbHelper);
        AbsenceRepository.deleteAll(waitDialogActivity, dbHelper);
        DayPeriodDb.deleteAllPeriods(waitDialogActivity, dbHelper);
        EmployeeDao.deleteAll(waitDialogActivity, dbHelper);
        ServiceDao.deleteAll(waitDialogActivity, dbHelper);
        HistoryTable.deleteAll(waitDialogActivity, dbHelper);
        ServiceHistoryDao.deleteAllHistory(waitDialogActivity, dbHelper);
        CuHistoryDao.clearHistory(waitDialogActivity, dbHelper);
        TimelineDb.deleteAll(waitDialogActivity, dbHelper);
        VehicleDao.deleteAll(waitDialogActivity, dbHelper);
    }

    /**
     * The tag is compared with string resources, so the class codes in the file must match those
     * resources. A class that passes the a0f–a49f check but matches no branch is silently skipped.
     */
    private static void dispatchRecord(Activity waitDialogActivity, DatabaseHelper dbHelper, String recordClass, long idRecord,
           String[] fields, boolean confirm)
    {
        Resources res = waitDialogActivity.getResources();

        // Config records are imported without their id or the conflict flag.
        if (recordClass.equals (res.getString(R.string.a0f))) {

            ConfigDao.importConfig(waitDialogActivity, dbHelper, fields);

        }

        else if (recordClass.equals(res.getString(R.string.a2f))) {

            GroupRepository.restoreGroup(waitDialogActivity, dbHelper, idRecord,fields, confirm);

        }

        else if (recordClass.equals (res.getString(R.string.a3f))) {

            UserDatabase.importUser(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }

        else if (recordClass.equals (res.getString(R.string.a15f))) {

            ReservationDb.restoreReservation(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }



        else if (recordClass.equals (res.getString(R.string.a16f))) {

            CuFileStore.importRecord(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }

       else if (recordClass.equals (res.getString(R.string.a17f))) {

            TodoTaskDao.importTodoTask(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }
         else if (recordClass.equals (res.getString(R.string.a18f))) {

            EmployeeDao.restoreEmployee(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }

       else if (recordClass.equals (res.getString(R.string.a19f))) {

            DayPeriodDb.saveFromStrings(waitDialogActivity, dbHelper, idRecord, fields, confirm);

        }


      else if (recordClass.equals (res.getString(R.string.a20f))) {

            AbsenceRepository.saveAbsenceFromStrings(waitDialogActivity, dbHelper, idRecord, fields, confirm);

      }


      else if (recordClass.equals (res.getString(R.string.a21f))) {

          ServiceDao.importServiceFromStrings(waitDialogActivity, dbHelper, idRecord, fields, confirm);

      } else if (recordClass.equals(res.getString(R.string.a40f))) {

          // The last five importers are not given the conflict flag.
          HistoryTable.restoreFromTagged(waitDialogActivity, dbHelper, idRecord, fields);

      } else if (recordClass.equals(res.getString(R.string.a42f))) {
          TimelineDb.saveFromStrings(waitDialogActivity, dbHelper, idRecord, fields);
      } else if (recordClass.equals(res.getString(R.string.a43f))) {
          VehicleDao.importRow(waitDialogActivity, dbHelper, idRecord, fields);
      } else if (recordClass.equals(res.getString(R.string.a44f))) {
          ServiceHistoryDao.saveHistoryEntries(waitDialogActivity, dbHelper, idRecord, fields);
      } else if (recordClass.equals(res.getString(R.string.a45f))) {
          CuHistoryDao.saveHistoryLines(waitDialogActivity, dbHelper, idRecord, fields);
      }

    }


}
