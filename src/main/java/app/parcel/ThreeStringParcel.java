/*
 * Immutable holder of three nullable strings. It writes itself as a tagged parcel object that
 * ThreeStringCreator reads back.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ThreeStringParcel extends app.parcel.util.BaseParcelable {
    /**
     * The framework looks up this static CREATOR field to unparcel instances.
     */
    public static final Parcelable.Creator<ThreeStringParcel> CREATOR = new ThreeStringCreator();
    public final String firstField;
    public final String secondField;
    public final String thirdField;

    public ThreeStringParcel(String first, String second, String third) {
        this.firstField = first;
        this.secondField = second;
        this.thirdField = third;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 3 here must match the ids ThreeStringCreator reads. The start value is
        // passed to endObject to close the object.
        int start = app.parcel.util.ParcelWriter.beginObject(parcel);
        app.parcel.util.ParcelWriter.writeString(parcel, 1, this.firstField, false);
        app.parcel.util.ParcelWriter.writeString(parcel, 2, this.secondField, false);
        app.parcel.util.ParcelWriter.writeString(parcel, 3, this.thirdField, false);
        app.parcel.util.ParcelWriter.endObject(parcel, start);
    }
}
