/*
 * Reads in the layout ParcelWriter produces. readObjectEnd gives the position where the object
 * ends. Each field header is then read and the field either read or passed over with skipField.
 * checkEnd confirms that reading stopped exactly at the object's end.
 */
package app.parcel.util;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Reads the numbered fields that ParcelWriter writes.
 */
public abstract class ParcelReader {
    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int fieldId(int header) {
        // Keeps the low 16 bits: header 0xFFFF0002 gives field 2.
        return header & 0xFFFF;
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int readObjectEnd(Parcel parcel) {
        int header = readFieldHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (fieldId(header) != ParcelWriter.OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches a size that overflows int, and the second test rejects an object
        // that reaches past the data.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /**
     * An empty field reads as null.
     */
    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // Jumps to start + size rather than trusting where readString stopped, so any padding
        // inside the field is passed over.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    // The size follows the header, unless the header's high bits hold it.
    private static int readSize(Parcel parcel, int header) {
        // Example: 0xFFFF0002 has all high bits set, so the size comes from the next int;
        // 0x00080002 gives a size of 8 and no extra int is read.
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }
}
