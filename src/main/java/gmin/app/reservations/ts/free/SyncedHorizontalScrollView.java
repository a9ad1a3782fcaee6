/*
 * Horizontal scroll view that passes each scroll change, with itself as the source, to an optional
 * ScrollSyncListener, so that other views can follow its position.
 */
package gmin.app.reservations.ts.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SyncedHorizontalScrollView extends HorizontalScrollView implements ScrollSyncable {
    private ScrollSyncListener scrollListener = null;

    public SyncedHorizontalScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSyncListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        /** Global listener */
        if (scrollListener !=null)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    public void setScrollListener (ScrollSyncListener sl) {
        scrollListener = sl;
    }

}
