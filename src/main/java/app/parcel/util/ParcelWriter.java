/*
 * Each begin writes a header and a size placeholder, and the matching end goes back and fills in
 * the size. For that reason begin and end calls must pair up and nest, inner objects closing
 * before outer ones. ParcelReader reads the result.
 */
package app.parcel.util;

import android.os.Parcel;

/**
 * Writes an object as numbered fields. Each field has a header int: the field id in the low 16
 * bits and 0xFFFF in the high ones, followed by an int with the size of the data that follows.
 */
public abstract class ParcelWriter {
    /**
     * Field id of the header that opens an object.
     */
    static final int OBJECT_HEADER = 20293;

    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_HEADER);
    }

    public static void endObject(Parcel parcel, int start) {
        endField(parcel, start);
    }

    /**
     * A null value is left out, or written as an empty field when writeNull is set.
     */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(0xFFFF0000 | id);
                // ParcelReader.readString turns this zero-size field back into null.
                parcel.writeInt(0);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        endField(parcel, start);
    }

    // Writes the header with a size of 0 and returns where the data starts.
    private static int beginField(Parcel parcel, int id) {
        // id must fit in 16 bits; a larger id would change the high bits the reader uses to find
        // the size.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Goes back to fill in the size, then returns to the end.
    private static void endField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // The size int sits 4 bytes before the data. Example: data starting at 108 and ending at
        // 124 writes 16 at position 104.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
