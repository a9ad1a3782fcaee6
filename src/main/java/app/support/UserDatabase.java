/*
 * Static helpers around one user table, with the table and column names all taken from string
 * resources: single-row lookups, sorted list queries, bulk deletes and a backup round trip.
 * Single-user readers copy a row into ContentValues keyed by those column names, and the list
 * readers wrap each row with its id in a HistoryRow. exportUsers turns each row into one tagged
 * string of base64 fields; importUser parses such lines back, relinks the phonebook entry through
 * assignPhonebookId and inserts the row under the given id. resetSyncIds marks every row with sync
 * id -1, exactly what deleteUnsyncedUsers removes, so running them in that order empties the
 * table.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

/**
 * Holds only static methods and is never instantiated.
 */
abstract public class UserDatabase
{
   /**
    * Returns a bit mask of the contact data stored for the user: bit 1 for a non-empty phone
    * number, bit 2 for a non-empty email. A user with both gives 1 | 2 = 3, and a user with only
    * an email gives 2. A negative id or a missing row gives 0.
    */
   public static int getContactTypes( long userId, Context cxt, DatabaseHelper dbh )
   {
      int retval = 0;
      ContentValues values;
      String telNo;
      String email;

      if( userId >= 0 )
      {
         values = getUserValues( userId, cxt, dbh );
         if( ( values != null ) && ( values.size() != 0 ) )
         {
            telNo = values.getAsString( cxt.getResources().getString( R.string.tc_user_tel_no ) );
            if( !telNo.isEmpty() )
            {
               retval = retval | 1;
            }

            email = values.getAsString( cxt.getResources().getString( R.string.tc_user_email ) );
            if( !email.isEmpty() )
            {
               retval = retval | 2;
            }
         }
      }

      return retval;
   }

   /**
    * Sets the sync id column to -1 on every row, since update gets no where clause;
    * deleteUnsyncedUsers later treats -1 as not synced.
    */
   public static void resetSyncIds( Activity aty, DatabaseHelper dbh )
     {
     String tableName;
     ContentValues values;

     tableName = aty.getResources().getString( R.string.db_tbl_user );
     values = new ContentValues();
     values.put( aty.getResources().getString( R.string.tc_rdb_id ), new Integer( -1 ) );
     dbh.getWritableDatabase().update( tableName, values, null, null );
     }

   /**
    * Deletes every row and returns true whenever the delete ran, whatever the number of users
    * removed.
    */
   public static boolean deleteAllUsers( Activity aty, DatabaseHelper dbh )
   {
      boolean retval = false;
      String tableName;
      int rows = 0;

      tableName = aty.getResources().getString( R.string.db_tbl_user );
      rows = dbh.getWritableDatabase().delete( tableName,
                                                null,
                                                null );
      if( rows >= 0 )
         retval = true;

      return retval;
   }

   /**
    * Builds one backup string per user and returns them in table order, or null when the table is
    * empty or the query yields no cursor. Only ids are read by this query; each user's fields come
    * from a separate getUserValues call.
    */
   public static ArrayList exportUsers( Context cxt, DatabaseHelper dbh )
   {
      ArrayList exportedUsers = new ArrayList();
      String tableName;
      String[] projection;
      Cursor cursor = null;

      long userId;
      ContentValues values;
      HistoryRow hrow;
      String userString;

      String query;
      String levelPrefix = "";
      String levelSuffix = "";
      String tagEnd = "";
      String dataStart = "";
      String dataEnd = "";
      int n = 0;

      tableName = cxt.getResources().getString( R.string.db_tbl_user );

      projection = new String[1];
      projection[0] = cxt.getResources().getString( R.string.tc_id );

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null );
      // importUser recognises a field by the same lt and gt resources around the field digit, so
      // these resource values and the digit numbering below must stay in step with it.
      levelPrefix         = cxt.getResources().getString( R.string.lt );
      levelSuffix         = cxt.getResources().getString( R.string.nlt );
      tagEnd              = cxt.getResources().getString( R.string.gt );
      dataStart           = cxt.getResources().getString( R.string.dr );
      dataEnd             = cxt.getResources().getString( R.string.ndr );
      String user         = cxt.getResources().getString( R.string.a3f );

