// Stand-in for the shrunk x6.a_2, the Google HTTP client's JSON factory: the served GsonFactory.
package x6;

import com.google.api.client.json.gson.GsonFactory;

public class a_2 extends GsonFactory {
}
