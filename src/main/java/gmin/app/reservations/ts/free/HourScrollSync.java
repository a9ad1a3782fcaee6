package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Keeps the hour button column and the centre appointment area scrolled together vertically.
 */
public class HourScrollSync implements ScrollSyncListener {
    private ArrayList views = new ArrayList(4);

    /**
     * Re-entry guard. The scrollTo calls made below fire this listener again, and without the
     * guard the views would keep bouncing scroll events back and forth.
     */
    private volatile boolean syncing = false;

    private int direction = 1;

    /**
     * Both views must be SyncedScrollView in the layout, or the casts throw ClassCastException.
     */
    public static void install(Activity activity) {
        HourScrollSync listener = new HourScrollSync();

        SyncedScrollView scrl;

        scrl = (SyncedScrollView) activity.findViewById(R.id.hour_btns_scroll);
        listener.register(scrl);

        scrl = (SyncedScrollView) activity.findViewById(R.id.center_appointments_vvs);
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
            // Every registered object must also be a View, which register cannot enforce.
            View v = (View) ((ScrollSyncable)o);

            if (v == scrollView) {
                continue;
            }
            
            //If scroll view matches direction then scroll this view accordingly
            if( ( direction == 1 && v instanceof HorizontalScrollView )
                    || ( direction==2 && v instanceof ScrollView )
                    || ( direction==2 && v instanceof ListView ) ) {
                v.scrollTo(l, t);
            }
        }

        // The flag is reset only on normal exit. If scrollTo throws, syncing stays true and all
        // later events are ignored.
        syncing = false;
    }

    /**
     * A view registered twice would be scrolled twice. The listener replaces any earlier one on
     * the view.
     */
    public void register(ScrollSyncable v) {
        this.views.add(v);
        v.setScrollListener(this);
    }
}
