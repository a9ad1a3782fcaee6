package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Keeps the service list and the reservation rows scrolled together vertically.
 */
public class ServiceScrollSync implements ScrollSyncListener {
    private ArrayList views = new ArrayList(4);

    /**
     * Stops our own scrollTo calls from starting another sync pass.
     */
    private volatile boolean syncing = false;

    private int direction = 1;

    /**
     * Both ids must resolve to SyncedScrollView, or the casts throw.
     */
    public static void install(Activity activity) {
        ServiceScrollSync listener = new ServiceScrollSync();

        SyncedScrollView scrl;

        scrl = (SyncedScrollView) activity.findViewById(R.id.srvcs_vscroll);
        listener.register(scrl);

        scrl = (SyncedScrollView) activity.findViewById(R.id.reservation_rows_vscroll);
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
                // The exact (l, t) position is copied, so both views need equal row heights to
                // stay aligned.
                v.scrollTo(l, t);
            }
        }

        // This is skipped if scrollTo throws, which leaves syncing stuck at true.
        syncing = false;
    }

    /**
     * No duplicate check is made, and this replaces the view's previous scroll listener.
     */
    public void register(ScrollSyncable v) {
        this.views.add(v);
        v.setScrollListener(this);
    }
}
