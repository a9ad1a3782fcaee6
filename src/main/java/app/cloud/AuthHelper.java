/*
 * Checks for a Google sign-in, starts the sign-in screen, turns a directory and a file name into a
 * path Uri, and sends a backup archive to Drive. upload depends on the account that the sign-in
 * flow leaves as the last signed-in one; without that account nothing is sent. The start time is
 * written through DbTimestamps only after a successful upload, so the stored time moves only when
 * a file really reached Drive.
 */
package app.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import app.support.DatabaseHelper;
import app.support.DbTimestamps;

import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.util.Collections;

/**
 * The Google account side of saving files: whether an account is signed in, the sign-in screen
 * (its result comes back as request 17032), the path of a saved file, and the upload of a
 * backup archive to the account's Drive.
 */
public class AuthHelper {

	public static final int REQUEST_SIGN_IN = 17032;

	public boolean isSignedIn(Context context) {
		// True whenever a last signed-in account is stored; the account's access is not checked
		// here.
		return GoogleSignIn.getLastSignedInAccount(context) != null;
	}

	public void requestSignIn(Activity activity) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.E).b().a();
		activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).w(), REQUEST_SIGN_IN);
	}

	/**
	 * Reads the sign-in screen's answer; a successful one makes its account the last signed-in
	 * one, which isSignedIn then finds.
	 */
	public void handleSignInResult(Activity activity, Intent data) {
		GoogleSignIn.getSignedInAccountFromIntent(data);
	}

	/**
	 * The saved file as a Uri whose text is its path: the reports hand that text to the HTML
	 * viewer as its "fp" extra, which it opens (and shares through the FileProvider) as a file.
	 */
	public Uri getFileUri(Context context, String dirPath, String fileName) {
		return Uri.parse(new File(dirPath, fileName).getPath());
	}

	/**
	 * Uploads the archive dirPath/archName to the signed-in account's Drive (the API root is the
	 * drive_rootUrl setting) and, when done, stores the upload time as the last network backup.
	 * Returns false without an account or when the upload fails.
	 */
	public boolean upload(Context context, String dirPath, String archName) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
		if (account == null)
			return false;
		// Taken before the upload, so the stored backup time is when sending began, not when it
		// ended.
		long started = System.currentTimeMillis();
		try {
			// The DRIVE_FILE scope limits the credential to files this app creates or opens, which
			// is all that creating the archive needs.
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
					Collections.singleton(DriveScopes.DRIVE_FILE));
			credential.setSelectedAccount(account.j());
			Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
					.setRootUrl(context.getString(R.string.drive_rootUrl))
					.setApplicationName(context.getString(R.string.app_name))
					.build();

			// Only the name is set, so the file goes into the Drive root, and each call creates a
			// new file even when one with that name exists.
			com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
			metadata.setName(archName);
			Drive.Files.Create create = drive.files().create(metadata,
					new FileContent("application/zip", new File(dirPath, archName)));
			// one multipart request instead of a resumable session
			create.getMediaHttpUploader().setDirectUploadEnabled(true);
			// Blocks until the upload finishes, so upload must run off the main thread.
			create.execute();
		} catch (Exception e) {
			// Any failure, such as a missing archive or an auth or network error, returns false
			// and leaves the stored timestamp as it was.
			e.printStackTrace();
			return false;
		}
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		DbTimestamps.setUploadTimestamp(context, dbHelper, started);
		dbHelper.close();
		return true;
	}
}
