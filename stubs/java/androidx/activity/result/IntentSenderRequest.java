/*
 * Stand-in for the androidx intent sender request: what startIntentSenderForResult needs.
 */
package androidx.activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderRequest implements Parcelable {
    private final IntentSender m_intentSender;
    private final Intent m_fillInIntent;
    private final int m_flagsMask;
    private final int m_flagsValues;

    public IntentSenderRequest(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues) {
        m_intentSender = intentSender;
        m_fillInIntent = fillInIntent;
        m_flagsMask = flagsMask;
        m_flagsValues = flagsValues;
    }

    public IntentSender f() {
        return m_intentSender;
    }

    public Intent c() {
        return m_fillInIntent;
    }

    public int d() {
        return m_flagsMask;
    }

    public int e() {
        return m_flagsValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(m_intentSender, flags);
        dest.writeParcelable(m_fillInIntent, flags);
        dest.writeInt(m_flagsMask);
        dest.writeInt(m_flagsValues);
    }

    public static final Creator<IntentSenderRequest> CREATOR = new Creator<IntentSenderRequest>() {
        @Override
        public IntentSenderRequest createFromParcel(Parcel in) {
            ClassLoader loader = IntentSenderRequest.class.getClassLoader();
            return new IntentSenderRequest(in.readParcelable(loader), in.readParcelable(loader), in.readInt(), in.readInt());
        }

        @Override
        public IntentSenderRequest[] newArray(int size) {
            return new IntentSenderRequest[size];
        }
    };
}