      // This header ends up only in front of the first user's string, because query is reset to
      // empty after each add.
      query = cxt.getResources().getString( R.string.ltt ) + user + cxt.getResources().getString( R.string.nltt );

      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         do
         {
            userId = new Long( cursor.getLong( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_id ) ) ) );

            // Each record starts with the data marker and the user's numeric id closed by the tag
            // end; the eight fields follow and dataEnd closes the record.
            query += dataStart + userId + tagEnd;

            values = getUserValues( userId, cxt, dbh );
            hrow = new HistoryRow( new Long( userId ), values );

            // Field n is written as levelPrefix + n + tagEnd, then the base64 of the value, then
            // levelSuffix + n + tagEnd; a group id of 7 makes field 0 carry the base64 of "7".
            // Concatenating with "" turns a null value into the text "null" before encoding.
            query += levelPrefix + "0" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsLong( cxt.getResources().getString( R.string.tc_user_group_id ) ) ) + levelSuffix + "0" + tagEnd;
            query += levelPrefix + "1" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsInteger( cxt.getResources().getString( R.string.tc_user_phonebook_id ) ) ) + levelSuffix + "1" + tagEnd;
            query += levelPrefix + "2" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_surname ) ) ) + levelSuffix + "2" + tagEnd;
            query += levelPrefix + "3" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_name ) ) ) + levelSuffix + "3" + tagEnd;
            query += levelPrefix + "4" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_tel_no ) ) ) + levelSuffix + "4" + tagEnd;
            query += levelPrefix + "5" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_email ) ) ) + levelSuffix + "5" + tagEnd;
            query += levelPrefix + "6" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_address ) ) ) + levelSuffix + "6" + tagEnd;
            query += levelPrefix + "7" + tagEnd + BackupHelper.base64Encode( "" + hrow.getValues().getAsString( cxt.getResources().getString( R.string.tc_user_note ) ) ) + levelSuffix + "7" + tagEnd;

            query += dataEnd;

            // n always equals the list size here, so add(n++, ...) appends.
            exportedUsers.add( n++, query );
            query = "";
         } while( cursor.moveToNext() );
      }
      else
         exportedUsers = null;
      // The cursor is closed on both the empty and the filled path.
      if( cursor != null )
         cursor.close();

      return exportedUsers;
   }

   /**
    * Returns the phonebook ids of users linked to a phonebook entry, meaning a phonebook id above
    * 0, in query order. With no such rows the result is an empty array, never null.
    */
   public static int[] getPhonebookIds( Activity aty, DatabaseHelper dbh )
   {
      ArrayList idsInternal = new ArrayList();

      int idsIndex;
      int[] idsInt = new int[0];
      String tableName;
      String[] projection;
      Cursor cursor = null;
      String selection;
      String[] selArgs;

      int n = 0;

      long userId;

      tableName = aty.getResources().getString( R.string.db_tbl_user );

      projection = new String[2];
      projection[0] = aty.getResources().getString( R.string.tc_id );
      projection[1] = aty.getResources().getString( R.string.tc_user_phonebook_id );

      selection = aty.getResources().getString( R.string.tc_user_phonebook_id ) + " > ?";

      selArgs = new String[1];
      selArgs[0] = "" + 0;

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                selection,
                                                selArgs,
                                                null,
                                                null,
                                                null,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         // The array is sized from the row count up front so the loop can fill it by index.
         n = cursor.getCount();
         idsInt = new int[n];
         idsIndex = 0;
         do
         {
            userId = new Long( cursor.getLong( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_id ) ) ) );
            idsInt[idsIndex] = cursor.getInt( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_phonebook_id ) ) );
            idsIndex = idsIndex + 1;
         } while( ( idsIndex <= n ) && ( cursor.moveToNext() ) );
      }
      if( cursor != null )
         cursor.close();

      return idsInt;
   }

   /**
    * Reads all columns of the row with this id but copies back only the eight data fields, not the
    * id; returns null when no row matches. Only the first matching row is used.
    */
   public static ContentValues getUserValues( long userId, Context cxt, DatabaseHelper dbh )
   {
      ContentValues item = new ContentValues();
      String tableName;
      String[] projection;
      Cursor cursor = null;
      String selection;
      String[] selArgs;

      tableName = cxt.getResources().getString( R.string.db_tbl_user );

      projection = new String[1];
      projection[0] = "*";

      selection = cxt.getResources().getString( R.string.tc_id ) + " = ?";

      selArgs = new String[1];
      selArgs[0] = "" + userId;

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                selection,
                                                selArgs,
                                                null,
                                                null,
                                                null,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
            item.put( cxt.getResources().getString( R.string.tc_user_group_id ),
                      cursor.getLong( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_group_id ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_phonebook_id ),
                      cursor.getInt( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_phonebook_id ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_surname ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_surname ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_name ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_name ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_tel_no ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_tel_no ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_email ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_email ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_address ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_address ) ) ) );
            item.put( cxt.getResources().getString( R.string.tc_user_note ),
                      cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_note ) ) ) );
      }
      else
         item = null;

      if( cursor != null )
         cursor.close();

      return item;
   }

   /**
    * Lighter lookup holding only group id, surname and name, or null when the id has no row.
    */
   public static ContentValues getUserSummaryValues( long userId, Context cxt, DatabaseHelper dbh )
   {
      ContentValues item = new ContentValues();
      String tableName;
      String[] projection;
      Cursor cursor = null;
      String selection;
      String[] selArgs;

      tableName = cxt.getResources().getString( R.string.db_tbl_user );

      projection = new String[3];
      projection[0] = cxt.getResources().getString( R.string.tc_user_group_id );
      projection[1] = cxt.getResources().getString( R.string.tc_user_surname );
      projection[2] = cxt.getResources().getString( R.string.tc_user_name );

      selection = cxt.getResources().getString( R.string.tc_id ) + " = ?";

      selArgs = new String[1];
      selArgs[0] = "" + userId;

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                selection,
                                                selArgs,
                                                null,
                                                null,
                                                null,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         item.put( cxt.getResources().getString( R.string.tc_user_group_id ),
                   cursor.getLong( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_group_id ) ) ) );
         item.put( cxt.getResources().getString( R.string.tc_user_surname ),
                   cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_surname ) ) ) );
         item.put( cxt.getResources().getString( R.string.tc_user_name ),
                   cursor.getString( cursor.getColumnIndex( cxt.getResources().getString( R.string.tc_user_name ) ) ) );
      }
      else
         item = null;

      if( cursor != null )
         cursor.close();

      return item;
   }

   /**
    * Loads every user, sorted by surname then name, into a list of HistoryRow objects, each
    * holding the row id and the eight data fields. An empty table gives null, not an empty list,
    * so callers must check for null.
    */
   public static ArrayList getUserList( int consumerType, Activity aty, DatabaseHelper dbh )
   {
      ArrayList userList = new ArrayList();
      String tableName;
      String[] projection;
      String sortOrder;
      Cursor cursor = null;
      ContentValues values;
      long userId;
      HistoryRow hrow;
      int n=0;

      tableName = aty.getResources().getString( R.string.db_tbl_user );

      projection = new String[1];
      projection[0] = "*";

      sortOrder = aty.getResources().getString( R.string.tc_user_surname ) + "," + aty.getResources().getString( R.string.tc_user_name ) + " COLLATE NOCASE";

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                null,
                                                null,
                                                null,
                                                null,
                                                sortOrder,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         do
         {
            userId = new Long( cursor.getLong( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_id ) ) ) );
            values = new ContentValues();
            values.put( aty.getResources().getString( R.string.tc_user_group_id ), cursor.getLong( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_group_id ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_phonebook_id ), cursor.getInt( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_phonebook_id ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_surname ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_surname ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_name ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_name ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_tel_no ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_tel_no ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_email ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_email ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_address ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_address ) ) ) );
            values.put( aty.getResources().getString( R.string.tc_user_note ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_note ) ) ) );

            hrow = new HistoryRow( new Long( userId ), values );
            // Rows are added in cursor order, so the list keeps the sort order of the query.
            userList.add( n++, hrow );
         } while( cursor.moveToNext() );
      }
      else
         userList = null;

      if( cursor != null )
         cursor.close();

      return userList;
   }

   /**
    * Returns the stored email of the user, or "" when no row matches; if several rows came back
    * the last one read wins, because the loop overwrites email on each pass.
    */
   public static String getUserEmail( long userId, Context cxt, DatabaseHelper dbh )
   {
      String email = "";

      String tableName;
      String[] projection;
      Cursor cursor = null;
      String selection;
      String[] selArgs;
      long dbId;

      tableName = cxt.getString( R.string.db_tbl_user );

      projection = new String[2];
      projection[0] = cxt.getString( R.string.tc_id );
      projection[1] = cxt.getString( R.string.tc_user_email );

      selection = cxt.getString( R.string.tc_id ) + " = ?";

      selArgs = new String[1];
      selArgs[0] = "" + userId;

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                selection,
                                                selArgs,
                                                null,
                                                null,
                                                null,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         do
         {
            dbId = new Long( cursor.getLong( cursor.getColumnIndex( cxt.getString( R.string.tc_id ) ) ) );
            email = cursor.getString( cursor.getColumnIndex( cxt.getString( R.string.tc_user_email ) ) );
         } while( cursor.moveToNext() );
      }

      if( cursor != null )
         cursor.close();

      return email;
   }

   // nameList: 0 = surname only, 1 = name only, 2 = surname and name separated by a space
   public static String getUserDisplayName( Context cxt, DatabaseHelper dbh, long userId, int nameList )
   {
      String userDisplayName = "";
      String surname = "";
      ContentValues userValues;

      userValues = getUserSummaryValues( userId, cxt, dbh );

      // A missing user yields "" for every mode.
      if( userValues != null )
      {
         // With nameList 1 the surname is never read and stays "", so the result is the name
         // alone.
         if( nameList != 1 )
         {
            surname = userValues.getAsString( cxt.getResources().getString( R.string.tc_user_surname ) );
            if( nameList == 0 )
               return surname;
         }

         // Only mode 2 inserts the space, and only when a surname exists: surname "Ab" and name
         // "Cd" give "Ab Cd", while an empty surname gives just "Cd". Any other mode, such as 3,
         // joins the two without a space.
         if( ( nameList == 2 )
               && ( !surname.isEmpty() ) )
            userDisplayName = surname + " ";
         else
            userDisplayName = surname;

         userDisplayName = userDisplayName + userValues.getAsString( cxt.getResources().getString( R.string.tc_user_name ) );
      }

      return userDisplayName;
   }

   /**
    * Same lookup pattern as getUserEmail, for the phone number column; "" when the id has no row.
    */
   public static String getUserTelNo( long userId, Context cxt, DatabaseHelper dbh )
   {
      String retval = "";

      String tableName;
      String[] projection;
      Cursor cursor = null;
      String selection;
      String[] selArgs;
      long dbId;

      tableName = cxt.getString( R.string.db_tbl_user );

      projection = new String[2];
      projection[0] = cxt.getString( R.string.tc_id );
      projection[1] = cxt.getString( R.string.tc_user_tel_no );

      selection = cxt.getString( R.string.tc_id ) + " = ?";

      selArgs = new String[1];
      selArgs[0] = "" + userId;

      cursor = dbh.getWritableDatabase().query( tableName, projection,
                                                selection,
                                                selArgs,
                                                null,
                                                null,
                                                null,
                                                null );
      if( ( cursor != null ) && ( cursor.moveToFirst() ) )
      {
         do
         {
            dbId = new Long( cursor.getLong( cursor.getColumnIndex( cxt.getString( R.string.tc_id ) ) ) );
            retval = cursor.getString( cursor.getColumnIndex( cxt.getString( R.string.tc_user_tel_no ) ) );
         } while( cursor.moveToNext() );
      }

      if( cursor != null )
         cursor.close();

      return retval;
   }

   /**
    * Turns a list of ids into display names in surname-space-name form, one per line. Ids whose
    * name comes out empty add neither a line nor a blank separator, and null or empty input gives
    * "".
    */
   public static String getUserNamesFromIds( Context tcx, DatabaseHelper dbh, String ids )
   {
      String retval = "";

      ArrayList userIds;
      long userId;
      String userNames;

      if( ( ids != null ) && ( !ids.isEmpty() ) )
      {
          userIds = ReservationDb.parseIdList( ids );
          for( Object userIdObj : userIds )
          {
              // Each element returned by parseIdList is cast to Long, so that method must yield
              // Long values.
              userId = ( Long ) userIdObj;

              userNames = getUserDisplayName( tcx, dbh, userId, 2 );

              if( ( userNames != null ) && ( !userNames.isEmpty() ) )
              {
                  // The newline goes only between entries: names A and B give "A\nB" with no
                  // trailing newline.
                  if( !retval.isEmpty() )
                      retval = retval + "\n";

                  retval = retval + userNames;
              }
          }
      }

      return retval;
   }

   /**
    * Like getUserList but reads only id, group id, surname, name and phone number, so each
    * HistoryRow holds four fields; it also returns null for an empty table.
    */
   public static ArrayList getUserListSummary( Activity aty, DatabaseHelper dbh )
   {
       ArrayList userList = new ArrayList();
       String tableName;
       String[] projection;
       String sortOrder;
       Cursor cursor = null;
       ContentValues values;
       long userId;
       HistoryRow hrow;
       int n=0;

       tableName = aty.getResources().getString( R.string.db_tbl_user );

       projection = new String[5];
       projection[0] = aty.getResources().getString( R.string.tc_id );
       projection[1] = aty.getResources().getString( R.string.tc_user_group_id );
       projection[2] = aty.getResources().getString( R.string.tc_user_surname );
       projection[3] = aty.getResources().getString( R.string.tc_user_name );
       projection[4] = aty.getResources().getString( R.string.tc_user_tel_no );

       sortOrder = aty.getResources().getString( R.string.tc_user_surname ) + "," + aty.getResources().getString( R.string.tc_user_name ) + " COLLATE NOCASE";

       cursor = dbh.getWritableDatabase().query( tableName, projection,
               null,
               null,
               null,
               null,
               sortOrder,
               null );
       if( ( cursor != null ) && ( cursor.moveToFirst() ) )
       {
           do
           {
               userId = new Long( cursor.getLong( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_id ) ) ) );
               values = new ContentValues();
               values.put( aty.getResources().getString( R.string.tc_user_surname ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_surname ) ) ) );
               values.put( aty.getResources().getString( R.string.tc_user_name ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_name ) ) ) );
               values.put( aty.getResources().getString( R.string.tc_user_group_id ), cursor.getLong( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_group_id ) ) ) );
               values.put( aty.getResources().getString( R.string.tc_user_tel_no ), cursor.getString( cursor.getColumnIndex( aty.getResources().getString( R.string.tc_user_tel_no ) ) ) );

               hrow = new HistoryRow( new Long( userId ), values );
               userList.add( n++, hrow );
           } while( cursor.moveToNext() );
       }
       else
           userList = null;

       if( cursor != null )
           cursor.close();

       return userList;
   }

   /**
    * Returns the new row id; insertOrThrow throws an SQLException when the insert fails rather
    * than returning -1, and that exception reaches the caller.
    */
   public static long insertUser( ContentValues values, Activity aty, DatabaseHelper dbh )
     {
     String tableName;
     long itemId = -1;

     tableName = aty.getResources().getString( R.string.db_tbl_user );

     itemId = dbh.getWritableDatabase().insertOrThrow( tableName, null, values );

     return itemId;
     }


     /**
      * Rebuilds one user from the lines of a backup record and inserts it under the given id. A
      * line is matched by its prefix of the lt resource, the field digit and the gt resource, and
      * its value is the base64 text after the first '>'. Lines matching no prefix are ignored, and
      * any decode or number-parse failure drops the whole user so nothing is inserted.
      */
     public static void importUser( Activity aty, DatabaseHelper dbh, long userId, String[] backupInfo, boolean overwrite )
   {
      ContentValues values = new ContentValues();
      String levelPrefix = "";
      String tagEnd = "";

      levelPrefix = aty.getResources().getString( R.string.lt );
      tagEnd = aty.getResources().getString( R.string.gt );

      try
      {
         // The id is set explicitly so the restored row keeps the id given by the caller.
         values.put( aty.getResources().getString( R.string.tc_id ), userId );
         for( String backupLine : backupInfo )
         {
            // Fields 0 and 1 are parsed back to Long and Integer; a decoded value that is not a
            // number throws and drops the whole user.
            if( backupLine.startsWith( levelPrefix + "0" + tagEnd ) )
               values.put( aty.getResources().getString( R.string.tc_user_group_id ), new Long( BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) ) );
            else
               if( backupLine.startsWith( levelPrefix + "1" + tagEnd ) )
                  values.put( aty.getResources().getString( R.string.tc_user_phonebook_id ), new Integer( BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) ) );
               else
                  if( backupLine.startsWith( levelPrefix + "2" + tagEnd ) )
                     values.put( aty.getResources().getString( R.string.tc_user_surname ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
                  else
                     if( backupLine.startsWith( levelPrefix + "3" + tagEnd ) )
                        values.put( aty.getResources().getString( R.string.tc_user_name ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
                     else
                        if( backupLine.startsWith( levelPrefix + "4" + tagEnd ) )
                           values.put( aty.getResources().getString( R.string.tc_user_tel_no ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
                        else
                           if( backupLine.startsWith( levelPrefix + "5" + tagEnd ) )
                              values.put( aty.getResources().getString( R.string.tc_user_email ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
                           else
                              if( backupLine.startsWith( levelPrefix + "6" + tagEnd ) )
                                 values.put( aty.getResources().getString( R.string.tc_user_address ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
                              else
                                 if( backupLine.startsWith( levelPrefix + "7" + tagEnd ) )
                                    values.put( aty.getResources().getString( R.string.tc_user_note ), BackupHelper.base64Decode( backupLine.substring( backupLine.indexOf( ">" ) + 1, backupLine.length() ) ) );
         }
      }
      catch( Exception ex )
      {
         values = null;
      }

      // Phonebook matching runs before the insert so the stored phonebook id points at the current
      // contact entry; insertUser can still throw, and that is not caught here.
      if( values != null )
      {
         assignPhonebookId( aty, values );
         insertUser( values, aty, dbh );
      }
   }

   /**
    * Relinks a user to the device phonebook, only when the stored phonebook id is above 0. The
    * contact is looked up by surname, name and phone number. If the lookup returns the stored id
    * nothing changes, another id replaces it, and -1 creates a new contact from the user's fields
    * and stores its id. For example, stored 12 and found 40 gives 40, and stored 12 with no match
    * stores whatever createEntry returns.
    */
   private static void assignPhonebookId( Activity aty, ContentValues values )
   {
      int pid = -1;
      int pbid;
      int pbidStored;

      if( values.getAsInteger( aty.getResources().getString( R.string.tc_user_phonebook_id ) ) > 0 )
      {
         pbidStored = values.getAsInteger( aty.getResources().getString( R.string.tc_user_phonebook_id ) );
         pbid = PhonebookSyncHelper.findPhonebookId( values.getAsString( aty.getResources().getString( R.string.tc_user_surname ) ), values.getAsString( aty.getResources().getString( R.string.tc_user_name ) ), values.getAsString( aty.getResources().getString( R.string.tc_user_tel_no ) ), aty );
         if( pbidStored != pbid )
         {
            if( pbid != -1 )
            {
               values.remove( aty.getResources().getString( R.string.tc_user_phonebook_id ) );
               values.put( aty.getResources().getString( R.string.tc_user_phonebook_id ), new Integer( pbid ) );
            }
            else
            {
               pid = PhonebookSyncHelper.createEntry( aty,
                                            values.getAsString( aty.getResources().getString( R.string.tc_user_surname ) ),
                                            values.getAsString( aty.getResources().getString( R.string.tc_user_name ) ),
                                            values.getAsString( aty.getResources().getString( R.string.tc_user_tel_no ) ),
                                            values.getAsString( aty.getResources().getString( R.string.tc_user_email ) ),
                                            values.getAsString( aty.getResources().getString( R.string.tc_user_address ) ) );
               values.put( aty.getResources().getString( R.string.tc_user_phonebook_id ), new Integer( pid ) );
            }
         }
      }
   }

   /**
    * Deletes every row whose sync id is -1, the value resetSyncIds writes into all rows; rows with
    * any other sync id stay.
    */
   public static void deleteUnsyncedUsers( Activity aty, DatabaseHelper dbh )
   {
      String tableName;
      String whereCol;
      String[] selectArgs;

      tableName = aty.getResources().getString( R.string.db_tbl_user );
      whereCol = aty.getResources().getString( R.string.tc_rdb_id );

      whereCol = aty.getResources().getString( R.string.tc_rdb_id ) + " = ?";

      selectArgs = new String[1];
      selectArgs[0] = "-1";

      dbh.getWritableDatabase().delete( tableName, whereCol, selectArgs );
   }

   public static void doNothing( Activity aty, DatabaseHelper dbh )
   {
   }
}
