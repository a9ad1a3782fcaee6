package app.parcel.util;

import android.os.Parcelable;

/**
 * A Parcelable written as an object of numbered fields (ParcelWriter) and read back by field id
 * (ParcelReader).
 */
public interface WritableParcel extends Parcelable {
}
