/*
 * Runs the startup screen, which shows the app version and requests permissions. A single worker
 * thread then checks license access, sets up the database on the first run, and opens
 * CsAppMl21Activity with the start language. The worker starts from onStart when
 * requestPermissions returned false, or from onRequestPermissionsResult once grants pass, and only
 * while the thread is still new. Without access the worker runs requestConsent, which sets
 * consentStage to stageFirst so the worker does not launch the next activity itself. The consent
 * listeners here, in ConsentLoadCallback and in ConsentDismissCallback then either launch it or
 * show the form again.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import app.support.AdRequestBuilder;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.PermissionUtils;
import app.support.LicenseChecker;

public class CsAppStartActivity extends ComponentActivity
{
    /**
     * Set by requestConsent and read through the starter field by ConsentLoadCallback and
     * ConsentDismissCallback. It stays null when the license check passes.
     */
    l6.c_2 consentInfo;
    l6.b_2 consentForm;
    ConfigStore languagePrefs = null;
    DatabaseHelper dbHelper = null;
    /**
     * Counts runs of the start runnable; only the first run initializes and migrates the database.
     */
    int launchCount = 0;
    Runnable startRunnable = null;
    Thread startThread = null;
    Handler handler = new Handler();
    String startLang = null;
    /**
     * Points at this activity so the anonymous classes can use it. requestConsent and
     * showConsentForm take a parameter of the same name that shadows it.
     */
    ComponentActivity activity = this;
    private boolean readyToStart = false;
    /**
     * Stays 0 until requestConsent sets stageFirst, and ConsentLoadCallback sets stageSecond when
     * it shows the form. Only the stageFirst test gates the worker's launch.
     */
    int consentStage = 0;
    final int stageFirst = 1;
    final int stageSecond = 2;
    final int stageThird = 3;

    /**
     * Starts the consent update with a success listener and a failure listener. The success
     * listener shows the form when consentInfo.c() is true and otherwise launches the next
     * activity. The failure listener's two branches differ only in the label passed to
     * launchNextActivity.
     */
    private void requestConsent(Activity activity)
    {
        consentStage = stageFirst;
        l6.d_2 params = (new l6.d_2.a_2()).b(false) .a();
        consentInfo = l6.f_2.a(activity);

        l6.c_2.b_2 lisner1 = new l6.c_2.b_2()
        {
            @Override
            public void a()
            {
                if (consentInfo.c())
                {
                    showConsentForm(activity);
                }
                else
                {
                    launchNextActivity(activity, "onConsentInfoUpdateSuccess() no form");
                }
            }
        };
        l6.c_2.a_2 listner2 = new l6.c_2.a_2()
        {
            @Override
            public void a(@NonNull l6.e_2 formError)
            {
                // Every failure launches the next activity.
                if(formError.a() == 2)
                {
                    launchNextActivity(activity, "onConsentInfoUpdateFailure() INTERNET_ERROR");
                }
                else
                {
                    launchNextActivity(activity, "onConsentInfoUpdateFailure()");
                }
            }
        };
        consentInfo.b(activity, params, lisner1, listner2);

    }
    /**
     * Starts CsAppMl21Activity with startLang as the start_lang extra, then finishes the given
     * activity. The intent is built from the activity field, while the start and finish use the
     * parameter. REORDER_TO_FRONT brings an existing instance of the target forward instead of
     * creating another.
     */
    final void launchNextActivity(Activity activity, String s)
    {
        Intent intent = new Intent(this.activity, CsAppMl21Activity.class);
        intent.putExtra("start_lang", startLang);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Loads the consent form with ConsentLoadCallback handling success. A load failure skips the
     * form and launches the next activity.
     */
    public void showConsentForm(Activity activity)
    {
        ConsentLoadCallback loadCallback = null;
        AdRequestBuilder reqBld = new AdRequestBuilder();
        loadCallback = new ConsentLoadCallback(this, activity);

        l6.f_2.b(activity
                        , loadCallback
                        , new l6.f_2.a_2()
                        {
                            @Override
                            public void b(@NonNull l6.e_2 formError)
                            {
                                launchNextActivity(activity, "onConsentFormLoadFailure()");
                            }
                        });

    }
    /**
     * Always returns true, whatever updateBcpPath does.
     */
    public boolean migrateDatabase()
    {
        ConfigStore.updateBcpPath(getApplicationContext(), dbHelper);

        return true;
    }
    /**
     * Any result from an activity started by this one finishes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        PackageManager manager = null;
        PackageInfo info = null;

        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        startLang = i.getStringExtra("start_lang");

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_start_activity);

        manager = activity.getPackageManager();
        if (manager != null)
        {
            try
            {
                info = manager.getPackageInfo(activity.getPackageName(), 0);
                TextView tv = (TextView)this.findViewById(R.id.label2);
                tv.setText("v" + info.versionName);

            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }

        languagePrefs = new ConfigStore(this.getApplicationContext());
        dbHelper = new DatabaseHelper(activity);

        // Both fields start null, so each activity instance builds one runnable and one thread.
        if (startRunnable == null)
        {
            startRunnable = new Runnable()
            {
                public void run()
                {
                    // Runs on the worker thread. requestConsent sets consentStage to stageFirst
                    // before returning, so the launch at the end is skipped and the consent
                    // callbacks take over.
                    boolean hasAccess = LicenseChecker.hasAccess(activity);
                    if(hasAccess == false)
                    {
                        requestConsent(activity);
                    }
                    long prevLaunchStamp = System.currentTimeMillis();

                    if (launchCount == 0)
                    {
                        // A missing start_lang extra becomes an empty string before the database
                        // is initialized, and that same value is later passed to the next
                        // activity.
                        if(startLang == null)
                        {
                            startLang = "";
                        }
                        languagePrefs.initializeDatabase(startLang);
                        migrateDatabase();
                        launchCount++;
                    }
                    dbHelper.close();

                    if(consentStage != stageFirst) launchNextActivity(activity, "onCreate()");
                }
            };
        }
        if (startThread == null)
        {
            startThread = new Thread(startRunnable);
        }
        // onStart starts the worker only when this is false, while onRequestPermissionsResult
        // starts it regardless of this value.
        readyToStart = PermissionUtils.requestPermissions(this, handler, 0);

    }
    @Override
    protected void onDestroy()
    {
        if(dbHelper != null)dbHelper.close();
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A return value of 1 from checkGrantResults ends the activity without starting the
        // worker.
        if(1 == PermissionUtils.checkGrantResults(this, handler, requestCode, permissions, grantResults))
        {
            finish();
            return;
        }
        // A Thread can be started only once, so every state other than NEW is excluded here.
        if (startThread.getState() != Thread.State.RUNNABLE
                && startThread.getState() != Thread.State.WAITING
                && startThread.getState() != Thread.State.TIMED_WAITING
                && startThread.getState() != Thread.State.BLOCKED
                && startThread.getState() != Thread.State.TERMINATED)
        {
            try
            {
                startThread.start();
            }
            catch(Exception ex)
            {
                finish();
            }
        }
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs on every return to the foreground. The state test limits the start to a
        // thread that has never run, and a failed start finishes the activity.
        if(readyToStart == false)
        {
            if (startThread.getState() != Thread.State.RUNNABLE
                    && startThread.getState() != Thread.State.WAITING
                    && startThread.getState() != Thread.State.TIMED_WAITING
                    && startThread.getState() != Thread.State.BLOCKED
                    && startThread.getState() != Thread.State.TERMINATED)
            {
                try
                {
                    startThread.start();
                }
                catch(Exception ex)
                {
                    finish();
                }
            }
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }
}
