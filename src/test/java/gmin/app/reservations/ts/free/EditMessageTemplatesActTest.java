/*
 * Tests the editor for one message template. The "md" extra selects the template: 2 opens the
 * reminder template and 0 the simple one, as the keys read here show. The editor shows the value
 * stored in ConfigStore, inserts placeholders at the cursor, and on OK saves and finishes only
 * when the text is not empty.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.support.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The single-template editor, its template picked by the "md" extra. */
@RunWith(RobolectricTestRunner.class)
public class EditMessageTemplatesActTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The editor reads its template from the seeded configuration, so the database is created
        // before each test.
        new ConfigStore(app).initializeDatabase("en");
    }

    private EditMessageTemplatesAct open(int md) {
        // setup() runs the whole lifecycle through resume, so the stored template is already in
        // the text field.
        return Robolectric.buildActivity(EditMessageTemplatesAct.class,
                new Intent(app, EditMessageTemplatesAct.class).putExtra("md", md)).setup().get();
    }

    @Test
    public void reminderTemplateIsShownEditedAndSaved() {
        String key = app.getString(R.string.appCfg_msgRmdTemplate);
        EditMessageTemplatesAct act = open(2);
        EditText text = act.findViewById(R.id.sms_text);
        assertEquals(ConfigStore.getConfigValue(app, key), text.getText().toString());

        text.setText("See you on ");
        // The cursor is moved to the end so the date placeholder is inserted after the typed text
        // rather than at the start.
        text.setSelection(text.length());
        act.findViewById(R.id.pattern_date_btn).performClick();
        act.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
        // The inserted placeholder is preceded by a space, so "See you on " ends with two spaces
        // before the date pattern.
        assertEquals("See you on  " + app.getString(R.string.smsPattern_date), ConfigStore.getConfigValue(app, key));
    }

    @Test
    public void anEmptyTemplateIsNotSaved() {
        String key = app.getString(R.string.appCfg_msgSimpleTemplate);
        String before = ConfigStore.getConfigValue(app, key);
        EditMessageTemplatesAct act = open(0);
        ((EditText) act.findViewById(R.id.sms_text)).setText("");
        act.findViewById(R.id.ok_btn).performClick();

        // An empty text keeps the screen open and leaves the stored template exactly as it was.
        assertFalse(act.isFinishing());
        assertEquals(before, ConfigStore.getConfigValue(app, key));
    }
}
