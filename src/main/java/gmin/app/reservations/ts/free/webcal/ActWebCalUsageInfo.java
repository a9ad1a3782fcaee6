/*
 * Shows how to use a web calendar, set up by two extras, "scg" and "sdr". With "scg" true it hides
 * the usage sections and offers a button that opens ActWebCal. Otherwise a non-empty "sdr"
 * replaces the YOUR_CALENDAR_ID placeholder in the link texts and the embed code, and tapping a
 * link opens its text as a URL. An empty or missing "sdr" shows two demo links instead, whose path
 * depends on the package name suffix. The OK button always finishes with RESULT_CANCELED.
 */
package gmin.app.reservations.ts.free.webcal;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;

public class ActWebCalUsageInfo extends ComponentActivity {
	ComponentActivity activity = this;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_webcal_usage);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
		
		// With neither extra present the layout is shown as inflated and setupContent is not
		// called, so none of its click listeners are attached.
		if (getIntent() == null 
			|| !getIntent().hasExtra("sdr") && !getIntent().hasExtra("scg"))
			return;
		// "sdr" may be null here when only "scg" was supplied; setupContent treats null like an
		// empty string.
		setupContent(getIntent().getStringExtra("sdr"));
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void setupContent(String sdr) {
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only closes the screen and reports RESULT_CANCELED in every case.
				activity.setResult(RESULT_CANCELED);
				activity.finish();
			}
		});
		
		findViewById(R.id.features_seeUrl_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor-site.example/webcal-info"));
				v.getContext().startActivity(viewIntent);
			}
		});
		
		// This branch returns early, so the placeholder substitution and the demo setup below
		// never run when "scg" is true.
		if (getIntent().getBooleanExtra("scg", false)) {
			findViewById(R.id.calendar_liks).setVisibility(View.GONE);
			findViewById(R.id.features_ll).setVisibility(View.GONE);
			findViewById(R.id.features_seeUrl_btn).setVisibility(View.GONE);
			findViewById(R.id.emailCheckNote_ll).setVisibility(View.GONE);
			findViewById(R.id.create_now_btn).setVisibility(View.VISIBLE);
			
			findViewById(R.id.create_now_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getApplicationContext(), ActWebCal.class);
					startActivity(i);
				}
			});
			
			return;
		}
		
		findViewById(R.id.create_now_btn).setVisibility(View.GONE);
		
		// A known calendar id hides the account how-to and email-check sections.
		if (getIntent().hasExtra("sdr") && getIntent().getStringExtra("sdr") != null && !getIntent().getStringExtra("sdr").isEmpty()) {
			findViewById(R.id.accountHowTo_ll).setVisibility(View.GONE);
			findViewById(R.id.emailCheckNote_ll).setVisibility(View.GONE);
		}
		
		// demo calendar suffix depends on the app flavour
		String demosUrlList = "";
		// Suffixes are matched in order, so a package ending ".ts.free" yields "hr"; a package
		// matching none leaves the suffix empty, which gives a demo path of just "demo/".
		if (activity.getPackageName().endsWith(".ds") 
			|| activity.getPackageName().endsWith(".ds.free")
			|| activity.getPackageName().endsWith(".pht") 
			|| activity.getPackageName().endsWith(".pht.free"))
				demosUrlList = "ds";
		else if (activity.getPackageName().endsWith(".hr") 
			|| activity.getPackageName().endsWith(".hr.free")
			|| activity.getPackageName().endsWith(".hr2") 
			|| activity.getPackageName().endsWith(".hr2.free")
			|| activity.getPackageName().endsWith(".hr2g")
			|| activity.getPackageName().endsWith(".hr2g.free")
			|| activity.getPackageName().endsWith(".ts") 
			|| activity.getPackageName().endsWith(".ts.free"))
				demosUrlList = "hr";
		else if (activity.getPackageName().endsWith(".dds")
			|| activity.getPackageName().endsWith(".dds.free")
			|| activity.getPackageName().endsWith(".dds2")
			|| activity.getPackageName().endsWith(".dds2.free"))
				demosUrlList = "dds";
		
		// Without a calendar id the personal links are hidden, and the two demo links are labelled
		// with the demo text followed by 1 and 2.
		if (sdr == null || sdr.isEmpty()) {
			findViewById(R.id.calendar_liks).setVisibility(View.GONE);
			findViewById(R.id.demos_ll).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.href_cal_demo)).setText(getString(R.string.text_Demo) + " 1");
			((TextView) findViewById(R.id.href_cal_demo_emb)).setText(getString(R.string.text_Demo) + " 2");
			
			// Copied into a final local so the click listeners below can capture it.
			final String demoSuffix = demosUrlList;
			findViewById(R.id.href_cal_demo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Demo 1 opens the base URL + "demo" + suffix + "/", and Demo 2 the same path
					// plus "index_e.html", e.g. "demohr/index_e.html" for the suffix "hr".
					Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(getString(R.string.webCal_usage_url_base) + "demo" + demoSuffix + "/"));
					 v.getContext().startActivity(viewIntent);
				}
			});
			
			findViewById(R.id.href_cal_demo_emb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(getString(R.string.webCal_usage_url_base) + "demo" + demoSuffix + "/index_e.html"));
					 v.getContext().startActivity(viewIntent);
				}
			});
		} else {
			// After the replacement, each link opens exactly the text it displays, so the shown
			// address and the opened address always match; the embed code gets the same
			// substitution.
			findViewById(R.id.demos_ll).setVisibility(View.GONE);
			((TextView) findViewById(R.id.href_my_cal)).setText(
				((TextView) findViewById(R.id.href_my_cal)).getText().toString().replace("YOUR_CALENDAR_ID", sdr));
			findViewById(R.id.href_my_cal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(((TextView) v).getText().toString()));
					// Request code 21232 changes nothing here, since onActivityResult only calls
					// super.
					activity.startActivityForResult(resultIntent, 21232);
				}
			});
			((TextView) findViewById(R.id.href_my_cal_emb)).setText(
				((TextView) findViewById(R.id.href_my_cal_emb)).getText().toString().replace("YOUR_CALENDAR_ID", sdr));
			findViewById(R.id.href_my_cal_emb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(((TextView) v).getText().toString()));
					activity.startActivityForResult(resultIntent, 21232);
				}
			});
			
			// In this branch the demo links open the text they display rather than a URL built
			// from the demo suffix.
			findViewById(R.id.href_cal_demo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(((TextView) v).getText().toString()));
					activity.startActivityForResult(resultIntent, 21232);
				}
			});
			findViewById(R.id.href_cal_demo_emb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(((TextView) v).getText().toString()));
					activity.startActivityForResult(resultIntent, 21232);
				}
			});
			
			((TextView) findViewById(R.id.cal_ifr_code)).setText(
				((TextView) findViewById(R.id.cal_ifr_code)).getText().toString().replace("YOUR_CALENDAR_ID", sdr));
		}
	}
}
