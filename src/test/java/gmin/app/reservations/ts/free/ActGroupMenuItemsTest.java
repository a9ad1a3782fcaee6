/*
 * Checks the group list screen by building it over a freshly initialised database and comparing
 * its rows with what GroupRepository loads. Each group row is split across two parallel layouts:
 * the checkbox row and the name row share an index. One test follows a checkbox toggle into the
 * stored availability flag and the name's alpha, then a name click into the Intent for
 * UpdateServantActivity. The other drives a full pause, stop, restart and resume with a delivered
 * result, and checks that both layouts still hold exactly one row per group.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.GroupRepository;
import app.support.HistoryRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActGroupMenuItemsTest {

    /**
     * Each group shows as a checkbox and a name; unchecking stores the group as unavailable and
     * dims its name, and the name opens the group's editor.
     */
    @Test
    public void uncheckedGroupIsStoredUnavailableAndItsNameOpensTheEditor() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The database must be initialised before the activity is built, because the activity
        // reads its group rows from it during setup.
        new ConfigStore(ctx).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(ctx);
        ActGroupMenuItems act = Robolectric.buildActivity(ActGroupMenuItems.class,
                new Intent(ctx, ActGroupMenuItems.class)).setup().get();
        // Idling the main looper runs any posted work that fills the row layouts, so the child
        // counts read below are final.
        shadowOf(Looper.getMainLooper()).idle();
        // The test assumes the screen lists groups in the same order as loadFullGroupEntries, so
        // row 0 belongs to this entry.
        HistoryRow first = (HistoryRow) GroupRepository.loadFullGroupEntries(act, db).get(0);

        LinearLayout boxes = act.findViewById(R.id.cb_rows_ll), names = act.findViewById(R.id.text_rows_ll);
        assertEquals(GroupRepository.loadFullGroupEntries(act, db).size(), names.getChildCount());
        // In each checkbox row the CheckBox is child 0, while in each name row the name Button is
        // child 1.
        CheckBox box = (CheckBox) ((LinearLayout) boxes.getChildAt(0)).getChildAt(0);
        Button name = (Button) ((LinearLayout) names.getChildAt(0)).getChildAt(1);
        assertEquals(first.getValues().getAsString(ctx.getString(R.string.tc_cugrp_name)), name.getText().toString());

        // setChecked fires the change listener at once, so the database read on the next line
        // already sees the stored flag.
        box.setChecked(false);
        assertEquals(0, (int) GroupRepository.loadGroupById(first.getId(), act, db)
                .getAsInteger(ctx.getString(R.string.tc_cugrp_available)));
        // 0.7 is the alpha that marks an unavailable group's name, compared with a tolerance
        // because it is a float.
        assertEquals(0.7f, name.getAlpha(), 1e-6);

        name.performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(UpdateServantActivity.class.getName(), open.getComponent().getClassName());
        // The group's row id travels to the editor under the "servant_id" extra; -1 would mean the
        // extra is missing.
        assertEquals(first.getId(), open.getLongExtra("servant_id", -1));
    }

    /** Back from a group's editor, each group is listed once. */
    @Test
    public void groupsAreListedOnceAfterReturningFromTheEditor() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        ActivityController<ActGroupMenuItems> ctl = Robolectric.buildActivity(ActGroupMenuItems.class,
                new Intent(ctx, ActGroupMenuItems.class)).setup();
        ActGroupMenuItems act = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout names = act.findViewById(R.id.text_rows_ll);
        int groups = GroupRepository.loadFullGroupEntries(act, new DatabaseHelper(ctx)).size();

        ((LinearLayout) names.getChildAt(0)).getChildAt(1).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        // The result is delivered between restart and resume, the same order Android uses when
        // returning from a started activity. Any reload triggered by the result or by the resume
        // would show up as extra rows in the counts below.
        ctl.pause().stop().restart();
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, null);
        ctl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(groups, names.getChildCount());
        assertEquals(groups, ((LinearLayout) act.findViewById(R.id.cb_rows_ll)).getChildCount());
    }
}
