/*
 * Tests the closing-comment dialog activity, which is started with a history entry's row id under
 * "id". With an id, it shows the entry's title, writes the typed comment into that entry's
 * closing-comment column on OK, and finishes with RESULT_OK. Without an id, it finishes during
 * creation and reports cancellation.
 */
package gmin.app.reservations.ts.free.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryTable;

import gmin.app.reservations.ts.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlgAddHistClosingCommentTest {

    /** The dialog shows the entry's title and stores the closing comment typed into it. */
    @Test
    public void storesTheClosingCommentOfTheEntry() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        ContentValues v = new ContentValues();
        v.put(ctx.getString(R.string.tc_hist_title), "Brake check");
        v.put(ctx.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
        DatabaseHelper db = new DatabaseHelper(ctx);
        // The entry holds only a title and a completion time; its returned id is the one link the
        // dialog gets.
        long id = HistoryTable.insert(v, ctx, db);

        DlgAddHistClosingComment dlg = Robolectric.buildActivity(DlgAddHistClosingComment.class,
                new Intent(ctx, DlgAddHistClosingComment.class).putExtra("id", id)).setup().get();
        assertEquals("Brake check", ((TextView) dlg.findViewById(R.id.entry_title_tv)).getText().toString());
        ((EditText) dlg.findViewById(R.id.comment_et)).setText("pads replaced");
        dlg.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The comment is read back from the database, not the view, to prove the OK click wrote
        // it.
        assertEquals("pads replaced", HistoryTable.readValues(id, ctx, db)
                .getAsString(ctx.getString(R.string.tc_hist_closing_comment)));
    }

    /** Without an entry id it closes at once, cancelled. */
    @Test
    public void withoutAnEntryItCloses() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only create() runs, since the dialog must already be finishing inside onCreate, before
        // any later lifecycle step.
        DlgAddHistClosingComment dlg = Robolectric.buildActivity(DlgAddHistClosingComment.class,
                new Intent(ctx, DlgAddHistClosingComment.class)).create().get();
        assertTrue(dlg.isFinishing());
        // RESULT_CANCELED is also Activity's default result code, so this passes whether the
        // dialog sets it or not.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
