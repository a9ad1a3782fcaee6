/*
 * Runs on the caller's thread. It reads the backup folder from the config and stops if none is
 * set. Otherwise it creates the folder and builds the backup with its own database helper, which
 * is closed even when the backup throws.
 */
package backup;

import android.content.Context;

import app.support.BackupManager;
import app.support.ConfigStore;
import app.support.DatabaseHelper;

import gmin.app.reservations.ts.free.R;

import java.io.File;

/**
 * The network backup that BgWorkerDrive runs once it has a signed-in account: builds the backup
 * archive in the configured backup folder and has it uploaded to the account's Drive.
 */
public class DriveBackupTask implements Runnable {

	private final Context context;

	public DriveBackupTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String dirPath = ConfigStore.getConfigValue(context, context.getString(R.string.app_cfg_param_bcp_path));
		if (dirPath == null || dirPath.isEmpty())
			return;
		// mkdirs does nothing when the folder already exists.
		new File(dirPath).mkdirs();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			BackupManager.createBackup(dirPath, context, dbHelper, true);
		} finally {
			dbHelper.close();
		}
	}
}
