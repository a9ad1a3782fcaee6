/*
 * Uploads the web calendar's company settings and its upcoming bookings, one intent at a time on
 * the IntentService worker. onHandleIntent checks the network and the setup, sends the company
 * data, and then sends the grid if the company part worked or was not asked for; each successful
 * step records its start time with ReminderScheduler. request, md5Hex, isNetworkAvailable and
 * showForeground are also used by SrvcGetServerDir. m is the silent entry point, while callers
 * that want the result set "lbr".
 */
package gmin.app.reservations.ts.free.webcal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.LicenseChecker;
import app.support.ReminderScheduler;
import app.support.ReservationDb;
import app.support.UserDatabase;

import gmin.app.reservations.ts.free.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import request.RequestSigner;

/**
 * Sends the web calendar's data to its server: "GDC" the company data, "GDG" the grid of bookings,
 * "GDA" both, "CCD" the cleared company data with an empty grid. Requests take the form of
 * SrvcChgPass (every value prefixed with the current millisecond, signed and encoded); the server
 * answers "name=value" lines, "rc=0" when done. With the "lbr" extra at 1 the result goes back as
 * the local broadcast ".upst" with "rc": 0 done, 3 no network, 4 web calendar not set up, 101
 * refused by the server, 102 server not reached.
 */
public class SrvcWebCal extends IntentService {

	public SrvcWebCal() {
		super("XHWCS");
	}

