/*
 * Handles one request per intent on the IntentService's worker thread. It goes to the foreground
 * with SrvcWebCal's notification, checks the network, reads the stored password, then posts to
 * gsd.php through SrvcWebCal.request and turns the answer into a result code. Every path ends in
 * exactly one broadcast, so a waiting screen always gets an answer.
 */
package gmin.app.reservations.ts.free.webcal;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.ConfigStore;

import gmin.app.reservations.ts.free.R;

import java.util.HashMap;

/**
 * Registers a new web calendar: sends the sign-in value of the "cgae" extra with the password's
 * digest to the server, which answers the new calendar's directory ("sd", all digits). The result
 * goes back as the local broadcast ".gsdr" with "rc" (0 done, 3 no network, 4 no sign-in value or
 * password, 101 refused, 102 server not reached) and "rcsd", the directory or "".
 */
public class SrvcGetServerDir extends IntentService {

	public SrvcGetServerDir() {
		// The name is given to the worker thread.
		super("XHGSD");
	}

	private void sendResult(String serverDir, int resultCode) {
		Intent intent = new Intent(getApplicationContext().getPackageName() + ".gsdr");
		intent.putExtra("rc", resultCode);
		intent.putExtra("rcsd", serverDir);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SrvcWebCal.showForeground(this);

		if (!SrvcWebCal.isNetworkAvailable(this)) {
			sendResult("", 3);
			return;
		}
		String signIn = intent == null ? null : intent.getStringExtra("cgae");
		String pass = ConfigStore.getConfigValue(this, getString(R.string.appCfg_webCal_pass));
		// An empty sign-in value or password counts the same as a missing one.
		if (signIn == null || signIn.isEmpty() || pass == null || pass.isEmpty()) {
			sendResult("", 4);
			return;
		}

		HashMap<String, String> answer = SrvcWebCal.request(this, "gsd.php",
				new String[] { "cgae", "cop" }, new String[] { signIn, SrvcWebCal.md5Hex(pass) });
		// An answer without "sd" counts as refused even with rc 0, so a result of 0 always carries
		// a directory.
		if (answer == null)
			sendResult("", 102);
		else if (!"0".equals(answer.get("rc")) || answer.get("sd") == null)
			sendResult("", 101);
		else
			sendResult(answer.get("sd"), 0);
	}
}
