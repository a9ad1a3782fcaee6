/*
 * Writes every table covered by the backup to an encrypted text file, zips it with the photo and
 * HTML folders, and reads such an archive back into the database. createBackup writes a header
 * line and then one line per record through an AES stream from createCipher. restoreBackup unpacks
 * the archive, decrypts the same file with the same key and vector, and passes each line to
 * restoreRow by its tag inside one transaction. Both directions build the key from the stored
 * backup password, so that password must be unchanged between backup and restore.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;

import app.cloud.AuthHelper;
import app.reminders.ReminderScheduler;

import gmin.app.reservations.ts.free.R;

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

public abstract class BackupManager {

    /**
     * Values for the usage argument of restoreBackup: only MODE_DECRYPT clears or resets data and
     * writes rows, while any other value just reads and parses the file.
     */
    public static int MODE_ENCRYPT = 1;
    public static int MODE_DECRYPT = 2;


    private static int formatVersion = 1;
    /**
     * Initialization vector for both encryption and decryption, 16 bytes as AES requires; changing
     * it makes every existing backup file decrypt to garbage.
     */
    private static final byte[] iv = { 94, -127, 83, -37, -107, 84, 96, 78, -4, -24, 112, 44, 57, 39, -37, 81 } ;


    /**
     * Writes the single header line that starts the data file; restoreBackup reads and skips this
     * first line before parsing records. A write failure is rethrown unchecked, so createBackup's
     * catch removes the partial file.
     */
    private static void writeHeader( CipherOutputStream oStr){

        try {
            String format = base64Encode("hr3lb");
            oStr.write( (format + "\n").getBytes() );
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }


    /**
     * Writes each string as its own newline-terminated line, skipping a null list or null entries.
     * I/O errors surface as RuntimeException for the caller's cleanup. Entries must not contain
     * newlines, because restore reads exactly one record per line.
     */
    private static void writeLines(CipherOutputStream oStr, ArrayList l){

        if(l == null) return;

        for(Object obj: l){

            String s = (String)obj;
            if(s == null) continue;

            try{
                oStr.write( (s + "\n").getBytes() );
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Uses the platform default charset and NO_WRAP, so the result never contains line breaks and
     * fits on one record line; base64Decode reverses it.
     */
    public static String base64Encode(String orig){
        return Base64.encodeToString( orig.getBytes(), Base64.NO_WRAP);
    }


    public static String base64Decode(String str){
        return new String(Base64.decode( str.getBytes(), Base64.NO_WRAP) );
    }


    /**
     * Empties every table covered by the backup; used when restoring without preserving ids, and
     * called after restoreBackup has opened its transaction.
     */
    private static void deleteAllRecords(Activity a, DatabaseHelper d, boolean p){

        ReservationDb.deleteAll(a,d);
        UserDatabase.deleteAllUsers(a, d);
        GroupRepository.deleteAllGroups(a, d);
        CuFileStore.deleteAll(a,d);
        TodoTaskDao.deleteAllTodoTasks(a,d);
        AbsenceRepository.deleteAll(a,d);
        DayPeriodDb.deleteAllPeriods(a,d);
        EmployeeDao.deleteAll(a,d);
        ServiceDao.deleteAll(a,d);
        HistoryTable.deleteAll(a,d);
        ServiceHistoryDao.deleteAllHistory(a,d);
        CuHistoryDao.clearHistory(a,d);
        TimelineDb.deleteAll(a,d);
        VehicleDao.deleteAll(a,d);
    }


    /**
     * Used instead of deleteAllRecords when ids are preserved: rows are kept, but their sync or
     * remote ids and flags are cleared before the import. After a successful parse restoreBackup
     * calls deleteUnsyncedRecords.
     */
    private static void resetAllIds(Activity a, DatabaseHelper d, boolean p){

        ReservationDb.resetReservationIds(a, d);
        UserDatabase.resetSyncIds(a,d);
        GroupRepository.clearRdbFlags(a, d);
        CuFileStore.resetPageIds(a,d);
        TodoTaskDao.resetReservationIds(a,d);
        AbsenceRepository.markAllUnsynced(a,d);
        DayPeriodDb.resetEmployeeIds(a,d);
        EmployeeDao.resetRdbIds(a,d);
    }


    /**
     * Returns the full path of the new archive, or null if the data file can't be opened or
     * written. The steps run in order: write the encrypted data file, delete older archives, zip,
     * delete the plain data file, then optionally upload.
     */
    public static String createBackup(String dirPath, Context c, DatabaseHelper dbHelper, boolean upload)
    {
        Resources res = c.getResources();

        Calendar ci = Calendar.getInstance();
        Object[] parms = {ci, ci, ci, ci, ci};
        // The name is "bcp-", then year, month and day, a dash, then hour and minute, all from the
        // same Calendar, then the suffix resource; a backup at 9:05 ends its time part in "0905".
        // The five-element array supplies one value to each %t conversion.
        String archName = "bcp" + "-"
                + String.format(Locale.getDefault(),  "%tY%tm%td-%tH%tM", parms)
                + res.getString(R.string.text_bcp_zipFileSuffix );


        c.getSharedPreferences( c.getPackageName(), Context.MODE_PRIVATE);

        String dbDataFileName = c.getString( R.string.text_bcp_DbDataFileName );
        CipherOutputStream oStream;
        String path = dirPath + "/" + dbDataFileName;

        File fl = new File(path);

        // Removes any earlier data file so this run starts from an empty file.
        if(fl.exists())fl.delete();

        try{

            // The key is built from the password stored at this moment, so a restore needs the
            // same password set.
            Cipher cipher = createCipher( c, Cipher.ENCRYPT_MODE);
            FileOutputStream out = new FileOutputStream(path, false);
            oStream = new CipherOutputStream(out,cipher);

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

        try {
        writeHeader( oStream );

        ArrayList<String> serializedData;

        // put all records into stream
        serializedData = ConfigDao.loadConfigLines(c, dbHelper);
        // Sections are written in this fixed order, one line per record; restore handles lines in
        // file order and picks each importer from the line's tag.
        writeLines( oStream, serializedData );

        serializedData = ServiceDao.getAllServicesAsStrings(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = GroupRepository.buildGroupStrings(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = EmployeeDao.exportEmployees(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = UserDatabase.exportUsers(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = VehicleDao.exportAll(c, dbHelper);
        writeLines(oStream, serializedData);

        serializedData = ReservationDb.exportReservations(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = CuFileStore.serializeAll(c,dbHelper);
        writeLines( oStream, serializedData );

        serializedData = TodoTaskDao.exportTodoTasks(c,dbHelper);
        writeLines( oStream, serializedData );

        serializedData = DayPeriodDb.listPeriodDescriptions(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = AbsenceRepository.getBackupRows(c,dbHelper);
        writeLines( oStream, serializedData );

        serializedData = HistoryTable.listAsTagged(c,dbHelper);
        writeLines( oStream, serializedData );

        serializedData = ServiceHistoryDao.getHistoryEntries(c, dbHelper);
        writeLines( oStream, serializedData );

        serializedData = CuHistoryDao.loadHistoryLines(c,dbHelper);
        writeLines( oStream, serializedData );

        serializedData = TimelineDb.getTimelineList(c,dbHelper);
        writeLines( oStream, serializedData );



            // Closing emits the cipher's final bytes; CFB8 without padding keeps the ciphertext
            // the same length as the plaintext.
            oStream.flush();
            oStream.close();
        }catch(Exception e){
            e.printStackTrace();
            // On failure the stream is closed quietly and the partial file removed, so a
            // half-written data file never reaches the zip step.
            try { oStream.close(); } catch (Exception e2) {}
            new File(path).delete();
            return null;
        }

        // delete any previous backup archives
        String[] fileNames;
        try {
            File f = new File(dirPath);
            fileNames = f.list();
            String suffix = c.getString(R.string.text_bcp_zipFileSuffix);

            // Deletes older archives that share the suffix, sparing the data file name. A null
            // listing or a failed delete is swallowed by the empty catch.
            for (String n : fileNames) {
                if (n.endsWith(suffix)
                        && !n.endsWith(dbDataFileName)) new File(dirPath + "/" + n).delete();
            }

        }catch(Exception e){}


        // Entries handed to ZipBackup relative to dirPath: the data file, the photo directory and
        // a directory named HTML.
        String[] list = { c.getString(R.string.text_bcp_DbDataFileName),
                res.getString(R.string.photo_dir),
                "HTML",
        };

        ZipBackup.createBackup(dirPath, archName, list);

        // Only the archive remains afterwards; the plain data file is removed once zipped.
        new File(dirPath + File.separator + c.getString(R.string.text_bcp_DbDataFileName)).delete();

        // The upload receives the directory and archive name separately, not the joined path that
        // is returned.
        if(upload){
            AuthHelper a = new AuthHelper();
            a.upload(c, dirPath, archName);
        }

        return dirPath + File.separator + archName;
    }



    /**
     * Builds an AES cipher in CFB8 mode without padding, which works as a stream cipher, from the
     * default key bytes, the stored password and the fixed vector. The same routine serves both
     * directions through mode. It returns null if any step throws, after printing the trace.
     */
    private static Cipher createCipher(Context c, int mode){

        Cipher cipher = null;

        byte[] defKeys = "REPLACE_WITH_32_BYTE_BACKUP_KEY!".getBytes();

        try {

            SharedPreferences pref
                    = c.getSharedPreferences( c.getPackageName(), Context.MODE_PRIVATE);
            String backupPass
                    = pref.getString( c.getString(R.string.appBackupPass_shPrefName), "");

            // the user's backup password overwrites the leading bytes of the default key
            if(!backupPass.isEmpty()){
                byte[] userPass = backupPass.getBytes("UTF-8");
                // The copy is capped at the key length and done in place, so the key size never
                // changes: a 3-byte password replaces bytes 0 to 2 only, and a password longer
                // than the key contributes just its first key-length bytes.
                int copyLen = userPass.length < defKeys.length ? userPass.length : defKeys.length;
                System.arraycopy(userPass, 0, defKeys, 0, copyLen);
            }

            SecretKeySpec sKeySpec = new SecretKeySpec(defKeys, "AES");
            IvParameterSpec initVector = new IvParameterSpec(iv);
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(mode, sKeySpec, initVector);

        }catch(Exception e){
            e.printStackTrace();
        }

        return cipher;
    }


    /**
     * Routes one parsed record to the importer whose tag resource equals tagName. Each check is a
     * separate if, and a tag matching no resource is ignored. rowId_DbIns is the id parsed from
     * the line; the history, timeline and vehicle importers do not receive preserveIds.
     */
    private static void restoreRow( Activity a, DatabaseHelper dbHelper, String tagName,
                                    long rowId_DbIns, String[] fields, boolean preserveIds){

        if( tagName.equals( a.getResources().getString(R.string.a0f))) {
            ConfigDao.importConfig(a, dbHelper, fields);
        }

        if( tagName.equals( a.getResources().getString(R.string.a2f))) {
            GroupRepository.restoreGroup(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a3f))) {
            UserDatabase.importUser(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a15f))) {
            ReservationDb.restoreReservation(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a16f))) {
            CuFileStore.importRecord(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a17f))) {
            TodoTaskDao.importTodoTask(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a18f))) {
            EmployeeDao.restoreEmployee(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a19f))) {
            DayPeriodDb.saveFromStrings(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a20f))) {
            AbsenceRepository.saveAbsenceFromStrings( a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a21f))) {
            ServiceDao.importServiceFromStrings(a, dbHelper, rowId_DbIns, fields, preserveIds);
        }

        if( tagName.equals( a.getResources().getString(R.string.a40f))) {
            HistoryTable.restoreFromTagged( a, dbHelper, rowId_DbIns, fields );
        }

        if( tagName.equals( a.getResources().getString(R.string.a42f))) {
            TimelineDb.saveFromStrings( a, dbHelper, rowId_DbIns, fields );
        }

        if( tagName.equals( a.getResources().getString(R.string.a43f))) {
            VehicleDao.importRow( a, dbHelper, rowId_DbIns, fields );
        }

        if( tagName.equals( a.getResources().getString(R.string.a44f))) {
            ServiceHistoryDao.saveHistoryEntries(a,dbHelper, rowId_DbIns, fields);
        }

        if( tagName.equals( a.getResources().getString(R.string.a45f))) {
            CuHistoryDao.saveHistoryLines(a,dbHelper,rowId_DbIns,fields);
        }

    }


    /**
     * Last step of an id-preserving restore; it runs only when parsing succeeded, while the
     * transaction is still open.
     */
    private static void deleteUnsyncedRecords(Activity a, DatabaseHelper d){

        ReservationDb.deleteUnsynced(a,d);
        UserDatabase.deleteUnsyncedUsers(a, d);
        GroupRepository.deleteRdbGroup(a, d);
        CuFileStore.deleteUnassigned(a,d);
        TodoTaskDao.deleteUnlinkedTodoTasks(a,d);
        AbsenceRepository.deleteUnsynced(a,d);
        DayPeriodDb.deleteUnsaved(a,d);
        EmployeeDao.deleteUnsyncedEmployees(a,d);
    }


    /**
     * Returns true only when the archive yields info.dat and the data file, every line parses, and
     * the cipher stream was created. The extraction directory comes from the stored config, and a
     * missing config returns false at once.
     */
    public static boolean restoreBackup( boolean preserveIds, int usage, Uri uri, Activity a,
                                         DatabaseHelper dbHelper)
    {

        String bcpDirPath;
        ContentValues cfg = null;

        cfg = ConfigStore.readAllConfig( a);
        if(cfg==null) { return false; }

        bcpDirPath
                = cfg.getAsString( a.getString(R.string.app_cfg_param_bcp_path) );

        // A first pass extracts only the info entry; its presence is checked before the full
        // extraction.
        ZipBackup.extractZip(a, uri, bcpDirPath, ZipBackup.MODE_INFO_ONLY);

        File fl = new File( bcpDirPath + File.separator + "info.dat" );

        if( !fl.exists() ){
            return false;
        }

        if( !ZipBackup.extractZip(a, uri, bcpDirPath, ZipBackup.MODE_SKIP_DIRS) ){
            return false;
        }

        String dbDataFilePath
                = bcpDirPath+ File.separator + a.getString( R.string.text_bcp_DbDataFileName );

        fl = new File( dbDataFilePath );

        if( !fl.exists()){
            return false;
        }

        CipherInputStream eStrm = null;

        // Database triggers stay off during the import and are switched back on after the
        // transaction and stream cleanup.
        DbTimestamps.setTriggersEnabled(a, dbHelper, 0);

        try {
            // The clearing or id reset and all imports run after this point;
            // setTransactionSuccessful is reached only while hasFailed stays false, so otherwise
            // endTransaction rolls back the work done through this database.
            dbHelper.getWritableDatabase().beginTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        InputStreamReader inputReader;
        BufferedReader inputBuffered = null;
        String inputBuffStr = null;

        boolean hasFailed = false;
        FileInputStream inFileStream = null;

        try {
            Cipher inpCipher = createCipher(a, Cipher.DECRYPT_MODE);
            inFileStream = new FileInputStream(dbDataFilePath);
            eStrm = new CipherInputStream(inFileStream, inpCipher);
            inputReader = new InputStreamReader(eStrm);
            inputBuffered = new BufferedReader(inputReader);

            if(usage == MODE_DECRYPT && preserveIds){
                resetAllIds(a, dbHelper, preserveIds);
            }
            else if(usage == MODE_DECRYPT && !preserveIds){
                deleteAllRecords(a, dbHelper, preserveIds);
            }

            // Consumes the header line so the loop starts at the first record.
            inputBuffStr = inputBuffered.readLine();

            boolean isEof = false;
            String tagName = null;
            String dRecord;
            Long dbRecordId;
            int x = 0;

            do{

                String dRecordId;

                inputBuffStr = inputBuffered.readLine();

                isEof = inputBuffStr == null;

                if(isEof) continue;

                // A line starting with "<t>" sets the tag, and later lines without one reuse it.
                // The name must be "a", a number from 0 to 49, then "f"; any other name stops the
                // loop and fails the restore.
                if( inputBuffStr.startsWith("<t>") ){
                    tagName = inputBuffStr.substring(
                            inputBuffStr.indexOf("<t>") + 3,
                            inputBuffStr.indexOf("</t>"));

                    for(x=0; x<50; x++) if(tagName.equals("a" + x + "f")) break;
                    if(x == 50){
                        // unknown record type aborts the restore
                        hasFailed = true;
                        isEof = true;
                        continue;
                    }
                }

                // The id lies between "<dr=" and the character before "<f0>": for
                // "<t>a3f</t><dr=12><f0>x</f0>" this gives "12". A line missing either marker
                // throws, and the outer catch fails the restore.
                dRecordId = inputBuffStr.substring(
                        inputBuffStr.indexOf("<dr=")+4,
                        inputBuffStr.indexOf("<f0>") - 1);


                // The field text runs from "<f0>" to the end of the line.
                dRecord = inputBuffStr.substring(
                        inputBuffStr.indexOf("<f0>"), inputBuffStr.length());

                dbRecordId = null;

                try {
                    dbRecordId = Long.parseLong(dRecordId);
                }catch(Exception e){}

                // A non-numeric id ends the loop and marks the restore failed, so nothing is
                // committed.
                if(dbRecordId==null){
                    hasFailed = true;
                    isEof = true;
                    continue;
                }

                String[] tagsValues = null;
                // Splitting on closing tags leaves each piece with its opening tag:
                // "<f0>x</f0><f1>y</f1>" gives "<f0>x" and "<f1>y", since Java's split drops
                // trailing empty strings.
                Pattern pat = Pattern.compile("</t>|</f[0-9]+>|</dr>");
                tagsValues = pat.split(dRecord);

                for( String s: tagsValues){

                    if(s != null){
                        continue;
                    }
                    isEof = true;
                    break;
                }

                if(isEof) continue;

                tagsValues = pat.split(dRecord);

                // Rows are written only in MODE_DECRYPT and only once a tag has been seen; in
                // other modes the loop just walks and validates the lines.
                if( usage == MODE_DECRYPT &&
                        tagName != null && !tagName.equals("")) {
                    restoreRow(a, dbHelper, tagName, dbRecordId, tagsValues, preserveIds);
                }

            } while (!isEof);

            // after an id-preserving restore, drop the records left unsynced
            if( !hasFailed && usage == MODE_DECRYPT && preserveIds){
                deleteUnsyncedRecords(a, dbHelper);
            }

            // This only marks success; the endTransaction in finally commits or rolls back.
            if(!hasFailed) {
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            }

        } catch (Exception e) {
            hasFailed = true;
            e.printStackTrace();

        } finally {

            dbHelper.getWritableDatabase().endTransaction();
        }


        try{
            if(eStrm!=null) eStrm.close();
            if(inFileStream!=null) inFileStream.close();
        } catch(Exception e){}


        try{
            // Reminders are rebuilt from whatever the database now holds, even after a failed
            // restore; errors are only logged.
            new ReminderScheduler().rescheduleAll(a, dbHelper);
        }catch(Exception e){
            e.printStackTrace();
        }

        DbTimestamps.setTriggersEnabled(a, dbHelper, 1);
        // Triggers are back on, and the upload timestamp is set three seconds ahead of the current
        // time.
        DbTimestamps.setUploadTimestamp(a, dbHelper, System.currentTimeMillis() + 3000);

        try{
            app.support.ReminderScheduler scheduler = new app.support.ReminderScheduler();
            scheduler.saveLastWebCalUpdate( a, System.currentTimeMillis(), 1);
            scheduler.saveLastWebCalUpdate( a, System.currentTimeMillis(), 2);
        }catch(Exception e){
            e.printStackTrace();
        }

        // On failure the extracted data and info files stay on disk; only a successful restore
        // deletes them.
        if(hasFailed) return false;

        fl = new File(dbDataFilePath);

        if(fl.exists()) fl.delete();

        fl = new File( bcpDirPath + File.separator + "info.dat" );

        if(fl.exists()) fl.delete();

        // True here means the cipher stream was opened.
        return eStrm != null;
    }



}
