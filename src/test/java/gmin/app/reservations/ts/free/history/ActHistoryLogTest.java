/*
 * Exercises the history log ActHistoryLog over entries inserted directly through HistoryTable
 * after a fresh "en" initialisation. One test lists an entry, selects it with its checkbox and
 * opens the footer bar by tapping its header. Another goes from the footer's edit button to
 * ActEditHistoryEntry and feeds the editor's result back, so the changed comment must show in the
 * list. A third checks that the delete button is clickable after start-up. RecyclerView children
 * exist only after measure and layout, so tests lay the list out at a fixed size before reading
 * rows.
 */
package gmin.app.reservations.ts.free.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.footer.HistoryAdapter;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryTable;

import gmin.app.reservations.ts.free.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActHistoryLogTest {

    /** The log lists a stored entry; its box selects it for deletion and a tap opens its footer. */
    @Test
    public void listsEntrySelectsItAndShowsItsFooter() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(ctx);
        // One timestamp fills both the start and the completion columns of the entry.
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put(ctx.getString(R.string.tc_hist_title), "Oil change");
        v.put(ctx.getString(R.string.tc_hist_rsv_from_ts), now);
        v.put(ctx.getString(R.string.tc_hist_td_due_ts), -1L);
        v.put(ctx.getString(R.string.tc_hist_complete_ts), now);
        v.put(ctx.getString(R.string.tc_hist_closing_comment), "filter replaced");
        // insert returns the new row id, which is later compared with the adapter's selected ids.
        long id = HistoryTable.insert(v, ctx, db);

        // This test alone passes the "md" extra, set to 3.
        ActHistoryLog log = Robolectric.buildActivity(ActHistoryLog.class,
                new Intent(ctx, ActHistoryLog.class).putExtra("md", 3)).setup().get();
        RecyclerView rows = log.findViewById(R.id.rows_recycler_view);
        // Robolectric does not lay views out by itself. Without this measure and layout the list
        // has no children and getChildAt(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);

        // Exactly one item means initializeDatabase seeds no history of its own.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("Oil change", ((TextView) row.findViewById(R.id.row_title_tv)).getText().toString());
        assertEquals("filter replaced", ((TextView) row.findViewById(R.id.row_desc_tv)).getText().toString());

        // The checkbox selects the entry, and getSelectedIds must hold exactly its row id.
        row.findViewById(R.id.row_cb).performClick();
        assertTrue(((HistoryAdapter) rows.getAdapter()).hasSelection());
        assertEquals(Collections.singletonList(id), ((HistoryAdapter) rows.getAdapter()).getSelectedIds());

        // The header tap is separate from the checkbox: it makes the footer info bar visible.
        row.findViewById(R.id.row_hdr_ll).performClick();
        assertEquals(View.VISIBLE, log.findViewById(R.id.fotter_infobar).getVisibility());
    }

    /** An entry closed with a comment in the editor that its footer opens shows that comment in the log. */
    @Test
    public void entryClosedWithCommentShowsItInTheLog() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put(ctx.getString(R.string.tc_hist_title), "Brake check");
        v.put(ctx.getString(R.string.tc_hist_rsv_from_ts), now);
        v.put(ctx.getString(R.string.tc_hist_td_due_ts), -1L);
        v.put(ctx.getString(R.string.tc_hist_complete_ts), now);
        long id = HistoryTable.insert(v, ctx, new DatabaseHelper(ctx));

        ActHistoryLog log = Robolectric.buildActivity(ActHistoryLog.class,
                new Intent(ctx, ActHistoryLog.class)).setup().get();
        RecyclerView rows = log.findViewById(R.id.rows_recycler_view);
        layOut(rows);
        // The header tap makes this entry the footer's entry, and the footer's edit button then
        // starts the editor for a result.
        rows.getChildAt(0).findViewById(R.id.row_hdr_ll).performClick();
        log.findViewById(R.id.fotter_edit_btn).performClick();
        // getNextStartedActivityForResult records the request; the editor gets the entry's row id
        // under "id".
        Intent edit = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(id, edit.getLongExtra("id", -1));

        ActEditHistoryEntry editor = Robolectric.buildActivity(ActEditHistoryEntry.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.comment_et)).setText("pads replaced");
        editor.findViewById(R.id.ok_btn).performClick();
        // The result is delivered by hand with the captured intent and the editor's code. Its data
        // is null, so the log has to reload the entry from the database instead of reading result
        // extras.
        shadowOf(log).receiveResult(edit, shadowOf(editor).getResultCode(), null);

        // Laying out again makes the rebound row show the updated text.
        layOut(rows);
        assertEquals("pads replaced", ((TextView) rows.getChildAt(0).findViewById(R.id.row_desc_tv)).getText().toString());
    }

    /** The delete button stays clickable once the log has resumed, so a tap reaches it. */
    @Test
    public void deleteButtonIsClickableAfterResume() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        ActHistoryLog log = Robolectric.buildActivity(ActHistoryLog.class,
                new Intent(ctx, ActHistoryLog.class)).setup().get();
        // This checks only that the button is clickable, not what a click does.
        assertTrue(log.findViewById(R.id.top_right_btn).isClickable());
    }

    /**
     * Same fixed 1080×1920 layout that the first test does inline.
     */
    private static void layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
    }
}
