/*
 * Returning 0 says that no file descriptors are carried; describeContents is final, so subclasses
 * keep that answer.
 */
package app.parcel.util;

/**
 * Base of the field-numbered parcelables; they describe no special contents.
 */
public abstract class BaseParcelable implements WritableParcel {
    @Override
    public final int describeContents() {
        return 0;
    }
}
