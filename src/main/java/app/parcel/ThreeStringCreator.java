/*
 * Rebuilds a ThreeStringParcel from a parcel written as a tagged object. It reads the object's end
 * position, then loops over field headers. Ids 1, 2 and 3 are read as strings and any other id is
 * skipped. Finally it checks the read position against that end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ThreeStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String first = null;
        int end = app.parcel.util.ParcelReader.readObjectEnd(parcel);
        String second = null;
        String third = null;
        // Fields may arrive in any order; a field absent from the parcel leaves its value null.
        while (parcel.dataPosition() < end) {
            int header = app.parcel.util.ParcelReader.readFieldHeader(parcel);
            int id = app.parcel.util.ParcelReader.fieldId(header);
            if (id == 1) {
                first = app.parcel.util.ParcelReader.readString(parcel, header);
            } else if (id == 2) {
                second = app.parcel.util.ParcelReader.readString(parcel, header);
            } else if (id != 3) {
                app.parcel.util.ParcelReader.skipField(parcel, header);
            } else {
                third = app.parcel.util.ParcelReader.readString(parcel, header);
            }
        }
        app.parcel.util.ParcelReader.checkEnd(parcel, end);
        return new ThreeStringParcel(first, second, third);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ThreeStringParcel[i];
    }
}
