/*
 * Wraps an Intent so that it can cross a Parcel. writeToParcel writes the Intent as field 1 inside
 * an object header, and ParcelCreator type 0 reads that field back into a new holder.
 */
package app.location.wrap;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.BaseParcelable;
import writer.ParcelWriter;

public final class IntentHolder extends BaseParcelable {

    public static final Parcelable.Creator<IntentHolder> CREATOR = new ParcelCreator(0);
    public final Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.intent, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
