/*
 * Shows a popup with one button per named Bluetooth device and reports the chosen button back
 * through a Handler callback. showDeviceList builds the popup against the connect button. Each
 * button's click runs onDeviceClicked, which closes the shared popup and sends a Message whose obj
 * is the clicked button.
 */
package app.sync.transfer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.sync.BTmainActivity;

import java.util.ArrayList;

public abstract class DeviceDialogs {

	/**
	 * devList must hold BluetoothDevice objects, because any other element makes the cast below
	 * throw. The callback receives the DeviceButton, not the device itself.
	 */
	public static void showDeviceList(final Activity activity, ArrayList devList, String title, final Handler.Callback callback) {
		
		// For any other activity type the method returns without building a popup.
		if (!(activity instanceof BTmainActivity))
			return;		
		
		View anchorView = activity.findViewById(R.id.connect_btn);
		PopupHelper dialogBuilder = new PopupHelper();
		dialogBuilder.createPopup(activity, R.layout.device_select_dialog );
		dialogBuilder.setMessage(title);
		View contentView = dialogBuilder.getContentView();
		final PopupWindow popupWindow = dialogBuilder.getPopupWindow();
		
		// insert selector buttons
		ViewGroup viewGroup = (LinearLayout) contentView.findViewById(R.id.dlg_scroll_ll);
		
		int btnMinHeight = activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minHeight );
		
		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutParameters.topMargin = activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin );
    	layoutParameters.bottomMargin = activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin );
    	layoutParameters.leftMargin = activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin );
    	layoutParameters.rightMargin = activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin );
    	layoutParameters.height = btnMinHeight;
    	layoutParameters.gravity = Gravity.CENTER;
		
		// The scroll area is cleared only when the list is non-empty. If every device is then
		// skipped, the area ends up with no buttons. An empty list leaves the layout's own
		// children in place.
		if (devList.size() > 0) {
			viewGroup.removeAllViews();
			int counter = 0;
			for (Object obj : devList) {
				
				// add buttons for each device
				BluetoothDevice item = (BluetoothDevice) obj;
				// Null entries and nameless devices are skipped before counter advances, so button
				// labels stay consecutive.
				if (item==null || item.getName()==null || item.getName().isEmpty())
					continue;
		    	gmin.app.reservations.ts.free.sync.DeviceButton button = new gmin.app.reservations.ts.free.sync.DeviceButton(activity, item);
		    	ThemeUtils.setTextViewStyle( activity, button, R.style.dataForm_labelStyle );
				button.setBackgroundResource ( R.drawable.td_row_selector );		    	
				button.setText("" + item.getName());
		    	button.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textWhiteColor ) );		    	
				button.setMinWidth ( activity.getResources().getDimensionPixelSize( R.dimen.dialog_itemBtn_minWidth ) );
				
				// For the list [named, unnamed, named], the two buttons get the labels btdev0 and
				// btdev1.
				button.setContentDescription("" + "btdev"+counter );
				button.setPadding(activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight ), activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ), activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight ), activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ));
				// Every button shares the one popupWindow and callback captured from this call.
				button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {DeviceDialogs.onDeviceClicked(v, popupWindow, callback );}});				
				viewGroup.addView(button, layoutParameters);
				counter++;
				
			}
		}
		
		// Runs whether or not any button was added.
		dialogBuilder.applyDimming (activity, anchorView, ThemeUtils.getThemeIndex(activity));
		
	}
	
	
	/**
	 * Always returns true, but the click listener above ignores the result.
	 */
	public static boolean onDeviceClicked(View view, PopupWindow popupWindow, Handler.Callback callback ) {
		
		popupWindow.dismiss();
		// The Handler binds to the calling thread's looper, so the callback runs later on that
		// thread instead of inside this click.
		Handler handler = new Handler(callback);
		Message msg = new Message();
		// A view that is not a DeviceButton produces a message with a null obj, which the callback
		// has to handle.
		if (view instanceof gmin.app.reservations.ts.free.sync.DeviceButton)
			msg.obj = (Object) ((gmin.app.reservations.ts.free.sync.DeviceButton) view);
		else
			msg.obj = null;
		handler.sendMessage(msg);
		return true;
	}
	
}
