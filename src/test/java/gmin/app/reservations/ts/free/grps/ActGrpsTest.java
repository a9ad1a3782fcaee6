/*
 * Drives the groups screen ActGrps against a database freshly initialised for "en", and checks
 * that both of its tabs write through to the group table. The first test follows a row's button
 * into UpdateServantActivity, renames the group there, and then checks three things: the stored
 * name, the refreshed button and the availability checkbox. The second test plays a full
 * drag-and-drop sequence on the order tab and compares the stored order before and after. Both
 * tests read results back through GroupRepository instead of trusting the views alone.
 */
package gmin.app.reservations.ts.free.grps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.GroupRepository;
import app.support.HistoryRow;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.UpdateServantActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActGrpsTest {
    /**
     * setUp rebuilds these before every test, so each test starts from the state
     * initializeDatabase creates.
     */
    private Context ctx;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // This has to run before the DatabaseHelper and any activity are built. The drag test
        // indexes before.get(2), so it also relies on at least three seeded groups.
        new ConfigStore(ctx).initializeDatabase("en");
        db = new DatabaseHelper(ctx);
    }

    /**
     * Returns the stored groups in loadGroupEntries order; the drag test compares two of these
     * snapshots by row id.
     */
    private ArrayList<HistoryRow> groupsInOrder() {
        return GroupRepository.loadGroupEntries(ctx, db);
    }

    /**
     * The column key comes from a string resource, so a renamed resource changes what is read
     * here.
     */
    private String name(HistoryRow r) {
        return r.getValues().getAsString(ctx.getString(R.string.tc_cugrp_name));
    }

    /**
     * A group's row on the groups tab opens its editor; the name typed there is stored and the
     * row shows it on return; its checkbox stores the group as unavailable.
     */
    @Test
    public void groupRenamedInItsEditorIsStoredAndShown() {
        ActivityController<ActGrps> controller = Robolectric.buildActivity(ActGrps.class,
                new Intent(ctx, ActGrps.class)).setup();
        ActGrps act = controller.get();
        // Runs pending main-looper tasks so the rows the activity posts exist before
        // findViewWithTag looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout texts = act.findViewById(R.id.text_rows_ll);
        // Row buttons are tagged "btn_" plus their position, and position 0 must match the first
        // entry of loadFullGroupEntries.
        Button first = texts.findViewWithTag("btn_0");
        HistoryRow stored = (HistoryRow) GroupRepository.loadFullGroupEntries(act, db).get(0);
        assertEquals(name(stored), first.getText().toString());

        first.performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(UpdateServantActivity.class.getName(), open.getComponent().getClassName());
        // The group's row id travels under "servant_id". The -1 default makes a missing extra fail
        // instead of matching by chance.
        assertEquals(stored.getId(), open.getLongExtra("servant_id", -1));
        // Robolectric only records the start request, so the test builds the editor itself from
        // the captured intent.
        UpdateServantActivity editor = Robolectric.buildActivity(UpdateServantActivity.class, open).setup().get();
        assertEquals(name(stored), ((EditText) editor.findViewById(R.id.cu_group_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.cu_group_name)).setText(" Regulars ");
        // The spaces around " Regulars " check that the editor trims on save: the stored name must
        // be "Regulars".
        editor.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Regulars", GroupRepository.loadGroupById(stored.getId(), act, db)
                .getAsString(ctx.getString(R.string.tc_cugrp_name)));

        // Pausing and resuming makes the activity refresh its rows. The button is looked up by tag
        // again afterwards because the row views may have been rebuilt.
        controller.pause().resume();
        assertEquals("Regulars", ((Button) texts.findViewWithTag("btn_0")).getText().toString());

        ((CheckBox) ((LinearLayout) act.findViewById(R.id.cb_rows_ll)).findViewWithTag("cb_0")).setChecked(false);
        // Unticking cb_0 writes 0 into the available column at once, with no confirm step between.
        assertEquals(0, (int) GroupRepository.loadGroupById(stored.getId(), act, db)
                .getAsInteger(ctx.getString(R.string.tc_cugrp_available)));
    }

    /**
     * Only the action changes between events. Coordinates are zero and the clip supplies both its
     * description and its data.
     */
    private static DragEvent drag(int action, ClipData clip) {
        return DragEvent.obtain(action, 0, 0, 0, 0, 0, null, clip.getDescription(), clip, null, null, true);
    }

    /**
     * On the order tab, the first group dragged onto the third is stored after the second and
     * third, and the others keep their places.
     */
    @Test
    public void groupDraggedOnTheOrderTabIsStoredInItsNewPlace() {
        ActGrps act = Robolectric.buildActivity(ActGrps.class, new Intent(ctx, ActGrps.class)).setup().get();
        ((ViewPager2) act.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Switches to page 1, the order tab, without animation; idling lets ViewPager2 create that
        // page and its buttons before lookup.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<HistoryRow> before = groupsInOrder();
        LinearLayout list = act.findViewById(R.id.items_list_ll);
        assertNotNull(list);
        // Order-tab buttons take ids counting up from 1800 in stored order, so 1800 is the first
        // group and 1802 the third.
        Button a = act.findViewById(1800), c = act.findViewById(1802);
        assertEquals(name(before.get(0)), a.getText().toString());

        // The clip's label and its only item are both the dragged button's tag.
        ClipData clip = new ClipData((CharSequence) a.getTag(),
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item((CharSequence) a.getTag()));
        // Every button gets ACTION_DRAG_STARTED first, since the framework delivers it to all
        // views before any ENTERED or DROP.
        for (int i = 0; i < before.size(); i++)
            act.findViewById(1800 + i).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, clip));
        // The drag leaves the source's own slot and enters c; the drop lands on c.
        a.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, clip));
        a.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_EXITED, clip));
        c.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, clip));
        c.dispatchDragEvent(drag(DragEvent.ACTION_DROP, clip));
        // Idling before DRAG_ENDED lets any posted reordering and database write finish first.
        shadowOf(Looper.getMainLooper()).idle();
        c.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, clip));

        // Starting from [g0, g1, g2, g3, …], the result must be [g1, g2, g0, g3, …]. The dragged
        // group is taken out and inserted at the target's position 2, and the tail stays as it
        // was.
        ArrayList<HistoryRow> after = groupsInOrder();
        assertEquals(before.get(1).getId(), after.get(0).getId());
        assertEquals(before.get(2).getId(), after.get(1).getId());
        assertEquals(before.get(0).getId(), after.get(2).getId());
        for (int i = 3; i < before.size(); i++)
            assertEquals(before.get(i).getId(), after.get(i).getId());
        // The button with id 1802 must now show the moved group, so the views were relabelled as
        // well as the database rewritten.
        assertEquals(name(before.get(0)), ((Button) act.findViewById(1802)).getText().toString());
    }
}
