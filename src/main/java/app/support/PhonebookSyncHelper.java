/*
 * Finds, creates, updates and deletes phonebook contacts for customers through the contacts
 * provider, and lists the contacts that no customer uses yet. Every contact field passes through
 * text, so null becomes an empty string both when writing and when comparing. Writing goes through
 * writeData, which updates the contact's data rows of one kind or adds a row when there is none.
 * Reading goes through getContactValues, which findPhonebookId reuses to compare phone numbers. A
 * failure while finding or creating ends as -1, the value that means no link.
 */
package app.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Links customers with the device phonebook. A customer's phonebook id is the _ID of a raw
 * contact; -1 means no link. The customer's surname column is the contact's given name and the
 * name column its family name.
 */
public abstract class PhonebookSyncHelper {

    /**
     * Returns the id of a contact with this given name, family name and phone number, or -1 when
     * there is none or the phonebook can't be read.
     */
    public static int findPhonebookId(String surname, String name, String tel, Context context) {
        int result = -1;
        Cursor cursor = null;
        try {
            // IFNULL makes a missing name part match an empty argument, so a customer with no
            // surname still finds a contact that has no given name.
            cursor = context.getContentResolver().query(
                    Data.CONTENT_URI,
                    new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + " = ? AND IFNULL(" + StructuredName.GIVEN_NAME + ", '') = ? AND IFNULL("
                            + StructuredName.FAMILY_NAME + ", '') = ?",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, text(surname), text(name)},
                    null);
            // The loop ends at the first contact whose phone matches; a null cursor gives -1 at
            // once.
            while (result == -1 && cursor != null && cursor.moveToNext()) {
                int rawId = cursor.getInt(0);
                // Compares against the one phone value getContactValues keeps, the last phone row
                // read, so a contact with several numbers matches only on that one.
                if (text(tel).equals(getContactValues(context, rawId).getAsString("tn")))
                    result = rawId;
            }
        } catch (Exception e) {
            // Any failure, such as a missing contacts permission, leaves -1; the cursor is still
            // closed below.
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Adds a contact to the phonebook and returns its id, or -1 when the phonebook refuses it.
     */
    public static int createEntry(Context context, String surname, String name, String tel, String email, String address) {
        try {
            ContentValues cv = new ContentValues();
            // A raw contact with no account is a local, device-only contact.
            cv.putNull(RawContacts.ACCOUNT_TYPE);
            cv.putNull(RawContacts.ACCOUNT_NAME);
            Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, cv);
            if (uri == null)
                return -1;
            // The new row's _ID is the URI's last segment, narrowed to int like the other ids
            // here.
            int rawId = (int) ContentUris.parseId(uri);
            updateEntry(context, rawId, surname, name, tel, email, address);
            return rawId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes name, mobile number, home e-mail and home address into the contact, adding each
     * field the contact does not have yet.
     */
    public static void updateEntry(Context context, int id, String surname, String name, String tel, String email, String address) {
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(StructuredName.GIVEN_NAME, text(surname));
        cv.put(StructuredName.FAMILY_NAME, text(name));
        // Each kind gets a fresh ContentValues because writeData adds the contact id and the MIME
        // type to the one it is given.
        writeData(cr, id, StructuredName.CONTENT_ITEM_TYPE, cv);
        cv = new ContentValues();
        // An empty number is still written, so the contact always ends up with a phone row.
        cv.put(Phone.NUMBER, text(tel));
        cv.put(Phone.TYPE, Phone.TYPE_MOBILE);
        writeData(cr, id, Phone.CONTENT_ITEM_TYPE, cv);
        cv = new ContentValues();
        cv.put(Email.ADDRESS, text(email));
        cv.put(Email.TYPE, Email.TYPE_HOME);
        writeData(cr, id, Email.CONTENT_ITEM_TYPE, cv);
        cv = new ContentValues();
        cv.put(StructuredPostal.FORMATTED_ADDRESS, text(address));
        cv.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        writeData(cr, id, StructuredPostal.CONTENT_ITEM_TYPE, cv);
    }

    public static void deleteEntry(Context context, int id) {
        context.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null);
    }

    /**
     * One line per phonebook contact that no customer is linked to yet, "name cxn:id", ordered by
     * name; null when the phonebook can't be read.
     */
    public static String[] loadContactLines(Activity activity, DatabaseHelper dbHelper) {
        ArrayList<Integer> linked = new ArrayList<Integer>();
        // Ids already linked to a customer; contains below boxes the int, so it compares values.
        for (int id : UserDatabase.getPhonebookIds(activity, dbHelper))
            linked.add(id);

        Cursor cursor = activity.getContentResolver().query(
                RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY},
                RawContacts.DELETED + " = ?",
                new String[]{"0"},
                RawContacts.DISPLAY_NAME_PRIMARY);
        if (cursor == null)
            return null;
        ArrayList<String> lines = new ArrayList<String>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            if (!linked.contains(id))
                lines.add(text(cursor.getString(1)) + " cxn:" + id);
        }
        cursor.close();
        return lines.toArray(new String[0]);
    }

    /**
     * The contact's fields under "fn" (given name), "nm" (family name), "tn" (phone), "em"
     * (e-mail) and "ad" (address); a field the contact lacks is an empty string.
     */
    public static ContentValues getContactValues(Context context, int id) {
        ContentValues result = new ContentValues();
        // The defaults make all five keys present, so callers can read any key without a null
        // check.
        result.put("fn", "");
        result.put("nm", "");
        result.put("tn", "");
        result.put("em", "");
        result.put("ad", "");
        Cursor cursor = context.getContentResolver().query(
                Data.CONTENT_URI,
                new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                Data.RAW_CONTACT_ID + " = ?",
                new String[]{"" + id},
                null);
        if (cursor == null)
            return result;
        // data1 holds the number, the e-mail address and the formatted address of their kinds;
        // a name row keeps the given name in data2 and the family name in data3.
        while (cursor.moveToNext()) {
            String mime = cursor.getString(0);
            // When a contact has several rows of one kind, the last one read wins.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                result.put("fn", text(cursor.getString(2)));
                result.put("nm", text(cursor.getString(3)));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                result.put("tn", text(cursor.getString(1)));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                result.put("em", text(cursor.getString(1)));
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                result.put("ad", text(cursor.getString(1)));
            }
        }
        cursor.close();
        return result;
    }

    private static void writeData(ContentResolver cr, int rawId, String mime, ContentValues cv) {
        String where = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] args = new String[]{"" + rawId, mime};
        // update touches every row of this kind, so two phone rows both get the number; a row is
        // inserted only when none exists.
        if (cr.update(Data.CONTENT_URI, cv, where, args) == 0) {
            // The insert needs the owner and the kind that the update selected by.
            cv.put(Data.RAW_CONTACT_ID, rawId);
            cv.put(Data.MIMETYPE, mime);
            cr.insert(Data.CONTENT_URI, cv);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
