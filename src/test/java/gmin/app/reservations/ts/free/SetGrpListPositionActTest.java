/*
 * Checks the screen that orders customer groups. Opened with no group id, it lists every stored
 * group as a row whose first child is a button showing the group name. Reset followed by OK must
 * then write each group's default slot into its list position column. That slot is looked up in
 * GroupRepository.slotOrder by the group's const id.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.GroupRepository;
import app.support.HistoryRow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetGrpListPositionActTest {

    /**
     * Opened without a group id, the screen lists the groups in their stored order; reset and OK
     * store each group at its default slot.
     */
    @Test
    public void resetOrderIsStoredAsTheDefaultSlots() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Read before the screen opens, to compare the row count and the first row with the stored
        // order.
        ArrayList<HistoryRow> stored = GroupRepository.loadGroupEntries(ctx, db);

        SetGrpListPositionAct act = Robolectric.buildActivity(SetGrpListPositionAct.class,
                new Intent(ctx, SetGrpListPositionAct.class)).setup().get();
        // Without a group id the screen still stays open rather than finishing at once.
        assertFalse(act.isFinishing());
        LinearLayout rows = act.findViewById(R.id.items_list_ll);
        assertEquals(stored.size(), rows.getChildCount());
        assertEquals(stored.get(0).getValues().getAsString(ctx.getString(R.string.tc_cugrp_name)),
                ((Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString());

        act.findViewById(R.id.reset_btn).performClick();
        act.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        for (Object o : GroupRepository.loadGroupEntries(ctx, db)) {
            HistoryRow g = (HistoryRow) o;
            // The const id indexes slotOrder directly; for const id 2, for example, the stored
            // position must equal slotOrder[2].
            int constId = g.getValues().getAsInteger(ctx.getString(R.string.tc_cugrp_const_id));
            assertEquals(GroupRepository.slotOrder[constId],
                    (int) g.getValues().getAsInteger(ctx.getString(R.string.tc_grp_list_position)));
        }
    }
}
