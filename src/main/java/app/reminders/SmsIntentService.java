/*
 * Abstract IntentService base whose constructor passes a null worker-thread name.
 */
package app.reminders;

import android.app.IntentService;

public abstract class SmsIntentService extends IntentService {
    protected SmsIntentService() {
        super(null);
    }
}
