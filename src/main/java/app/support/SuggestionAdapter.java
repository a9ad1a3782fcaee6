/*
 * Feeds an autocomplete list from a fixed array of strings, showing only items that contain the
 * typed text, ignoring case. When a suggestion is picked, the filter finds the first StampedMap
 * key whose value equals that text and stamps it. The count given to the list comes from
 * visibleCount, which only the overridden notifyDataSetChanged refreshes, so changes to
 * filteredItems show only after that call.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Set;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {
    StampedMap suggestionMap;
    private ArrayList filteredItems;
    private ArrayList allItems;
    /**
     * Starts at 0, so the list shows nothing until the first filter result is published, even
     * though filteredItems already holds every item.
     */
    private int visibleCount = 0;
    
    public SuggestionAdapter(Context context, int textViewResourceId, String[] items, StampedMap suggestionMap){
        super(context, R.layout.cu_sugestion_list_item, items);
        this.suggestionMap = suggestionMap;
        this.filteredItems = new ArrayList();
        this.allItems = new ArrayList();
        for (int i=0; i<items.length; i++) {
        	this.filteredItems.add(items[i]);
        	this.allItems.add(items[i]);
        }
    }

    @Override
    public String getItem(int i) {
    	// Returns an empty string instead of failing for positions past the end of the filtered
    	// list.
    	if (filteredItems.isEmpty()) {
    		return "";
    	} else {
    		return i < filteredItems.size() ? (String) filteredItems.get(i) : "";
    	}
    }

    @Override
    public int getCount() {
        return visibleCount;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
        	
        	// Compares trimmed text, so values differing only in surrounding spaces still match;
        	// with duplicate values the first key found is stamped.
        	@Override
        	public String convertResultToString(Object resultValue) {
        		// set the entity ID stamp in the suggestionMap:
        		for (Long stampKey : (Set<Long>)suggestionMap.keySet()) {
        			if (((String) suggestionMap.get(stampKey)).trim().equals(resultValue.toString().trim())) {
        				suggestionMap.setStamp(stampKey);
        				break;
        			}
        		}
        		return (String) resultValue;
        	}
        	
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint returns empty results with count 0; otherwise filteredItems is
                // rebuilt in place from a copy of allItems.
                if(constraint != null) {
                    ArrayList tempList=(ArrayList)allItems.clone();

                    filteredItems.clear();
                    ArrayList suggestions = (ArrayList)filteredItems.clone();
                    suggestions.clear();
                    String mask = constraint.toString().toLowerCase();
                    if ( ! mask.isEmpty()) {
                        mask = ".*" + mask.toLowerCase() + ".*";
                    }  else {
                        mask = ".*";
                    }
                    mask = mask.toLowerCase();
                   for (int i = 0; i<tempList.size(); i++) {
                        // Plain case-insensitive substring test: typing "an" matches both "Anna"
                        // and "Joan".
                        if ((((String) tempList.get(i)).toLowerCase().contains(constraint.toString().toLowerCase()))) {
                        	suggestions.add((String) tempList.get(i));
                        	filteredItems.add((String) tempList.get(i));
                        }
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if(results!=null && results.count>0) {
                	// Going through the override refreshes visibleCount, which is what makes the
                	// new matches appear.
                	notifyDataSetChanged();
                }
                else {
	                if (filteredItems != null) {
	                	if (filteredItems.size() == 0) {
	                		// Called here, on the main thread, so visibleCount drops to 0 when
	                		// nothing matches.
	                		notifyDataSetChanged();
	                	}
	                }
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	String name = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.cu_sugestion_list_item, parent, false);
        }
        TextView cuNameTextView = (TextView) convertView.findViewById(R.id.cu_name_tv);
        if (cuNameTextView != null) {
        	cuNameTextView.setText(name);
        }

        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	// The count follows the size of filteredItems at notify time, so 3 matches give getCount
    	// 3.
    	this.visibleCount = this.filteredItems.size();
    	super.notifyDataSetChanged();
    }

}
