/*
 * A Long-to-String HashMap carrying an extra stamp, initially -1, and a tag.
 */
package app.support;

import java.util.HashMap;

public class StampedMap extends HashMap<Long, String> {

	long stamp = -1;
	String tag = null;
	

	public void setStamp(long stamp){
		this.stamp = stamp;
	}

}
