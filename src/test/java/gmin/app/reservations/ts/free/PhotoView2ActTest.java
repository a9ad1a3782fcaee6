/*
 * Opens the photo viewer on a small file with the same action, flags and path extra the file menu
 * uses. It checks that the title shows the file's name.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoView2ActTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Opened on an image file as the file menu does, it shows the file's name. */
    @Test
    public void showsTheImageFileItWasOpenedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File jpg = tmp.newFile("front.jpg");
        // Four fixed bytes are written so the file is not empty when the viewer opens it.
        Files.write(jpg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The path travels in the "ifp" extra. The flags and the VIEW action match how the file
        // menu starts the viewer.
        Intent open = new Intent(app, PhotoView2Act.class).putExtra("ifp", jpg.getPath())
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PhotoView2Act view = Robolectric.buildActivity(PhotoView2Act.class, open).setup().get();
        assertEquals("front.jpg", ((TextView) view.findViewById(R.id.title_tv)).getText().toString());
    }
}
