/*
 * Changes the web calendar password on the server from a background intent service and reports the
 * outcome as a local broadcast. onHandleIntent runs first as a foreground service, checks the
 * network and the "newp" extra, then hands off to changePassword. changePassword reads the
 * sub-directory and current password from ConfigStore, hashes both passwords, signs every query
 * parameter and sends a GET to the configured server URL. Each path ends in one sendResult call,
 * whose "rc" is 0 on success, 3 on network or I/O failure, 4 on missing input or configuration and
 * 101 when the server rejects the change.
 */
package gmin.app.reservations.ts.free.webcal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.NotificationCompat;

import app.support.ConfigStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.reservations.ts.free.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

import request.RequestSigner;

public class SrvcChgPass extends IntentService {
	private String endpointScript = "chp.php";
	
	/**
	 * Application context set in onCreate; sendResult uses it for LocalBroadcastManager, so
	 * results can only be sent after onCreate has run.
	 */
	Context context;
	
	public SrvcChgPass() {
		super("XHCPS");
	}
	
	/**
	 * True only when an active network exists and reports itself connected; a null active network
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
	      .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
			return true;
		return false;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the platform-default bytes of the message, or
	 * an empty string if MD5 is unavailable; a byte of -1 becomes 255 after masking and is written
	 * as "ff".
	 */
	private String md5Hex (String message) {
		String ret = "";
		try {
	 		MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte byteData[] = md.digest();
	        for (byte b : byteData)
	        	ret += String.format("%02x", b & 0xff);  
		} catch (NoSuchAlgorithmException e) {
		}
		return ret;
	}
	
	/**
	 * The action is the package name plus ".chpr"; "np" carries the new password only on success
	 * and is empty otherwise.
	 */
	private void sendResult(String newPassword, int resultCode) {
	    Intent intent = new Intent(this.getApplicationContext().getPackageName() + ".chpr");
	    intent.putExtra("rc", resultCode);
	    intent.putExtra("np", newPassword);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public void changePassword(Context context, String newPass) {
		try {
			RequestSigner rs = new RequestSigner();
			
			// The calendar is read once here and never advanced, so every MILLISECOND read while
			// building the URL yields the same value.
			Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Chosen from the package name suffix, with or without ".free": "x.y.ts.free" ends
			// with ".ts.free" and gives "ts"; a package matching no suffix leaves it empty.
			String appType = "";
			if (context.getPackageName().endsWith(".ds") || context.getPackageName().endsWith(".ds.free"))
				appType = "ds";
			else if (context.getPackageName().endsWith(".hr") || context.getPackageName().endsWith(".hr.free"))
				appType = "hr";
			else if (context.getPackageName().endsWith(".hr2") || context.getPackageName().endsWith(".hr2.free"))
				appType = "hr2";
			else if (context.getPackageName().endsWith(".hr2g") || context.getPackageName().endsWith(".hr2g.free"))
				appType = "hr2g";
			else if (context.getPackageName().endsWith(".ts") || context.getPackageName().endsWith(".ts.free"))
				appType = "ts";
			else if (context.getPackageName().endsWith(".dds") || context.getPackageName().endsWith(".dds.free"))
				appType = "dds";
			else if (context.getPackageName().endsWith(".dds2") || context.getPackageName().endsWith(".dds2.free"))
				appType = "dds2";
			else if (context.getPackageName().endsWith(".pht") || context.getPackageName().endsWith(".pht.free"))
				appType = "pht";
			
			String subdomDir = ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_webCal_subDir));
			if (subdomDir == null || subdomDir.isEmpty()) {
				sendResult("", 4);
				return;
			}
			
			String oldPass = ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_webCal_pass));
			// A stored password shorter than three characters is treated like missing
			// configuration and reported as code 4.
			if (oldPass == null || oldPass.length() < 3) {
				sendResult("", 4);
				return;
			}
			// Both passwords go to the server only as MD5 hex strings, never as typed.
			String cop = md5Hex(oldPass);
			String ncop = md5Hex(newPass);
			
			// every parameter is prefixed with the current millisecond before signing
			URL url = new URL(context.getString(R.string.webCal_serverUrl) + endpointScript +
					"?aatk=" + RequestSigner.encode(rs.sign((gmt.get(Calendar.MILLISECOND) + " " + "APP_TOKEN_PLACEHOLDER"))) + 
					"&at=" + RequestSigner.encode(rs.sign(gmt.get(Calendar.MILLISECOND) + " " + appType)) +
					"&cosd=" + RequestSigner.encode(rs.sign(gmt.get(Calendar.MILLISECOND) + " " + subdomDir ))+
					"&cop=" + RequestSigner.encode(rs.sign((gmt.get(Calendar.MILLISECOND) + " " + cop))) +
					"&ncop=" + RequestSigner.encode(rs.sign((gmt.get(Calendar.MILLISECOND) + " " + ncop))));

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
			try {
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf8"));
				String inputLine;
				// Lines are joined without separators, so only the start of the whole body decides
				// the "rc=0" check below.
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);
				// the server answers "rc=0" when it has taken the new password
				if (!response.toString().startsWith("rc=0")) {
					sendResult("", 101);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendResult("", 3);
				return;
			} finally {
				// Runs on every path out of the try, including the early returns for a rejection
				// or an exception.
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult("", 3);
			return;
		}
		
		// Reached only when the server answered with "rc=0" and nothing threw.
		sendResult(newPass, 0);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The channel is created on each intent with low importance and no sound, so the
		// foreground notification stays silent.
		String ncid = getString(R.string.text_NC_ID_WebCalendarUpdate_stbar);
		android.app.NotificationChannel  nChannel = new android.app.NotificationChannel(ncid,
				getString(R.string.text_NCname_WebCalendarUpdate_stbar), NotificationManager.IMPORTANCE_LOW);
		nChannel.setShowBadge(false);
		nChannel.setSound(null, new AudioAttributes.Builder()
		    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
		    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
		    .build());
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(nChannel);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, ncid)
        	.setContentText(context.getString(R.string.app_name))
        	.setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
        	.setSound(null, AudioManager.STREAM_NOTIFICATION) 
        	.setPriority(NotificationCompat.PRIORITY_MIN)
        	.setAutoCancel(true)
        	.setContentTitle(context.getString(R.string.app_name) + context.getString(R.string.text_WebCalendarC).replace(":", ""));
		// Entering the foreground before any network work keeps the service running while the
		// request is in progress.
		startForeground(1001, mBuilder.build());
		
		if (!isNetworkAvailable()) {
			sendResult("", 3);
			return;
		}
		
		// A missing or empty "newp" extra is reported as code 4 without contacting the server.
		if (!intent.hasExtra("newp") || intent.getStringExtra("newp").isEmpty()) {
			sendResult("", 4);
			return;
		}
		String pass = intent.getStringExtra("newp");
		
		changePassword(context, pass);
	}
}
