package parcel;

import android.os.Parcelable;

/**
 * A Parcelable written in the safe-parcel layout (see {@link writer.ParcelWriter}).
 */
public abstract class BaseParcelable implements Parcelable {

    @Override
    public final int describeContents() {
        // 0 means no file descriptors. The method is final, so this holds for every subclass.
        return 0;
    }
}
