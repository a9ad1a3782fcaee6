/*
 * Static helpers for the reservation list: a highlighted search snippet, the stored start and end
 * of a date period in SharedPreferences, and the selection checkboxes. The checkbox helpers walk
 * the same tree, cb_rows_ll whose LinearLayout children hold ReservationCheckBox items, so they
 * only see boxes exactly two levels below it. toggleSelectionRow switches the screen in and out of
 * that selection mode, and countSelected either counts checked boxes or also deletes their
 * reservations.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.support.DatabaseHelper;
import app.support.ReservationDb;
import app.support.ThemeUtils;

import java.util.Calendar;

public abstract class SelectionUtils {

    /*
     * Returns highlighted string.
     * */
    public static SpannableString highlightMatches (Context context, String message, String highlightText, int maxSize, boolean colorize){
        //Handle the new line item
        String temp = message.replace("\n"," ");

        // If the first case-insensitive match starts past half of maxSize, the text is cut to
        // begin maxSize/2 characters before it with an ellipsis prefix, e.g. maxSize 40 and a
        // match at 50 keeps text from index 30; no match gives -1 and no cut.
        if(temp.toLowerCase().indexOf(highlightText.toLowerCase())>maxSize/2){
            temp = "..."+temp.substring(temp.toLowerCase().indexOf(highlightText.toLowerCase()) - maxSize/2);
        }

        // Then it is capped at maxSize characters, counting the ellipsis prefix, with another
        // ellipsis appended.
        if(temp.length()>maxSize)
            temp = temp.substring(0, maxSize)+"...";

        SpannableString matchSnippet = new SpannableString(temp);

        // Coloring needs at least two non-blank search characters; themes with index 4 or higher
        // use the red attribute instead of green.
        if(colorize && highlightText.trim().length()>=2){
            int matchColor = ThemeUtils.getThemeColor(context, R.attr.textGreenColor);
            if(ThemeUtils.getThemeIndex(context)>=4){
                matchColor = ThemeUtils.getThemeColor(context, R.attr.textRedColor);
            }

            //Hightlight text in word
            int indexOf=0;
            // Each search restarts one past the previous match start, so overlapping matches are
            // all spanned, e.g. aa in aaa marks positions 0 and 1; a failed search sets indexOf to
            // the end to stop.
            while(indexOf<temp.length()){
                indexOf = temp.toLowerCase().indexOf(highlightText.toLowerCase(), indexOf);

                if(indexOf<0){
                    indexOf = matchSnippet.length();
                }else{
                    indexOf++;

                    // Each span runs from the match start for the search text's length, with a
                    // fixed background color and the theme color for the text.
                    matchSnippet.setSpan(new BackgroundColorSpan(0x33BBBBBB), indexOf-1, indexOf+highlightText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    matchSnippet.setSpan(new ForegroundColorSpan(matchColor), indexOf-1, indexOf+highlightText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return matchSnippet;
    }

    /**
     * Returns the stored start or end of a period in epoch milliseconds; each boundary uses its
     * own preferences file with a key of the same name.
     */
    public static long loadBoundary(Context context, boolean periodStart){
        Calendar result = Calendar.getInstance();

        try{
            String refName = "spsft";
            if(!periodStart){
                refName = "spstt";
            }
            SharedPreferences spref = context.getSharedPreferences(refName, Context.MODE_PRIVATE);

            if(spref.contains(refName)){
                result.setTimeInMillis(spref.getLong(refName, 0));
            }else{
                // Defaults when nothing is stored: the end is one month from now at 23:58:00, the
                // start is today at 00:00:00; milliseconds keep the current value.
                if(!periodStart){
                    result.set(Calendar.SECOND, 0);
                    result.set(Calendar.HOUR_OF_DAY, 23);
                    result.set(Calendar.MINUTE, 58);
                    result.add(Calendar.MONTH, 1);
                }else{
                    result.set(Calendar.SECOND, 0);
                    result.set(Calendar.HOUR_OF_DAY, 0);
                    result.set(Calendar.MINUTE, 0);
                }
            }
        }catch(Exception e){}

        // Exceptions are ignored, so the current time, possibly partly adjusted, is returned.
        return result.getTimeInMillis();
    }

	/**
	 * Checking or unchecking the all box sets every ReservationCheckBox in the rows to that same
	 * state.
	 */
	static void bindSelectAll(final Activity activity){
		CheckBox allReservationsCb = (CheckBox)activity.findViewById(R.id.all_cb);
		allReservationsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				if(activity!=null){
                    LinearLayout rowsList = (LinearLayout)activity.findViewById(R.id.cb_rows_ll);

                    for(int i=0; i<rowsList.getChildCount(); i++){
                        if(rowsList.getChildAt(i) instanceof LinearLayout){
                            LinearLayout rowTr = (LinearLayout)rowsList.getChildAt(i);

                            for(int j=0; j<rowTr.getChildCount(); j++){
                                if(rowTr.getChildAt(j) instanceof ReservationCheckBox){
                                    ((ReservationCheckBox)rowTr.getChildAt(j)).setChecked(isChecked);
                                }
                            }
                        }
                    }

				}
			}
		});
	}

    /**
     * Writes with commit, which blocks until the value is saved; any exception is ignored.
     */
    public static void saveBoundary(Context context, boolean periodStart, long timestamp){
        try{
            String refName = "spsft";
            if(!periodStart){
                refName = "spstt";
            }

            SharedPreferences spref = context.getSharedPreferences(refName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = spref.edit();
            edit.putLong(refName, timestamp);
            edit.commit();
        }catch(Exception e){}
    }

    /**
     * Returns how many boxes are checked; with countOnly false and a non-null reader each checked
     * reservation is also deleted, and the count still includes it.
     */
    static int countSelected(Activity activity, DatabaseHelper daysContentReader, boolean countOnly){
        int result = 0;

        LinearLayout rowsList = (LinearLayout)activity.findViewById(R.id.cb_rows_ll);

            for(int j=0; j<rowsList.getChildCount(); j++){
                if(rowsList.getChildAt(j) instanceof LinearLayout){
                    LinearLayout rowTr = (LinearLayout)rowsList.getChildAt(j);

                    for(int k=0; k<rowTr.getChildCount(); k++){
                        if(rowTr.getChildAt(k) instanceof ReservationCheckBox){

                            if(((ReservationCheckBox)rowTr.getChildAt(k)).isChecked()){
                                result++;

                                if(countOnly)
                                    continue;

                                if(daysContentReader!=null){
                                    ReservationDb.deleteReservation(((ReservationCheckBox)rowTr.getChildAt(k)).getReservationId(), activity, daysContentReader);
                                }
                            }
                        }
                    }
                }
            }

        return result;
    }

    static void toggleSelectionRow(Activity activity){
        // Flips between selection mode, where the all row, checkbox rows and delete button show
        // and ok hides, and the normal view, which reverses each.
        if (((RelativeLayout) activity.findViewById(R.id.allCboxRow_ll)).getVisibility() == View.VISIBLE) {
            ((RelativeLayout) activity.findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).setVisibility(View.GONE);
            ((ImageButton) activity.findViewById(R.id.delBtn_btn)).setVisibility(View.GONE);
            ((ImageButton) activity.findViewById(R.id.ok_btn)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) activity.findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
            ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).setVisibility(View.VISIBLE);
            ((ImageButton) activity.findViewById(R.id.delBtn_btn)).setVisibility(View.VISIBLE);
            ((ImageButton) activity.findViewById(R.id.ok_btn)).setVisibility(View.GONE);
        }
    }
}