	/**
	 * True when the web calendar is set up: a server directory and a password are stored.
	 */
	public static boolean g(Context context) {
		// Read afresh on each call, so a value cleared in the settings takes effect at the next
		// upload.
		String dir = ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_webCal_subDir));
		String pass = ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_webCal_pass));
		return dir != null && !dir.isEmpty() && pass != null && !pass.isEmpty();
	}

	/**
	 * Starts the upload named by what ("GDC", "GDG") in the background, only while the web
	 * calendar is paid for and set up; no result is broadcast.
	 */
	public static void m(Context context, String what) {
		// Both checks happen before the service starts, so without the licence or the setup no
		// foreground notification appears.
		if (!LicenseChecker.isWebcalActive(context) || !g(context))
			return;
		Intent intent = new Intent(context, SrvcWebCal.class);
		intent.setAction(what);
		// startForegroundService obliges the service to call startForeground, which onHandleIntent
		// does first through showForeground.
		ContextCompat.startForegroundService(context, intent);
	}

	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, masked with 0xff so that a negative byte
	 * such as -1 prints as "ff" and not as a sign-extended value; a 16-byte MD5 gives 32
	 * characters. getBytes uses the platform's default charset, and the result is empty if MD5 is
	 * not available.
	 */
	static String md5Hex(String message) {
		String ret = "";
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes()))
				ret += String.format("%02x", b & 0xff);
		} catch (Exception e) {
		}
		return ret;
	}

	/** The same silent status-bar notification as SrvcChgPass, for the foreground start. */
	static void showForeground(Service service) {
		// Creating a channel that already exists does not add a second one, so this can run on
		// every intent.
		String ncid = service.getString(R.string.text_NC_ID_WebCalendarUpdate_stbar);
		NotificationChannel nChannel = new NotificationChannel(ncid,
				service.getString(R.string.text_NCname_WebCalendarUpdate_stbar), NotificationManager.IMPORTANCE_LOW);
		nChannel.setShowBadge(false);
		// Sound is turned off on the channel as well as on the notification, because on newer
		// Android the channel's setting decides.
		nChannel.setSound(null, new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(nChannel);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service, ncid)
				.setContentText(service.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
				.setSound(null, AudioManager.STREAM_NOTIFICATION)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setAutoCancel(true)
				.setContentTitle(service.getString(R.string.app_name) + service.getString(R.string.text_WebCalendarC).replace(":", ""));
		// Both services use id 1001, so one notification stands for whichever of them is running.
		service.startForeground(1001, builder.build());
	}

	/**
	 * Posts one request to the script under the webCal_serverUrl setting and returns the answer's
	 * "name=value" lines, or null when the server was not reached.
	 */
	static HashMap<String, String> request(Context context, String script, String[] names, String[] values) {
		// Each value, the two fixed tokens included, is prefixed with the UTC millisecond field
		// and a space before RequestSigner seals it, and the millisecond is read anew for every
		// value; at millisecond 347 the app type goes out as the sealed form of "347 ts".
		RequestSigner rs = new RequestSigner();
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// For gmin.app.reservations.ts.free this strips ".free" and keeps the last segment, "ts";
		// a package without ".free" keeps its own last segment.
		String appType = context.getPackageName().replaceAll("\\.free$", "");
		appType = appType.substring(appType.lastIndexOf('.') + 1);

		StringBuilder body = new StringBuilder();
		body.append("aatk=").append(RequestSigner.encode(rs.sign(gmt.get(Calendar.MILLISECOND) + " " + "APP_TOKEN_PLACEHOLDER")));
		body.append("&at=").append(RequestSigner.encode(rs.sign(gmt.get(Calendar.MILLISECOND) + " " + appType)));
		// names and values must have the same length; a null value is sent as an empty string.
		for (int i = 0; i < names.length; i++)
			body.append('&').append(names[i]).append('=')
					.append(RequestSigner.encode(rs.sign(gmt.get(Calendar.MILLISECOND) + " " + (values[i] == null ? "" : values[i]))));

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(context.getString(R.string.webCal_serverUrl) + script);
			urlConnection = (HttpURLConnection) url.openConnection();
			// 15 s to connect and 30 s to read; a timeout lands in the catch and gives null like
			// any other failure.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = urlConnection.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream()), "utf8"));
			HashMap<String, String> answer = new HashMap<String, String>();
			String inputLine;
			// Lines with no "=" or starting with one are skipped; only the first "=" splits, so
			// "sd=12=3" maps sd to "12=3", and a repeated name overwrites the earlier value.
			while ((inputLine = in.readLine()) != null) {
				int eq = inputLine.indexOf('=');
				if (eq > 0)
					answer.put(inputLine.substring(0, eq).trim(), inputLine.substring(eq + 1).trim());
			}
			return answer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * A server that was reached but answered any rc other than "0", or none at all, counts as
	 * refused (101).
	 */
	private static int resultCode(HashMap<String, String> answer) {
		if (answer == null)
			return 102;
		return "0".equals(answer.get("rc")) ? 0 : 101;
	}

	private int sendCompanyData(String subDir, String pass) {
		// names[0] and names[1] take the directory and the password digest, and keys[i] fills
		// names[i + 2], so the 9 names and 7 keys must stay aligned.
		String[] names = { "cosd", "cop", "con", "codsc", "cotel", "coema", "colat", "colng", "lbt" };
		int[] keys = { R.string.appCfg_webCal_coName, R.string.appCfg_webCal_coDescr, R.string.appCfg_webCal_coTel,
				R.string.appCfg_webCal_coEma, R.string.appCfg_webCal_coLocLat, R.string.appCfg_webCal_coLocLng,
				R.string.appCfg_webCal_labelType };
		String[] values = new String[names.length];
		values[0] = subDir;
		values[1] = md5Hex(pass);
		for (int i = 0; i < keys.length; i++)
			values[i + 2] = ConfigStore.getConfigValue(this, getString(keys[i]));
		return resultCode(request(this, "ucd.php", names, values));
	}

	private int sendGridData(String subDir, String pass, boolean empty) {
		// For CCD an empty gd is sent instead of the bookings.
		String grid = empty ? "" : buildGrid();
		return resultCode(request(this, "ugd.php", new String[] { "cosd", "cop", "gd" },
				new String[] { subDir, md5Hex(pass), grid }));
	}

	private static String clean(Object text) {
		// Tabs and line breaks would break the grid's tab- and line-based format, so runs of them
		// become one space: "A\tB\r\nC " gives "A B C".
		return text == null ? "" : text.toString().replaceAll("[\\t\\r\\n]+", " ").trim();
	}

	/**
	 * The grid: one line per employee ("e", id, name) and one per booking from today on ("r",
	 * employee id, date, start, end, label), tab-separated. The label follows the label type set
	 * on the screen: the booking id, its title, its group's name, the first customer's initials,
	 * or nothing.
	 */
	private String buildGrid() {
		// Closed in finally, so the database is released even when a lookup throws.
		DatabaseHelper db = new DatabaseHelper(this);
		StringBuilder grid = new StringBuilder();
		try {
			String labelType = ConfigStore.getConfigValue(this, getString(R.string.appCfg_webCal_labelType));
			// With no stored label type, the default setting applies.
			if (labelType == null)
				labelType = getString(R.string.webCal_labelType_DEFAULT);

			HashMap employees = EmployeeDao.getEmployeeNameMap(this, db);
			for (Object id : employees.keySet())
				grid.append("e\t").append(id).append('\t').append(clean(employees.get(id))).append('\n');

			// Group names are only loaded for the group label type, so a non-null map below means
			// that type is chosen.
			HashMap groups = labelType.equals(getString(R.string.webCal_labelType_GRP)) ? GroupRepository.getNameMap(this, db) : null;

			Calendar today = Calendar.getInstance();
			// Midnight local time today, so bookings from earlier today are sent as well.
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			ArrayList rows = ReservationDb.getReservationsInRange(this, db, today.getTimeInMillis(), -1);
			for (Object obj : rows) {
				HistoryRow row = (HistoryRow) obj;
				ContentValues v = row.getValues();
				String label = "";
				if (labelType.equals(getString(R.string.webCal_labelType_ID)))
					label = "" + row.getId();
				else if (labelType.equals(getString(R.string.webCal_labelType_TITLE)))
					label = clean(v.getAsString(getString(R.string.tc_rsv_title)));
				else if (groups != null)
					label = clean(groups.get(v.getAsLong(getString(R.string.tc_rsv_grp_id))));
				else if (labelType.equals(getString(R.string.webCal_labelType_CU_INITIALS))) {
					// -1 means the booking has no customer, which leaves the label empty.
					long personId = ReservationDb.getFirstPersonId(row.getId(), this, db);
					if (personId != -1)
						for (String word : clean(UserDatabase.getUserDisplayName(this, db, personId, 2)).split(" "))
							if (!word.isEmpty() && !word.equals("null"))
								label += word.substring(0, 1).toUpperCase(Locale.getDefault());
				}
				// Months are stored from 0 and sent from 1, so month 0, day 5, 9:30 to 10:15 comes
				// out as -01-05, 09:30 and 10:15; Locale.US keeps the digits ASCII.
				grid.append("r\t").append(v.getAsLong(getString(R.string.tc_rsv_emp_id))).append('\t')
						.append(String.format(Locale.US, "%04d-%02d-%02d\t%02d:%02d\t%02d:%02d",
								v.getAsInteger(getString(R.string.tc_rsv_year)),
								v.getAsInteger(getString(R.string.tc_rsv_month)) + 1,
								v.getAsInteger(getString(R.string.tc_rsv_day)),
								v.getAsInteger(getString(R.string.tc_rsv_hour)),
								v.getAsInteger(getString(R.string.tc_rsv_minute)),
								v.getAsInteger(getString(R.string.tc_rsv_end_hour)),
								v.getAsInteger(getString(R.string.tc_rsv_end_minute))))
						.append('\t').append(label).append('\n');
			}
		} finally {
			db.close();
		}
		return grid.toString();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The service goes to the foreground first, even for an intent that is then ignored,
		// because it was started with startForegroundService.
		showForeground(this);
		if (intent == null || intent.getAction() == null)
			return;
		String action = intent.getAction();
		// The start time, not the end time, is saved on success, so a change made while the upload
		// runs is still newer than the saved time.
		long started = System.currentTimeMillis();
		int rc;

		if (!isNetworkAvailable(this)) {
			rc = 3;
			// the connection monitor starts the pending uploads once a network is back
			ReminderScheduler.startConnMonitorIfNeeded(getApplicationContext());
		} else if (!g(this)) {
			rc = 4;
		} else {
			String subDir = ConfigStore.getConfigValue(this, getString(R.string.appCfg_webCal_subDir));
			String pass = ConfigStore.getConfigValue(this, getString(R.string.appCfg_webCal_pass));
			ReminderScheduler scheduler = new ReminderScheduler();
			rc = 0;
			// GDA and CCD send both parts; the grid is skipped if the company part failed, and rc
			// keeps that failure.
			if (action.equals("GDC") || action.equals("GDA") || action.equals("CCD")) {
				rc = sendCompanyData(subDir, pass);
				if (rc == 0)
					scheduler.saveLastSuccessfulCoWebUpdate(this, started);
			}
			if (rc == 0 && (action.equals("GDG") || action.equals("GDA") || action.equals("CCD"))) {
				rc = sendGridData(subDir, pass, action.equals("CCD"));
				if (rc == 0)
					scheduler.saveLastSuccessfulGridWebUpdate(this, started);
			}
		}

		// Only callers that ask with lbr=1 get a broadcast; m never sets it.
		if (intent.getIntExtra("lbr", 0) == 1) {
			Intent result = new Intent(getApplicationContext().getPackageName() + ".upst");
			result.putExtra("rc", rc);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
		}
	}
}
