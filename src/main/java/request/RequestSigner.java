package request;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Seals each value of a web calendar request: the value, Base64 (URL-safe), a dot, and the Base64
 * of its SHA-256 digest, so the server can tell a whole value from a cut or damaged one. The
 * digest has no key, so it does not stop a deliberate change. Callers prefix the value with the
 * current millisecond first, so equal values never go out alike.
 */
public class RequestSigner {

	public String sign(String text) {
		byte[] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			digest = new byte[0];
		}
		int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
		return Base64.encodeToString(data, flags) + "." + Base64.encodeToString(digest, flags);
	}

	/** Makes a signed value safe to put in a URL query or a form body. */
	public static String encode(String signed) {
		try {
			return URLEncoder.encode(signed, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
