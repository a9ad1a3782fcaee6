package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class ActGroupMenuItemsTest {

    /**
     * Each group shows as a checkbox and a name; unchecking stores the group as unavailable and
     * dims its name, and the name opens the group's editor.
     */
    @Test
    public void uncheckedGroupIsStoredUnavailableAndItsNameOpensTheEditor() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(ctx);
        ActGroupMenuItems act = Robolectric.buildActivity(ActGroupMenuItems.class,
                new Intent(ctx, ActGroupMenuItems.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryRow first = (HistoryRow) GroupRepository.loadFullGroupEntries(act, db).get(0);

        LinearLayout boxes = act.findViewById(R.id.cb_rows_ll), names = act.findViewById(R.id.text_rows_ll);
        assertEquals(GroupRepository.loadFullGroupEntries(act, db).size(), names.getChildCount());
        CheckBox box = (CheckBox) ((LinearLayout) boxes.getChildAt(0)).getChildAt(0);
        Button name = (Button) ((LinearLayout) names.getChildAt(0)).getChildAt(1);
        assertEquals(first.getValues().getAsString(ctx.getString(R.string.tc_cugrp_name)), name.getText().toString());

        box.setChecked(false);
        assertEquals(0, (int) GroupRepository.loadGroupById(first.getId(), act, db)
                .getAsInteger(ctx.getString(R.string.tc_cugrp_available)));
        assertEquals(0.7f, name.getAlpha(), 1e-6);

        name.performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(UpdateServantActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getId(), open.getLongExtra("servant_id", -1));
    }
}
