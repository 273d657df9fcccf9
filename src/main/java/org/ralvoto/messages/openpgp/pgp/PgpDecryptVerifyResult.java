package org.ralvoto.messages.openpgp.pgp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a decryption: whether the key's passphrase is still needed.
 */
public class PgpDecryptVerifyResult implements Parcelable {

    public static final Parcelable.Creator<PgpDecryptVerifyResult> CREATOR = new Parcelable.Creator<PgpDecryptVerifyResult>() {
        public PgpDecryptVerifyResult createFromParcel(Parcel in) {
            return new PgpDecryptVerifyResult(in);
        }

        public PgpDecryptVerifyResult[] newArray(int size) {
            return new PgpDecryptVerifyResult[size];
        }
    };

    private boolean keyPassphraseNeeded;

    public PgpDecryptVerifyResult() {
    }

    private PgpDecryptVerifyResult(Parcel in) {
        keyPassphraseNeeded = in.readInt() != 0;
    }

    public boolean isKeyPassphraseNeeded() {
        return keyPassphraseNeeded;
    }

    public void setKeyPassphraseNeeded(boolean needed) {
        this.keyPassphraseNeeded = needed;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyPassphraseNeeded ? 1 : 0);
    }
}
