/*
 * Lists vehicles from VehicleDao.listSummaries in a RecyclerView, narrowed by a
 * registration-number search and, when an "oid" extra is given, by owner id. Every refresh (on
 * resume, on each search edit and after a deletion) reloads all rows and installs a new
 * VehicleListAdapter, so a selection never survives a refresh. The top-right button asks for
 * confirmation, and okCallback then deletes the adapter's selected ids. The footer info bar is
 * dismissed with an animation on back press, on search focus and on every refresh.
 */
package gmin.app.reservations.ts.free.vehicles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.UiUtils;

import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.HistoryRow;
import app.support.ThemeUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;

import vehicles.VehicleItem;
import vehicles.VehicleListAdapter;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public class ActVehiclesList extends ComponentActivity {
	private ComponentActivity activity = this;
	
	private DatabaseHelper dbHelper;
	private Handler handler;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	/**
	 * Null or empty means no registration filter; the text watcher stores only input of two or
	 * more characters.
	 */
	private String searchText = null;
	private boolean dataLoaded = false;
	/**
	 * Read from the "md" extra and passed unchanged to each new adapter.
	 */
	private int displayMode = 0;
	/**
	 * -2 means no owner filter; any other value comes from the "oid" extra, restricts rows to that
	 * owner and is forwarded to ActVehicle when adding.
	 */
	private long ownerId = -2;
	
	Handler.Callback okCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only the OK button of the delete dialog triggers deletion; any other message leaves
			// the list untouched.
			if (msg.arg1 != R.id.ok_btn)
				return false;
			// Ids are deleted one at a time, and refreshList then replaces the adapter, which
			// discards the old selection.
			for (Long id : ((VehicleListAdapter) adapter).getSelectedIds())
				VehicleDao.deleteById(id, activity, dbHelper);
			refreshList();
			return false;
		}
	};
	
	final Handler.Callback consumeCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Insets and the sizes derived from the screen are recomputed because they depend on the
		// new orientation.
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
		adjustRowsWidth();
		adjustFooterHeight();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first dismisses a visible footer and stays on this screen; only a back press
			// with no footer shown finishes with RESULT_OK.
			if (findViewById(R.id.fotter_infobar).getVisibility() == View.VISIBLE) {
				hideFooterInfobar(activity);
				return false;
			} else {	
				setResult(RESULT_OK);
				finish();
			}
	    }
		super.onKeyDown(keyCode, event);
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_vehicles_list);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
		
		findViewById(R.id.fotter_infobar).setVisibility(View.GONE);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
		handler = new Handler();
		dataLoaded = false;
		
		if (getIntent() != null && getIntent().hasExtra("md"))
			displayMode = getIntent().getIntExtra("md", 0);
		if (getIntent() != null && getIntent().hasExtra("oid"))
			ownerId = getIntent().getLongExtra("oid", -2);
		// With a fixed owner the search box becomes a read-only label showing the owner's name,
		// and the filter icons are hidden.
		if (ownerId != -2) {
			findViewById(R.id.cu_filter_icoL).setVisibility(View.GONE);
			findViewById(R.id.cu_filter_icoR).setVisibility(View.GONE);
			findViewById(R.id.search_etv).setEnabled(false);
			((EditText) findViewById(R.id.search_etv)).setText(UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 2));
		}
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView = findViewById(R.id.rows_recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		
		((EditText) findViewById(R.id.search_etv)).addTextChangedListener(new TextWatcher() {
			@Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}

		    @Override
		    public void afterTextChanged(Editable s) {
		    		if (s.toString() == null)
		    			return;
		    		// One character counts as no filter: "A" shows every vehicle, while "AB" keeps
		    		// only registrations containing "AB", matched case-sensitively.
		    		if (s.toString().length() >= 2)
		    			searchText = s.toString();
		    		else
		    			searchText = "";
		    		refreshList();
		    }
		});

		findViewById(R.id.search_etv).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideFooterInfobar(activity);
			}});
		
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation dialog opens only when at least one row is selected.
				if (!((VehicleListAdapter) adapter).getSelectedIds().isEmpty())
					DeleteDialogHelper.showDeleteDialog(view, "?", "", okCallback, false);
			}
		});

		findViewById(R.id.main_add_round_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActVehiclesList.this, ActVehicle.class);
				intent.putExtra("oid", ownerId);
				// onActivityResult only calls super; the new vehicle appears because onResume
				// reloads the list when this screen returns.
				startActivityForResult(intent, 20010);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up vehicles added or changed in ActVehicle.
		refreshList();
		adjustRowsWidth();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
    protected void onStop() {
		super.onStop();
    }

	private void refreshList() {
		hideFooterInfobar(activity);
		
		if (ownerId == -2)
			resetOwnerFilter();
		
		int i = 0;
		ArrayList<VehicleItem> itemsList = new ArrayList<VehicleItem>();		
		ArrayList<HistoryRow> rows = VehicleDao.listSummaries(activity, dbHelper);
		for (HistoryRow r : rows) {
			boolean passFilters = true;
			// While a search is active, rows with no registration number are dropped.
			if (searchText != null && !searchText.isEmpty())
				if (r.getValues().getAsString(getString(R.string.tc_veh_registration_no)) == null
					|| !r.getValues().getAsString(getString(R.string.tc_veh_registration_no)).contains(searchText))
					passFilters = false;
			// The owner filter applies only when an owner id was passed in.
			if (ownerId != -2) 
				if (ownerId != r.getValues().getAsLong(getString(R.string.tc_veh_owner_id)))
					passFilters = false;
			
			if (passFilters) {
				String comment = r.getValues().getAsString(getString(R.string.tc_hist_closing_comment));
				if (comment != null && comment.length() > 50)
					comment = comment.substring(0, 47);
				// i grows with each kept row, so items stay in the order listSummaries returns
				// them.
				itemsList.add(i++, new VehicleItem(r.getId(),
					r.getValues().getAsLong(getString(R.string.tc_veh_owner_id)),
					r.getValues().getAsInteger(getString(R.string.tc_veh_type)),
					r.getValues().getAsString(getString(R.string.tc_veh_registration_no))));
			}
		}
		// A fresh adapter is built on every refresh instead of updating the old one.
		adapter = new VehicleListAdapter(this, dbHelper, itemsList, displayMode);
		recyclerView.setAdapter(adapter);
	}

	private void resetOwnerFilter() {
	}
  
	private void hideFooterInfobar(Activity a) {
		 // Only a visible footer is animated; the view turns GONE in onAnimationEnd, so it stays
		 // on screen until the hide animation finishes.
		 if (findViewById(R.id.fotter_infobar).getVisibility() == View.VISIBLE) {
			 Animation anim = AnimationUtils.loadAnimation(a.getApplicationContext(), R.anim.anim_hide_fotter_infobar);
			 anim.setAnimationListener(new Animation.AnimationListener() {
				 
					@Override
					public void onAnimationStart(Animation arg0) {}
				 
					@Override
					public void onAnimationRepeat(Animation arg0) {}
				 
					@Override
					public void onAnimationEnd(Animation arg0) {
						a.findViewById(R.id.fotter_infobar).setVisibility(View.GONE);
					}
			 });
				a.findViewById(R.id.fotter_infobar).startAnimation(anim);
		 }
	 }

	private void adjustRowsWidth() {
		int w = UiUtils.getScreenWidth(activity);
		 // Widths of 10 px or less are taken as not yet known and leave the list unchanged.
		 if (w <= 10)
			 return;
		 // Example: a 1080 px screen with a 16 px margin gives a minimum width of 1080 - 32 = 1048
		 // px.
		 findViewById(R.id.rows_recycler_view).setMinimumWidth(w - getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin)*2); 
	}
	
	private void adjustFooterHeight() {
		 int h = UiUtils.getScreenHeight(activity);
		 // The info bar panel takes 40% of the screen height, both as minimum and as layout
		 // height: a 2000 px screen gives 800 px. Heights of 20 px or less are skipped.
		 if (h > 20) 
			 findViewById(R.id.fotter_infobar_rl).setMinimumHeight((int) (h * 0.4f));
		 if (h > 20) 
			 findViewById(R.id.fotter_infobar_rl).getLayoutParams().height = (int) (h * 0.4f);
	}
}
