/*
 * Drives the customer editor into the text search screen and checks the matching-line count. A new
 * customer's note is typed, its search icon starts the next activity, and that intent is replayed
 * in SearchTextAct. The search screen's text view must show the note unchanged before a pattern is
 * typed into its field.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.support.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTextActTest {

    /** The note's search icon opens the note text, and a pattern counts the lines that hold it. */
    @Test
    public void searchInTheCustomersNoteCountsMatchingLines() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // The id -1 opens the editor for a new customer, so the note starts empty and only the
        // typed text reaches the search screen.
        CreateUserActivity editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("user_db_id", -1)).setup().get();
        ((EditText) editor.findViewById(R.id.note)).setText("oil\nbrakes front\nwipers\nBrakes rear");
        editor.findViewById(R.id.ico_search_text).performClick();

        SearchTextAct search = Robolectric.buildActivity(SearchTextAct.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Runs whatever the search screen posted to the main thread before its text view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oil\nbrakes front\nwipers\nBrakes rear",
                ((TextView) search.findViewById(R.id.main_text_tv)).getText().toString());

        ((EditText) search.findViewById(R.id.pattern_etv)).setText("brakes");
        // Of the four lines, "brakes front" and "Brakes rear" hold the pattern, so matching
        // ignores case; "oil" and "wipers" don't count.
        assertEquals("2", ((TextView) search.findViewById(R.id.match_cnt_tv)).getText().toString());
    }
}
