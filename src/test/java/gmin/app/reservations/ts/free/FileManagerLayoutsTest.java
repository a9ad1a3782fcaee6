/*
 * Checks a file-browsing round trip. The file manager is opened on a temporary folder holding one
 * empty file, and the test finds that file's row. A long press on the row opens the file menu, and
 * its view button starts the photo viewer. The viewer is then built from that started Intent and
 * closed. Last, the manager's OK button returns the folder path. Both screens are built from the
 * Intents the app itself produces, so any change to an extra's key or a view id shows up here.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * File manager (fm_layout), its file menu (dlg_file_menu) and the photo viewer it opens
 * (act_photo_viewer), each driven through its own code.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerLayoutsTest {
    /**
     * Gives each run a fresh folder, so the manager lists only the file this test creates.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Looks only two levels down: direct children of rows that are ViewGroups, and then their
     * direct TextView children. A name nested deeper is never found, and the match must be an
     * exact, whole-text match.
     */
    private static View rowOf(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!(rows.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView && name.equals(((TextView) row.getChildAt(j)).getText().toString()))
                    return row;
        }
        return null;
    }

    @Test
    public void listsAFolderAndViewsAPhotoFromItsMenu() throws Exception {
        // the application theme the manifest names (rows are styled through the application context)
        RuntimeEnvironment.getApplication().setTheme(R.style.Local_CUSTOM_BLACK);
        // Creates an empty directory; the photo below is a zero-byte file, so only its name and
        // extension matter to the listing.
        File dir = tmp.newFolder("bcp");
        File photo = new File(dir, "car.jpg");
        assertTrue(photo.createNewFile());
        // The starting folder travels under the key read from the app_cfg_param_bcp_path resource.
        // The result asserted at the end comes back under the same key.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.app_cfg_param_bcp_path), dir.getPath());
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();

        // The full path is read from the content description of fm_path, not from its visible
        // text.
        assertEquals(dir.getPath(), fm.findViewById(R.id.fm_path).getContentDescription().toString());
        View row = rowOf((LinearLayout) fm.findViewById(R.id.data_rows), "car.jpg");
        assertNotNull(row);

        // A long press, not a click, is what opens the file menu dialog; getLatestDialog then
        // returns that dialog.
        row.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_btn).getVisibility());
        menu.findViewById(R.id.view_btn).performClick();
        // The view button does not open the viewer itself; it starts an activity, which the shadow
        // records and this line reads back.
        Intent view = shadowOf(fm).getNextStartedActivity();
        assertEquals(PhotoView2Act.class.getName(), view.getComponent().getClassName());

        // Building the viewer from the recorded Intent checks that the extras the menu put in are
        // enough for the viewer.
        PhotoView2Act viewer = Robolectric.buildActivity(PhotoView2Act.class, view).setup().get();
        assertEquals("car.jpg", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
        // Runs main-looper work due within the next 200 ms, so delayed setup has run before the
        // image view's type is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(viewer.findViewById(R.id.imageView1) instanceof ZoomImageView);
        viewer.findViewById(R.id.ok_btn).performClick();
        assertTrue(viewer.isFinishing());

        // The manager's OK button must finish with RESULT_OK and echo the listed folder, which
        // here is unchanged from the start.
        fm.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(dir.getPath(), shadowOf(fm).getResultIntent()
                .getStringExtra(fm.getString(R.string.app_cfg_param_bcp_path)));
    }
}
