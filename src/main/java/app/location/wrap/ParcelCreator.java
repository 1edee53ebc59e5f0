/*
 * Parcelable creator shared by IntentHolder (type 0) and MessengerHolder (any other type). The
 * type tag chooses both the class built from a Parcel and the array type that newArray returns.
 */
package app.location.wrap;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import reader.ParcelReader;

public final class ParcelCreator implements Parcelable.Creator {
    public final int type;

    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                int end = ParcelReader.readHeaderEnd(parcel);
                Intent intent = null;
                // Reads field headers up to the object's end. Field id 1 yields the Intent and
                // other ids are skipped, so a parcel without that field gives a holder whose
                // intent is null.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The char cast keeps the low 16 bits. For example, a header of 0x00010001
                    // compares as 1, the id under which IntentHolder writes its Intent.
                    if (((char) header) != 1) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        intent = (Intent) ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new IntentHolder(intent);
            default:
                IBinder readStrongBinder = parcel.readStrongBinder();
                return new MessengerHolder(readStrongBinder);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new IntentHolder[i];
            default:
                return new MessengerHolder[i];
        }
    }
}
