/*
 * Holds a static hook called with reservation id, action code, context and database.
 */
package app.reminders;

import android.content.Context;

import app.support.DatabaseHelper;

public abstract class ReservationNotifier {
    public static void onReservationEvent(long rsvId, int rsv_action, Context context, DatabaseHelper db){
    }
}
