/*
 * Shows the customer list, filtered as the user types, and sends actions on a customer either back
 * to a caller or on to other screens. refreshList rebuilds one row per customer from the
 * pipe-separated rows that UserDao returns, and highlightMatches colours the matched text in each
 * row. A row click stores the row's label in selectedItem and opens the popup from
 * showCustomerItemMenuPopup, whose buttons all hand off to handleMenuAction. db, selectedItem and
 * the filter input are shared across these methods, so db must exist before any refresh, and the
 * popup and menu code assume a row was clicked first.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.dialog.Codes;
import app.dialog.PopupHelper;
import app.dialog.UiUtils;

import app.schedule.views.DateView;

import app.support.ConfigStore;
import app.support.CuFileStore;
import app.support.DatabaseHelper;
import app.support.FooterMenu;
import app.support.GroupRepository;
import app.support.PermissionUtils;
import app.support.PhoneActions;
import app.support.ThemeUtils;
import app.support.UserDao;
import app.support.UserDatabase;
import app.support.WhatsAppDialogHelper;

import gmin.app.reservations.ts.free.cufiles.ActCuFiles;
import gmin.app.reservations.ts.free.srch2.SearchRsv_v2;
import gmin.app.reservations.ts.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class CustomersActivity extends ComponentActivity
{
	/*///////////////////////////////////////////////////////////////////////////////////////////////
	// activity components
	---------------------------------------------------------------------------------------------*/
	private DatabaseHelper db = null;
	private Handler handler = null;
	/**
	 * Holds the row views; refreshList empties and refills it on each call.
	 */
	LinearLayout rowsLayout = null;
	AutoCompleteTextView filterInput = null;		
	/**
	 * Raw rows from the last refresh, each "id|name|surname|fourth field|group id"; the whole
	 * array is replaced on every refresh.
	 */
	String[] customerRows = null;
	/**
	 * Self reference used as the context inside anonymous listeners, where "this" would mean the
	 * listener.
	 */
	ComponentActivity activity = this;
	private FooterMenu contactSync;
    
	//pick mode: a row click returns the customer id to the caller
	private boolean pickMode = false;		// start activity in this mode			
			
	
	/*///////////////////////////////////////////////////////////////////////////////////////////////
	// helper widgets
	---------------------------------------------------------------------------------------------*/
	private void refreshList (String filt) {
		// Rows fill the parent width; the colour box gets a fixed size from dimension resources
		// and side margins, and is centred vertically.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, 0, 0);
		
		LinearLayout.LayoutParams p_cb = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.grpColorBox_w), 
				getResources().getDimensionPixelSize(R.dimen.grpColorBox_h)
		);
		p_cb.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 0, 
				getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0);
		p_cb.gravity = Gravity.CENTER_VERTICAL;
			
		// Maps a group id to the background resource used for that group's colour box.
		HashMap<Long, Integer> groups = GroupRepository.getSelectorMap(activity, db);
		int color = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
		customerRows = UserDao.listUsers(getApplicationContext(), db);	//rows: id|name|surname|...
		rowsLayout.removeAllViews();
		// Width left for a row: the screen width minus the dialog margin on both sides, used below
		// as the row's minimum width.
		int start_pos = UiUtils.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin)*2 ;
		
		if (customerRows != null) {			
			// With no filter every row matches ".*"; otherwise the lowercased filter is quoted so
			// characters such as "." or "+" match literally, e.g. "a.b" becomes .*\Qa.b\E.* and no
			// longer matches "axb".
			String pat = ".*";
			if (filt != "") {
				pat  = ".*" + Pattern.quote(filt.toLowerCase()) + ".*";
			}
			

			for (String s : customerRows) {
				
				String[] a = s.split("[|]");
				// Rows with fewer than four fields are skipped; an id that fails to parse stays
				// -1, which the next check rejects, so that row is dropped too.
				if (a.length >= 4) {
					final long itemId;
					long val = -1;
					try {
						val = Long.parseLong(a[0]);
					}
					catch (Exception ex) {
					}
					itemId = val;
					if (itemId >= 0) {
						// The match is case-insensitive and covers only fields 1 to 3; the id
						// field is never searched.
						if (a[1].toLowerCase().matches(pat) ||
								a[2].toLowerCase().matches(pat) ||
								a[3].toLowerCase().matches(pat)
								) {
						
							/*//////////////////////////////////////////////////////////////////////////////////////
							// color box
							--------------------------------------------------------------------------------------*/
							View colorBox = new View (activity);
							colorBox.setClickable(false);
							// The fifth field is the group id; if it is missing, unparsable or
							// absent from the group map (null unboxing), the exception is
							// swallowed and the box keeps no background.
							try {	long group_id = Long.parseLong(a[4].trim());
									colorBox.setBackgroundResource(groups.get(group_id));
							}
							catch (Exception e) {}
						

							/*//////////////////////////////////////////////////////////////////////////////////////
							// row itself
							--------------------------------------------------------------------------------------*/
							final LinearLayout row = new LinearLayout (activity);
							
							row.setOrientation(LinearLayout.HORIZONTAL);
							row.setBackgroundResource(ThemeUtils.getThemeResourceId(activity,
									R.attr.todoRowBackground));						
							row.setOnClickListener (new OnClickListener() {
									@Override public void onClick(View arg0) {
									//eventually pick-mode
									if (!pickMode) {
										// Finds the row's DateView label, records it as
										// selectedItem for the popup and menu actions, and opens
										// the popup anchored on it.
										for (int i=0; i<row.getChildCount(); i++) {
										View v = row.getChildAt(i);
											if (v instanceof DateView) {
										
												//call menu popup
												selectedItem = (DateView)row.getChildAt(i);
												showCustomerItemMenuPopup (selectedItem);
												return;
											}
										}
									}
									else {
										// Pick mode: returns the customer id as the long extra
										// "pid" with RESULT_OK and closes the list.
										Intent res = new Intent();
										res.putExtra ("pid", itemId);
										setResult(Activity.RESULT_OK, res);
										finish();
									}
								}
							});
							row.setPadding(
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
								);
							row.addView (colorBox, p_cb);
							
					
						
							/*//////////////////////////////////////////////////////////////////////////////////////
							// text part
							--------------------------------------------------------------------------------------*/
							String endPart = a[1] + " " + a[2];
							// The fourth field is added after "  /  " only when it is not blank,
							// so fields "Ann", "Lee", "" give just "Ann Lee".
							if (a.length > 3) {
								String eml = a[3].trim();
								if (!eml.isEmpty()) {
									endPart = endPart + "  /  "  + a[3];
								}
							}
							
							// The label carries the customer id; the popup and menu handlers later
							// read it back as selectedItem.timeMillis.
							DateView dv = new DateView (getApplicationContext(), itemId);
							ThemeUtils.setTextViewStyle(activity, dv, R.style.dataForm_labelStyle);
							dv.setTextColor (color);
							dv.setSingleLine(true);
							dv.setGravity(Gravity.CENTER_VERTICAL);
							dv.setText(endPart);
	
							// Highlighting has to follow setText because it reads the label's
							// current text and replaces it with a span.
							highlightMatches(dv);
							// Tags the label with the raw id field, e.g. "cu_42".
							dv.setContentDescription("cu_" + a[0]);
							dv.setPadding(
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
									activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
								);
	
							// The minimum width is applied only when the computed width is over
							// 100 px.
							if(start_pos > 100) row.setMinimumWidth(start_pos);
							row.addView (dv);
							rowsLayout.addView (row, p);
						}
					}
				}
			}
		}
		
		rowsLayout.invalidate();
	}
		
	/**
	 * Label of the last clicked row; it is null until the first click, and the popup and
	 * handleMenuAction use it without a null check.
	 */
	private DateView selectedItem = null;
	
	
	
	/**
	 * Colours every case-insensitive match of the filter text in tv; it reads the filter field
	 * directly rather than the refreshList argument, so the untrimmed text is searched.
	 */
	private void highlightMatches (TextView tv) {
		Spannable span = new SpannableString(tv.getText());
		String f = ((AutoCompleteTextView)findViewById(R.id.cu_filter_input)).getText().toString();
		if (f == null  || f.isEmpty()) {	//no filter input -> return
			return;
		}
		
		//get color
		int txt_col = ThemeUtils.getThemeColor(activity, R.attr.textGreenColor);
		
		// Filters with fewer than two non-space characters leave the text unmarked.
		if (f.trim().length() < 2)	return;	//filter text too short
		
		ArrayList<Integer> pos = new ArrayList();
		pos.clear();
		ForegroundColorSpan fcs = null;
		
		int i = 0, cnt = 0;
		// Each scan restarts one character after the last hit, so overlapping matches are all
		// marked: in "aaa" the filter "aa" marks 0–2 and 1–3, then indexOf from 2 returns -1 and i
		// jumps to the length to stop.
		while (i < tv.getText().length()) {
			int start = tv.getText().toString().toLowerCase().indexOf (f.toLowerCase(), i);
			if (start < 0)	i = tv.getText().length();
			else {
				//mark text at pos...
				pos.add(cnt, new Integer(start));
				fcs = new ForegroundColorSpan (txt_col);
				// The span length uses the untrimmed filter, so trailing spaces lengthen each
				// marked range.
				span.setSpan(fcs, start, start + f.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				//move it to next
				i = start + 1;
				cnt++;
			}
		}
		
		//show text with marked matches
		tv.setText(span);
	}
	
	public void showVehicleItemMenuPopup (View anchor) {}
	/**
	 * Builds the action popup from cu_list_item_dialog, titled with the row text; each wired
	 * button dismisses the popup and passes itself to handleMenuAction. Unwanted actions are
	 * hidden by setting their row GONE rather than removed.
	 */
	public void showCustomerItemMenuPopup (View anchor) {
		final TextView tv = (TextView)anchor;
		PopupHelper popup = new PopupHelper();

		popup.createPopup(activity, R.layout.cu_list_item_dialog);
		final View popupView = popup.getContentView();
		final PopupWindow popupWindow = popup.getPopupWindow();
		popup.setMessage(tv.getText().toString());
		
		//implement popup's menu logic
		//disable timeline menu
		popupView.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
		
		//edit button
		popupView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        popupWindow.dismiss();
                        handleMenuAction(v);                                
                }
		});
		//searchBtn
		popupView
			.findViewById(R.id.search_btn)
				.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                        popupWindow.dismiss();
	                        handleMenuAction(v);
	                        
	                }
		});
		popupView.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);
		
		//timeline
		popupView
			.findViewById(R.id.timeline_btn)
				.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                        popupWindow.dismiss();
	                        handleMenuAction(v);
	                        
	                }
		});
		
		//cu files
		if (CuFileStore.existsForParent (Codes.CODE_101, selectedItem.timeMillis, activity, db)) {
			popupView
				.findViewById(R.id.cu_files_btn)
					.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                        popupWindow.dismiss();
		                        handleMenuAction(v);
		                        
		                }
			});
		}
		else {
			popupView.findViewById(R.id.cu_files_ll).setVisibility(View.GONE);
		}
		
		//call and sms only with gsm enabled
		String str = ConfigStore.getConfigValue(activity, getString(R.string.app_cfg_param_useGsm));
		// The GSM setting must be exactly "Y" after trimming; call and SMS rows are hidden first
		// if it is off or the device cannot make calls or send SMS.
		boolean isEnabled = str.trim().equals("Y");
		if (!isEnabled || (!PhoneActions.isVoiceCapable(activity))) {
			popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
		}
		if (!isEnabled ||(!PhoneActions.isSmsCapable(activity))) {
			popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
		}

		//analyze one contact info
		int types = UserDatabase.getContactTypes(selectedItem.timeMillis, activity, db);
		int phoneData = 1, emailData = 2;
		
		//email for email only
		if ((types & emailData) != 0) {
			((android.widget.Button)popupView.findViewById(R.id.email_btn)).setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                        popupWindow.dismiss();
	                        handleMenuAction(v); 
	                } 
				});
		}
		else {
			popupView.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
		}

		//sms and call for telephone only
		str = ConfigStore.getConfigValue(activity, getString(R.string.app_cfg_param_useGsm));
		// This second check hides call and SMS whenever there is no phone data; a row hidden by
		// the device check above stays hidden even if its listener is set here.
		if (str.trim().equals("Y") && (types & phoneData) != 0) {//append sms and call actions
			((android.widget.Button)popupView.findViewById(R.id.sms_btn)).setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                        popupWindow.dismiss();
	                        handleMenuAction(v); 
	                }
			});
			((android.widget.Button)popupView.findViewById(R.id.call_btn)).setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                        popupWindow.dismiss();
	                        handleMenuAction(v); 
	                }
			});
	
		}//sms, call
		else {
				popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
				popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
		}
		
		// WhatsApp: show only if app is installed AND user has a phone number
			if (WhatsAppDialogHelper.isWhatsAppInstalled(activity) && (types & phoneData) != 0) {
				popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
				popupView
					.findViewById(R.id.whatsapp_btn)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								popupWindow.dismiss();
								handleMenuAction(v);
							}
				});
			} else {
				popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
			}
		
		//apply background and show popup window
		popup.applyDimming(activity, tv, ThemeUtils.getThemeIndex(activity));
	}	

	/**
	 * Dispatches on the clicked view's id, reading selectedItem.timeMillis as the customer id; it
	 * returns true in every case, including early exits.
	 */
	public boolean handleMenuAction (View btn) {

		switch (btn.getId()) {		
			case R.id.timeline_btn:
				Intent newIntent = new Intent (activity, ActTimeLine.class);
				newIntent.putExtra ("pi", new Long (selectedItem.timeMillis));
				startActivityForResult (newIntent, 19492);

				break;	//end timeline
			
			case R.id.email_btn:
			case R.id.sms_btn:
			case R.id.call_btn:
				ContentValues values = UserDatabase.getUserValues (selectedItem.timeMillis, activity, db);
				if (values != null) {
					// The phone number is read before branching, so the email path reads it too.
					String tel = values.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();

					// Get message template from config and replace simple username patterns
					String templatePart = ConfigStore.getConfigValue(activity,
							activity.getString(R.string.appCfg_msgSimpleTemplate));
					// Fills the configured template: the first-name pattern gets display-name
					// variant 0, the name pattern variant 1, and the signature pattern the
					// configured SMS signature; other text is kept as is.
					String message = templatePart
							.replace(activity.getString(R.string.smsPattern_fname), 
									UserDatabase.getUserDisplayName(activity, db, selectedItem.timeMillis, 0))
							.replace(activity.getString(R.string.smsPattern_name), 
									UserDatabase.getUserDisplayName(activity, db, selectedItem.timeMillis, 1))
							.replace(activity.getString(R.string.smsPattern_signature),
									ConfigStore.getConfigValue(activity,
											activity.getString(R.string.app_cfg_param_sms_sign)));

					if (btn.getId() == R.id.email_btn) {
						//email
						String email = values.getAsString(activity.getString (R.string.tc_user_email)).trim();

						// Addresses shorter than four characters leave the switch through break,
						// so nothing is launched; phone numbers below follow the same rule.
						if (email.length() < 4)	break;
						
						Intent emailActi = new Intent(Intent.ACTION_SEND);
						emailActi.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						emailActi.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
						emailActi.putExtra(Intent.EXTRA_TEXT, message);
						// The rfc822 type makes the chooser offer apps that handle that mail type.
						emailActi.setType("message/rfc822");
						startActivity(Intent.createChooser(emailActi,getResources().getString(R.string.text_email)));
						
					}//email
					else if (btn.getId() == R.id.sms_btn) {
						//sms 
						if (tel.length() < 4)	break;
						
						PhoneActions.sendSms(this, tel, message);
							
					}//sms
					else {
						//call
						if (tel.length() < 4)	break;
						PhoneActions.dialPhoneNumber(this, tel);
					}//call
				}
			break;
	
			case R.id.cu_files_btn:
			case R.id.cu_files_ll:
				// The files screen gets the customer id as "pid" and the parent type CODE_101 as
				// "pt".
				newIntent = new Intent (activity, ActCuFiles.class);
				newIntent.putExtra("pid", selectedItem.timeMillis);
				newIntent.putExtra("pt", Codes.CODE_101);
				startActivity (newIntent);
			break;

			case R.id.whatsapp_btn:
			case R.id.whatsapp_ll:
				ContentValues userValues = UserDatabase.getUserValues (selectedItem.timeMillis, activity, db);
				if (userValues != null) {
					String tel = userValues.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();
					String surname = userValues.getAsString(getString (R.string.tc_user_surname))+"";
					// The name stays empty when the surname is empty; otherwise it is "surname
					// name".
					String guestName = surname.isEmpty() ? surname : 
						surname + " " + userValues.getAsString(getString (R.string.tc_user_name));
					WhatsAppDialogHelper.showWhatsAppDialog(activity, tel, guestName);
				}
			break;
			
			case R.id.edit_btn:
				Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
				intent.putExtra("user_db_id", selectedItem.timeMillis);
				// When this screen returns, onActivityResult rebuilds the list.
				startActivityForResult (intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
			break;
				
			case R.id.search_btn:
				intent = new Intent(getApplicationContext(), SearchRsv_v2.class);
				intent.putExtra("cid", selectedItem.timeMillis);
				startActivity(intent);
			break;
		}
		
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UserDatabase.doNothing(activity, db);
		// Rebuilds with an empty filter, so every row is shown even if the filter field still
		// holds text.
		refreshList ("");
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {					
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
		// Rebuilds with the trimmed current filter so the visible list survives the change.
		if (filterInput != null &&  filterInput.getEditableText().toString() != null)
			refreshList(filterInput.getEditableText().toString().trim() );
		else refreshList("");
	}
	

	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		getIntent();

		// requestWindowFeature has to run before setContentView.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		
		/*///////////////////////////////////////////////////////////////////////////////////////////////
		// populate the view 
		---------------------------------------------------------------------------------------------*/
		setContentView (R.layout.customers_list);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
				
		//pick mode
		if (getIntent() != null) {
			// pickMode changes only when the "ppm" extra is present; otherwise it keeps its false
			// default.
			if (getIntent().hasExtra("ppm")) {				
				this.pickMode = getIntent().getBooleanExtra("ppm", false);
				
				//hide phone contacts import button
				findViewById(R.id.import_btn ).setVisibility(View.GONE);
			}
		}
		
		
		/*///////////////////////////////////////////////////////////////////////////////////////////////
		// members
		---------------------------------------------------------------------------------------------*/
		db = new DatabaseHelper (getApplicationContext());
		setTitle (getApplicationContext().getResources().getString(R.string.app_name));
		handler = new Handler();
		
				
		//customers rows
		rowsLayout = (LinearLayout)findViewById(R.id.customerRows_layout);
		
		//filter input 
		filterInput = (AutoCompleteTextView)findViewById(R.id.cu_filter_input);
		filterInput.setHint (getApplicationContext().getResources().getString (R.string.text_name_tel_prompt));
		filterInput.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change in the filter text rebuilds the whole list with the untrimmed text.
				refreshList( ""+s);	return;
			}
		});
		
		//add button 
		ImageButton addBtn = (ImageButton)findViewById(R.id.add_new_btn);		
		addBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick (View v) {
				Intent userIntent = new Intent(getApplicationContext(), CreateUserActivity.class);
				// Passes -1 where the edit action passes an existing customer id.
				userIntent.putExtra("user_db_id", -1);
				startActivityForResult (userIntent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
			}
		});
				
		//import button
		if (!pickMode) {
			View btn = (View)findViewById(R.id.import_btn);		
			btn.setOnClickListener(new OnClickListener() {
				@Override public void onClick (View v) {
					Intent phoneContactsIntent = new Intent(getApplicationContext(), PhoneContactsListAct.class);
					startActivity (phoneContactsIntent);					
				}			
			});
		}
		
		contactSync = new FooterMenu ();
		contactSync.setUpMenu(activity);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy ();
		// Closes the helper opened in onCreate.
		db.close();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When checkGrantResults returns 0, replays a click on the last selected label so the
		// interrupted action can go on.
		if (PermissionUtils.checkGrantResults(this, new Handler(), requestCode, permissions, grantResults)==0) {
			if (selectedItem != null) {
				selectedItem.performClick();
			}
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		UserDatabase.doNothing(activity, db);
		// onResume runs after onStart, so the unfiltered list built there is rebuilt here with the
		// current trimmed filter.
		if (filterInput != null &&  filterInput.getEditableText().toString() != null)
			refreshList(filterInput.getEditableText().toString().trim() );
		else refreshList("");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		UserDatabase.doNothing(activity, db);
		// Builds the full, unfiltered list each time the activity becomes visible.
		refreshList("");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
