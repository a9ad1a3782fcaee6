/*
 * Drives the popups of a sync session: an accept dialog and a progress dialog. The progress dialog
 * shows either a busy circle or a horizontal bar, chosen by a numeric state (1 accept, 2
 * preparing, 3 transmitting). Public methods that touch views post their work to the given
 * Handler, so they can be called from other threads; applyState is the exception and must itself
 * run on that handler's thread. One PopupHelper creates and labels every popup. Clicks report back
 * to the SyncThread listener: accepting calls setSendMode and setState, and each cancel button
 * calls cancel.
 */
package app.sync.transfer;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import app.dialog.PopupHelper;

import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;

public class SyncProgressDialog {


	/**
	 * Only stores the collaborators. No popup exists until showAcceptDialog or applyState runs.
	 */
	public SyncProgressDialog( Activity _parent_activity, Handler _handler, View _anchor, gmin.app.reservations.ts.free.sync.SyncThread _listener   ) { 
		activity = _parent_activity; 
		handler = _handler;
		listener = _listener;
		anchorView = _anchor;
		dialogBuilder = new PopupHelper();
	}
	
	// PRIZNACI
 	/**
	 * 1 = "priemi..?" 
	 * 2 = CHAKANE
	 * 3 - IZPRASHTANE
	 */
	int state;
	gmin.app.reservations.ts.free.sync.SyncThread listener;
	Handler handler;
	Activity activity;
	PopupHelper dialogBuilder;
	// 1 = dlg accept 
	PopupWindow acceptPopup;
	View acceptView;
	// 2 = dlg progress cirq
	PopupWindow progressPopup;
	View progressView;
	// anchor za wseki e ednakuv
	View anchorView;
	// info
	String deviceModel = Build.MODEL + "  ";
	
	
	/**
	 * The listener is cancelled at once, before the popups close on the handler thread.
	 */
	public void dismissDialogs () {
		if (listener!=null)
			listener.cancel();
		// Either popup may never have been built, so each is null-checked before isShowing.
		handler.post( new Runnable() { @Override
			public void run() {
				if (acceptPopup!=null) {
					if (acceptPopup.isShowing())
						acceptPopup.dismiss();		
				}
				if (progressPopup!=null && progressPopup.isShowing())
					progressPopup.dismiss();
			}});
		
	}
	
	/**
	 * pro goes straight to the horizontal bar, whose row state 2 hides. The value is dropped while
	 * no progress popup is showing.
	 */
	public void updateProgress (final int pro) {
		handler.post( new Runnable() { @Override
			public void run() {
				
				if (progressPopup!=null && progressPopup.isShowing()) {
					
					ProgressBar progBarHor = (ProgressBar) progressView.findViewById( R.id.progressHoriz );
					if (progBarHor!=null) {
						progBarHor.setProgress( pro );
						progBarHor.invalidate();
					}
				
				}
				
			}});

	}
	
	
	public void setStatusText ( final String status ) {
		handler.post( new Runnable() { @Override
			public void run() {
				// Both branches make the same setMessage call on the helper. If neither popup is
				// showing, the status is dropped.
				if (acceptPopup!=null && acceptPopup.isShowing())
					dialogBuilder.setMessage ( status );				
				if (progressPopup!=null && progressPopup.isShowing()) {
					dialogBuilder.setMessage ( status );
				}
			}});
	}
	

	/**
	 * state is set at once on the calling thread, so getState reports it before the popup exists.
	 */
	public void showAcceptDialog (int stat) {
		state = stat;

		handler.post( new Runnable() { public void run() {
			if (activity==null) 
				return;
			dialogBuilder.createPopup(activity, R.layout.accept_dlg);
			acceptView = dialogBuilder.getContentView();
			acceptPopup = dialogBuilder.getPopupWindow();
			dialogBuilder.setMessage(activity.getString(R.string.text_acceptDataExport));
			// For state 1, applyState creates the accept popup again and overwrites acceptView and
			// acceptPopup. The buttons wired below therefore belong to that newer view.
			applyState(state, true);
			
			// Only state 1 gets an OK handler.
			if (state==1) {
				ImageButton okBtn = (ImageButton) acceptView.findViewById(R.id.ok_btn);
				if (okBtn!=null)
					okBtn.setOnClickListener( new View.OnClickListener() { 
						@Override public void onClick(View v) { 
							// Accepting passes 2 to both setSendMode and setState; this dialog
							// itself is not changed here.
							listener.setSendMode( (byte) 2 );
							listener.setState( (byte) 2 );
						}} );
			}
			
			ImageButton cancelBtn = (ImageButton) acceptView.findViewById(R.id.cancel_btn);
			if (cancelBtn!=null)
				cancelBtn.setOnClickListener( new View.OnClickListener() { 
					@Override public void onClick(View v) { 
						dismissDialogs ();
					}} );
			
		dialogBuilder.applyDimming (activity, anchorView, ThemeUtils.getThemeIndex(activity)); 
		}

		});

	}	
	
