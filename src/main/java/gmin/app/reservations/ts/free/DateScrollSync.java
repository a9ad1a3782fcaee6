package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Keeps the date button strip and the reservation rows scrolled together horizontally.
 */
public class DateScrollSync implements ScrollSyncListener {
    private ArrayList views = new ArrayList(4);

    /**
     * Re-entry guard against the scroll events that our own scrollTo calls trigger.
     */
    private volatile boolean syncing = false;

    private int direction = 1;

    /**
     * Both ids must resolve to SyncedHorizontalScrollView, or the casts fail.
     */
    public static void install(Activity activity) {
        DateScrollSync listener = new DateScrollSync();

        SyncedHorizontalScrollView scrl;

        scrl = (SyncedHorizontalScrollView) activity.findViewById(R.id.date_buttons_hscroll);
        listener.register(scrl);

        scrl = (SyncedHorizontalScrollView) activity.findViewById(R.id.reservation_rows_hscroll);
        listener.register(scrl);
    }

    @Override
    public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
        //If this is set synchronous scroll already do not invoke more scrolls
        if( syncing ){
            return;
        }

        syncing = true;

        //Decide which type od views we got and select direction accordingly
        if(l != oldl) {
            direction = 1; //Then is horizontal scroll we got
        }else if(t != oldt) {
            direction = 2; //Then is vertical scroll we got
        } else {
            //No position change -> nothing to sync
            syncing = false;
            return;
        }

        for (Object o : views) {
            View v = (View) ((ScrollSyncable)o);

            if (v == scrollView) {
                continue;
            }

            //If scroll view matches direction then scroll this view accordingly
            if( ( direction == 1 && v instanceof HorizontalScrollView )
                    || ( direction==2 && v instanceof ScrollView )
                    || ( direction==2 && v instanceof ListView ) ) {
                // The source position is applied as is, so the strips need matching widths to stay
                // aligned.
                v.scrollTo(l, t);
            }
        }

        // This is not reached if scrollTo throws, which would leave syncing disabled for good.
        syncing = false;
    }

    /**
     * No duplicate check is made, and registering replaces the view's previous listener.
     */
    public void register(ScrollSyncable v) {
        this.views.add(v);
        v.setScrollListener(this);
    }
}
