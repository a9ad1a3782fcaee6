/*
 * Turns a stored service-item string into display rows: one per service found in the database,
 * showing its default duration and price, plus a final totals row. A rate of -1 on an entry falls
 * back to the service's stored price. The currency label is the first token of the payment-units
 * setting. The totals row is added only when at least one service row was built.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;

import app.schedule.views.RateEntry;
import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public class ServiceItemLoader {
    /**
     * Used as the name of the totals row so it can be told apart from the per-service rows.
     */
    public final String placeholderKey = "S00R00U00N";

    private void castItems(ArrayList<ReservationResult> lst){
        for(ReservationResult e: lst){

        }
    }
    public ArrayList<ReservationResult> buildServiceItems(Context ctx, DatabaseHelper dh, String serviceItmStr2Parse){
        ArrayList<ReservationResult> items = new ArrayList<>();
        double tots = 0f;
        int durs = 0; boolean has = false;
        String sttng = ConfigStore.getConfigValue(ctx, ctx.getString(R.string.appCfg_paymentUnits)).trim();
        // Splits on commas or spaces; "EUR, USD" gives the label " EUR".
        String[] parts = sttng.split("[,\\ ]");
        String curr = " "+parts[0];
        ArrayList<RateEntry> serviceItems = ReservationDb.parseServiceItems(serviceItmStr2Parse);
        for(RateEntry s: serviceItems){
            // The entry's getStartMillis value is the lookup key, and it is stored in the row;
            // entries with no stored values are skipped and add nothing to the totals.
            ContentValues vals = ServiceDao.getServiceValues(s.getStartMillis(), ctx, dh);
            if(vals == null || vals.size() <= 0) continue;
            // a rate of -1 means the service's default price applies
            double co = s.getRate()!= -1f ? s.getRate() : vals.getAsDouble(ctx.getString(R.string.tc_srvc_price)).doubleValue();
            tots += co;
            // Duration always comes from the service's default, whatever rate the entry carries.
            durs += vals.getAsInteger(ctx.getString(R.string.tc_srvc_def_dur_mins)).intValue();
            String msg = DateUtils.formatDuration(ctx, vals.getAsInteger(ctx.getString(R.string.tc_srvc_def_dur_mins)) )
                    +" / "+ co +" "+curr;
            items.add(new ReservationResult(vals.getAsString(ctx.getString(R.string.tc_srvc_name)),
                    msg, 0,
                    s.getStartMillis(), 1));
            has = true;
        }
        if(has==true){
            // Whole totals print without decimals and others with two, so 30.0 shows "30" and 30.5
            // shows "30.50".
            int dig = tots % 1 !=0? 2: 0;
            String msg = DateUtils.formatDuration(ctx, durs) +" / "
                    + String.format("%."+ dig + "f", tots ) +curr;
            // The totals row carries the summed price as a number, and -1 where service rows keep
            // their key.
            items.add(new ReservationResult(placeholderKey,
                    msg, tots,
                    -1, 1));
        }
        castItems(items);
        return items;
    }
}
