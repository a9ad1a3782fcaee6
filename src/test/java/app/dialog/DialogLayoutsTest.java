/*
 * Robolectric tests for the dialog helpers of app.dialog. One test pins the raw layout ids and
 * their aliases in LayoutIds. The others open a dialog or popup, click one of its buttons and
 * check what the helper does: start an activity, send callback messages or close the window.
 * Callback messages are gathered into a list, and the main looper is idled before the list is
 * checked.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import gmin.app.reservations.ts.free.R;

/**
 * The dialogs of this package inflate layouts by the raw ids in LayoutIds; these open each one
 * and use its views.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogLayoutsTest {

    @Test
    public void layoutIdsKeepTheirValues() {
        // The dialogs inflate by these raw values, so these asserts fail if a resource change
        // gives a layout a new id.
        assertEquals(0x7f0c00fb, R.layout.usage_hint_dlg);
        assertEquals(0x7f0c0061, R.layout.dlg_cufile_create);
        assertEquals(0x7f0c00c2, R.layout.link_dialog);
        assertEquals(0x7f0c007e, R.layout.tmessage);
        // Each LayoutIds constant must equal the generated id of its layout.
        assertEquals(R.layout.usage_hint_dlg, LayoutIds.messageDialogLayout);
        assertEquals(R.layout.dlg_cufile_create, LayoutIds.popupLayout);
        assertEquals(R.layout.link_dialog, LayoutIds.linkDialogLayout);
        assertEquals(R.layout.tmessage, LayoutIds.layoutAlt);
    }

    @Test
    public void linkDialogOpensTheLinkAndClosesTheScreen() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        LinkDialog.show(act, "t", "Get the library", "https://example.org/lib");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second argument of LinkDialog.show must end up as the body text.
        assertEquals("Get the library", ((TextView) dialog.findViewById(ViewIds.bodyText)).getText().toString());
        // Clicking confirm must both open the link and finish the host activity.
        dialog.findViewById(ViewIds.confirmButton).performClick();

        // The started intent must be a plain VIEW of the URL given to show.
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/lib", started.getDataString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void choicePopupReportsTheChosenButton() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> got = new ArrayList<>();

        // The popup is anchored on the activity's content view, and its callback records each
        // message's arg1.
        new ChoicePopup().show(act, android.R.id.content, msg -> got.add(msg.arg1));
        // The popup is taken from the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.raw_photo_btn).performClick();
        // The callback is not checked until the main looper has run its pending messages.
        shadowOf(Looper.getMainLooper()).idle();

        // arg1 carries the id of the clicked button, here raw_photo_btn.
        assertEquals(List.of(R.id.raw_photo_btn), got);
        // Choosing a button must also close the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void messageDialogShowsTitleAndMessageAndReportsOk() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> got = new ArrayList<>();

        UiUtils.showMessageDialog(act, "Title", "Body", msg -> got.add(msg.arg1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) dialog.findViewById(ViewIds.titleText)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(ViewIds.subtitleText)).getText().toString());
        // The message dialog hides its extra view.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.extraView).getVisibility());
        dialog.findViewById(ViewIds.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One OK click gives two messages, with arg1 1 first and then 0, and the order is checked.
        assertEquals(List.of(1, 0), got);
    }
}
