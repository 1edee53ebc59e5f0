/*
 * Parcelable wrapper around a Messenger built from a binder. It writes only the binder, and
 * ParcelCreator type 1 rebuilds the holder from that binder. Equality and hashing both go through
 * the binder, so two holders made from the same binder compare equal and hash alike.
 */
package app.location.wrap;

import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public final class MessengerHolder implements Parcelable {

    public final Messenger messenger;

    public MessengerHolder(IBinder iBinder) {
        this.messenger = new Messenger(iBinder);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            IBinder iBinder = this.messenger.getBinder();
            // An argument that is not a MessengerHolder throws on the cast, which is caught and
            // gives false.
            return iBinder.equals(((MessengerHolder) obj).messenger.getBinder());
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.messenger.getBinder().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStrongBinder(this.messenger.getBinder());
    }

    public static final Parcelable.Creator<MessengerHolder> CREATOR = new ParcelCreator(1);

}
