/*
 * Worker driven by the input key "act": a missing or empty value fails the work, "AT" runs the
 * reminder check through ReminderService2 on this worker thread, and any other value succeeds
 * doing nothing.
 */
package gmin.app.reservations.ts.free.rmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BgWorker extends Worker
{
Context context;

public BgWorker(Context context, WorkerParameters workerParams){
super(context, workerParams);
this.context=context;
}


@NonNull
@Override
public Result doWork(){

 String action= getInputData().getString("act");

 if(action == null || action.isEmpty() ) return Result.failure();

// Built as a plain object, so its context comes from this constructor.
ReminderService2 reminderService=new ReminderService2(context);
	if( action.equals( "AT" ) ) {
		reminderService.startWork();
	}

return Result.success();
}

}
