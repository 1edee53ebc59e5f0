package reader;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the safe-parcel layout that {@link writer.ParcelWriter} writes.
 */
public final class ParcelReader {

    /**
     * Reads the object header (id 20293) and returns the position where the object ends.
     */
    public static int readHeaderEnd(Parcel parcel) {
        int header = parcel.readInt();
        // The size comes before the id check, so the position is past the size int either way.
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        // The end is measured from after the size int.
        int end = start + size;
        // end < start catches a negative size or an int overflow. end > dataSize catches a size
        // longer than the parcel.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void skipField(Parcel parcel, int header) {
        // Moves past the field's content without reading it. This is how unknown field ids are
        // skipped.
        parcel.setDataPosition(parcel.dataPosition() + readSize(parcel, header));
    }

    public static Parcelable readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A zero size reads as null and leaves the position unchanged.
        if (size == 0) {
            return null;
        }
        Parcelable value = (Parcelable) creator.createFromParcel(parcel);
        // The position moves to the field's end whatever the creator read, so extra bytes in the
        // field are skipped.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    /**
     * The size is in the header's high 16 bits, or in the next int when those are 0xFFFF.
     */
    private static int readSize(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            // The mask is needed because >> keeps the sign bit. For example, header 0x00080001
            // gives size 8.
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }
}
