/*
 * Shows a text passed in the "tx" intent extra and highlights, ignoring case, each occurrence of
 * the pattern typed in the edit field, both when the pattern changes and when the screen starts.
 * highlightMatches colours the occurrences, then maps them onto the wrapped display lines of the
 * text view and stores those line indexes in matchLines. navigateMatch moves matchIndex through
 * that list from the arrow icons and scrolls the ScrollView to the chosen line. The count label
 * shows how many lines hold a match, not how many occurrences there are.
 */
package gmin.app.reservations.ts.free;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.ThemeUtils;

import java.util.ArrayList;

public class SearchTextAct extends ComponentActivity {
    private String searchText;
    private boolean active;
    /**
     * Position in matchLines of the line currently scrolled to; -1 means no line is chosen yet, so
     * the next navigation starts at the first matching line.
     */
    private int matchIndex;
    private int counter;

    /**
     * Character offsets of each occurrence, in text order, rebuilt by every search with a pattern
     * of two or more characters.
     */
    ArrayList matchOffsets = new ArrayList<Integer>();
    /**
     * Indexes of the display lines, as laid out by the text view, that contain the pattern;
     * navigation and the count label both use this list.
     */
    ArrayList matchLines = new ArrayList<Integer>();

    ComponentActivity activity = this;

    private void highlightMatches() {
        Spannable spanText = new SpannableString(searchText);
        String pattern = ((EditText) findViewById(R.id.pattern_etv)).getText().toString().trim();
        int highlightColor = ThemeUtils.getThemeColor(activity, R.attr.textGreenColor);
        int hits = 0;
        int startIdx = 0;

        // A pattern shorter than two characters after trimming shows the plain text and leaves the
        // previous match lists and count as they were.
        if (pattern.trim().length() < 2) {
            ((TextView) findViewById(R.id.main_text_tv)).setText(searchText);
            return;
        }
        matchOffsets.clear();
        while (startIdx < searchText.length()) {
            // Both sides are lowercased so the search ignores case. Restarting one character after
            // each hit finds overlapping occurrences: "aa" in "aaa" is found at 0 and at 1, and
            // both spans are coloured.
            int startFoundIdx = searchText.toLowerCase().indexOf(pattern.toLowerCase(), startIdx);
            if (startFoundIdx >= 0) {
                matchOffsets.add(hits, startFoundIdx);
                spanText.setSpan(new ForegroundColorSpan(highlightColor), startFoundIdx,
                        (startFoundIdx + pattern.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIdx = startFoundIdx + 1;
                hits++;
            }
            else startIdx = searchText.length();
        }
        ((TextView) findViewById(R.id.main_text_tv)).setText(spanText);

        // The text view's layout gives the end of each wrapped line, so each line's substring can
        // be searched on its own; a line is recorded once, however many occurrences it holds.
        Layout layout = ((TextView) findViewById(R.id.main_text_tv)).getLayout();
        String text = ((TextView) findViewById(R.id.main_text_tv)).getText().toString();
        int lineCount = ((TextView) findViewById(R.id.main_text_tv)).getLineCount();
        int lineStartIdx = 0, lineEndIdx = 0, lineHits = 0;
        matchLines.clear();
        for (int lineIdx=0; lineIdx<lineCount; lineIdx++)
        {
            lineEndIdx = layout.getLineEnd(lineIdx);
            String lineToCheck = text.substring(lineStartIdx, lineEndIdx);
            if (lineToCheck.toLowerCase().indexOf(pattern.toLowerCase(), 0) >= 0) {
                matchLines.add(lineHits, lineIdx);
                lineHits++;
            }
            lineStartIdx = lineEndIdx;
        }
        // Resetting to -1 makes the following downward navigation land on the first matching line
        // instead of moving past it.
        matchIndex = -1;
        if (matchOffsets != null) ((TextView) findViewById(R.id.match_cnt_tv)).setText(String.valueOf(matchLines.size()));
        navigateMatch(R.id.ico_arrow_down);
    }

    private void navigateMatch(int arrowMode)
    {
        if (matchLines == null || matchLines.size() == 0) return;
        // The first navigation after a search selects index 0 whatever the arrow; later ones move
        // by one and stop at the ends, so with three matching lines index 2 stays 2 on down and 0
        // stays 0 on up.
        if (matchIndex == -1) matchIndex = 0;
        else
            if (arrowMode == R.id.ico_arrow_up) {
                if (matchIndex > 0)
                    matchIndex--;
            } else if (arrowMode == R.id.ico_arrow_down)
                if (matchIndex < (matchLines.size() - 1))
                    matchIndex++;
        if (matchIndex != -1)
        {
            Layout layout = ((TextView) findViewById(R.id.main_text_tv)).getLayout();
            // getLineTop gives the top of the line in pixels within the text view, which is used
            // as the ScrollView's vertical offset.
            int y = layout.getLineTop((Integer) matchLines.get(matchIndex));
            (( ScrollView) findViewById(R.id.center_layout)).scrollTo(0, y);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again so the layout padding follows the system bars of the new
        // configuration.
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_text_act);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

        // Match state starts empty; the first search runs from onStart.
        active = false; counter = 0; matchIndex = -1;
        ((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_search));
        searchText = getIntent().getStringExtra("tx");
        ((TextView) findViewById(R.id.main_text_tv)).setText(searchText);
        ((TextView) findViewById(R.id.match_cnt_tv)).setText("0");
        ((EditText) findViewById(R.id.pattern_etv)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                highlightMatches();
            }
        });
        ((ImageView) findViewById(R.id.ico_arrow_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateMatch(view.getId());
            }
        });
        ((ImageView) findViewById(R.id.ico_arrow_down)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateMatch(view.getId());
            }
        });
        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The search runs again each time the activity starts, so the highlights and count are
        // rebuilt on return to this screen.
        highlightMatches();
    }
}
