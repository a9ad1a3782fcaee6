/*
 * Background task that, in mode 3, waits for HourGridBuilder's cell count and then renders the
 * week view for the stored date; mode 1 does nothing. doInBackground runs loadSlots off the UI
 * thread, and onPostExecute hides the progress indicator through the handler.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import app.support.ConfigStore;
import app.support.DatabaseHelper;

class LoadSlotsTask extends AsyncTask<Void, Void, Integer> {
    Activity activity;
    DatabaseHelper reader;
    ConfigStore db;
    Handler handler;
    int mode, year, month, day, fromHour, toHour;
    long timestamp;

    public LoadSlotsTask(int mode, Activity activity, DatabaseHelper reader, ConfigStore db, Handler handler,
        int year, int month, int day, int fromHour, int toHour, long timestamp){
        this.mode = mode;
        this.activity = activity;
        this.db = db;
        this.reader = reader;
        this.handler = handler;
        this.year = year;
        this.month = month;
        this.day = day;
        this.fromHour = fromHour;
        this.toHour = toHour;
        this.timestamp = timestamp;
    }

    /**
     * The result is 1 on every path, including a timed-out wait.
     */
    protected Integer loadSlots(Void... param){
        int result = 1;

        switch (mode) {
            case 1: {
                break;
            }
            case 3:
                //Hour buttons are added on the UI thread; wait (at most 2 s) until the grid reports its cell count.
                long startTime = System.currentTimeMillis();

                // Busy-waits without sleeping until the count is at least 1, giving up after 2000
                // ms; when started from reload the count is already set, so the loop exits at
                // once.
                while(HourGridBuilder.getCellCount()<1)
                    if(System.currentTimeMillis()-startTime>2000) {
                        return 1;
                    }
                int cellCount = HourGridBuilder.getCellCount();

                startTime = System.currentTimeMillis();

                DayViewBuilder.renderWeekView(activity, reader, db, handler, year, month, day, cellCount, timestamp);
                break;
        }

        return result;
    }

    protected void hideProgress(Integer result){
        handler.post(new Runnable(){
            public void run(){
                // Hides the progress overlay once loading has finished.
                activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {

        return loadSlots(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        hideProgress(result);
    }
}
