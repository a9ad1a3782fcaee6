/*
 * Runs the message-templates activity against a fresh "en" database and edits the simple template
 * on the second of its six pages. It saves with OK, then opens the group-message screen through
 * the main-menu intent. There the saved template must appear with the signature placeholder
 * replaced by the configured SMS signature.
 */
package gmin.app.reservations.ts.free.msgtpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.support.ConfigStore;

import gmin.app.reservations.ts.free.MainScreenDriver;
import gmin.app.reservations.ts.free.MassMessageActivity2;
import gmin.app.reservations.ts.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS templates screen: a template edited on its page, saved, and used by the group message. */
@RunWith(RobolectricTestRunner.class)
public class ActMsgTemplatesTest {

    /**
     * Rebuilt in setUp together with the database initialisation before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
    }


    @Test
    public void simpleTemplateSavedIsTheGroupMessageText() {
        ActMsgTemplates act = Robolectric.buildActivity(ActMsgTemplates.class,
                new Intent(app, ActMsgTemplates.class)).setup().get();
        ViewPager2 pager = act.findViewById(R.id.viewpager);
        // The pager must offer six pages; the simple template sits on page 1.
        assertEquals(6, pager.getAdapter().getItemCount());
        // Changing page without smooth scroll and then idling makes ViewPager2 attach that page's
        // fragment right away.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment templates = act.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by
        // default is the position. "f1" therefore finds page 1 in the child manager of the
        // fragment hosting the pager.
        View page = templates.getChildFragmentManager().findFragmentByTag("f1").requireView();
        EditText text = page.findViewById(R.id.sms_text);
        text.setText("Your car is ready.");
        // With the cursor at the end, the signature button appends its placeholder after the text.
        // The test expects exactly one space before it.
        text.setSelection(text.length());
        page.findViewById(R.id.pattern_signature_btn).performClick();
        // OK belongs to the activity, not the page: it saves the template and finishes with
        // RESULT_OK.
        act.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
        String saved = ConfigStore.getConfigValue(app, app.getString(R.string.appCfg_msgSimpleTemplate));
        assertEquals("Your car is ready. " + app.getString(R.string.smsPattern_signature), saved);

        // The signature is set only after saving, so the replacement must happen when the
        // group-message screen builds its text, not at save time.
        ConfigStore.setConfigValue(app, app.getString(R.string.app_cfg_param_sms_sign), "Garage Bob");
        // fromMainMenu maps a main-menu item id to the intent the menu would start.
        Intent group = MainScreenDriver.fromMainMenu(R.id.app_opt_grpmsg);
        assertEquals(MassMessageActivity2.class.getName(), group.getComponent().getClassName());
        MassMessageActivity2 mass = Robolectric.buildActivity(MassMessageActivity2.class, group).setup().get();
        assertEquals("Your car is ready. Garage Bob",
                ((EditText) mass.findViewById(R.id.msg_text)).getText().toString());
    }
}