	/**
	 * Defers applyState to the handler thread for callers on other threads.
	 */
	public void setStateLater (final int estado, final boolean newInstance) { 
		handler.post( new Runnable() { @Override public void run() { applyState(estado, newInstance); }});
	}
	
	public int getState () { 
		return state;
	}
	
	/**
	 * Creates and changes views directly, so it must run on the handler's thread. With newInstance
	 * false, states 2 and 3 only switch rows inside the existing progress popup, so progressView
	 * must already exist.
	 */
	public void applyState (int estado, boolean newInstance) {
		state = estado;		
		// A value other than 1, 2 or 3 is only stored. State 1 builds a fresh accept popup each
		// time without dismissing an earlier one.
		if (state==1) {
			dialogBuilder.createPopup(activity, R.layout.accept_dlg);
			acceptView = dialogBuilder.getContentView();
			acceptPopup = dialogBuilder.getPopupWindow();
			dialogBuilder.setMessage(activity.getString(R.string.text_acceptDataExport));
		} else 
		if (state==2) {
			
			if (newInstance) {

				if (acceptPopup!=null)
					acceptPopup.dismiss();
				
				// The popup is built only when none exists yet, so the message keeps reaching the
				// shown one.
				if (progressView==null) {
					dialogBuilder.createPopup(activity, R.layout.sync_progress_dlg);
					progressView = dialogBuilder.getContentView();
					progressPopup = dialogBuilder.getPopupWindow();
					dialogBuilder.applyDimming (activity, anchorView, ThemeUtils.getThemeIndex(activity));
				}
				dialogBuilder.setMessage(activity.getString(R.string.text_acceptDataExport));
				// Each call with newInstance true replaces the cancel listener.
				ImageButton cancelBtn = (ImageButton) progressView.findViewById(R.id.cancel_btn);
				cancelBtn.setOnClickListener( new View.OnClickListener() { 	
					@Override public void onClick(View v) { 
						dismissDialogs ();
					}} );
			}

			// State 2 shows the busy circle and hides the bar. A missing row ends the method early
			// and leaves the message and the OK button untouched.
			LinearLayout lay = (LinearLayout) progressView.findViewById( R.id.progressCircleLL );
			if (lay==null)
				return;
			lay.setVisibility( View.VISIBLE );
			lay = (LinearLayout) progressView.findViewById( R.id.progressHorizLL );
			if (lay==null)
				return;
			lay.setVisibility( View.GONE );
			
			// Overwrites the message set above with the preparation text.
			if (dialogBuilder.getContentView()!=null)
				dialogBuilder.setMessage(activity.getString(R.string.text_dataPreparation));

			// Unlike state 3, this button is not null-checked, so the progress layout must contain
			// ok_btn.
			ImageButton okBtn = (ImageButton) progressView.findViewById( R.id.ok_btn );
			okBtn.setVisibility( View.GONE );
			
		} else
		if (state==3) { // middle of exporting ... 
			
			// Same rebuild as state 2, but without the first message; the transmission text is set
			// at the end instead.
			if (newInstance) {

				if (acceptPopup!=null)
					acceptPopup.dismiss();
				
				// As in state 2, the popup is built only when none exists yet.
				if (progressView==null) {
					dialogBuilder.createPopup(activity, R.layout.sync_progress_dlg);
					progressView = dialogBuilder.getContentView();
					progressPopup = dialogBuilder.getPopupWindow();
					dialogBuilder.applyDimming (activity, anchorView, ThemeUtils.getThemeIndex(activity));
				}
				ImageButton cancelBtn = (ImageButton) progressView.findViewById(R.id.cancel_btn);
				cancelBtn.setOnClickListener( new View.OnClickListener() { 	
					@Override public void onClick(View v) { 
						dismissDialogs ();
					}} );
			}
			LinearLayout lay = (LinearLayout) progressView.findViewById( R.id.progressCircleLL );
			if (lay==null)
				return;
			lay.setVisibility( View.GONE );
			lay = (LinearLayout) progressView.findViewById( R.id.progressHorizLL );
			if (lay==null)
				return;
			lay.setVisibility( View.VISIBLE );

			// If the OK button is missing, the method returns before the message update and the
			// old text stays.
			ImageButton okBtn = (ImageButton) progressView.findViewById( R.id.ok_btn );
			if (okBtn==null)
				return;
			okBtn.setVisibility( View.GONE );
			// Ends with the transmission text, matching the bar that is now visible.
			if (dialogBuilder.getContentView()!=null)
				dialogBuilder.setMessage(activity.getString(R.string.text_dataTransmission));
		}
	}
	
}
