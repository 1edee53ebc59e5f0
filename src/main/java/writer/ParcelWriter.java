package writer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the safe-parcel layout: each object and field starts with a header int holding its id in
 * the low 16 bits and 0xFFFF in the high 16, followed by an int with the size of what follows, so
 * a reader can skip fields it doesn't know.
 */
public final class ParcelWriter {

    /**
     * Writes a header with a size still to be filled and returns where the content starts.
     */
    public static int beginObject(Parcel parcel, int id) {
        // The 0xFFFF in the high bits tells ParcelReader.readSize that the size is in the next
        // int.
        parcel.writeInt(0xFFFF0000 | id);
        // A placeholder: finishObject overwrites it with the real size.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Fills in the size of the content written since start.
     */
    public static void finishObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // The size int sits in the 4 bytes just before start. For example, start 8 and end 20
        // write 12 at position 4.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        // Returns to the end so writing can continue after the object.
        parcel.setDataPosition(end);
    }

    /**
     * A null value writes no field at all.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        // The value's own fields are written inside this field's header and size.
        int start = beginObject(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObject(parcel, start);
    }
}
