/*
 * Serializes a parcelable object to raw bytes through a pooled Parcel, which is recycled after the
 * bytes are copied out.
 */
package app.parcel.util;

import android.os.Parcel;

public abstract class ParcelUtils {
    public static byte[] marshall(WritableParcel obj) {
        Parcel obtain = Parcel.obtain();
        obj.writeToParcel(obtain, 0);
        byte[] data = obtain.marshall();
        obtain.recycle();
        return data;
    }
}
