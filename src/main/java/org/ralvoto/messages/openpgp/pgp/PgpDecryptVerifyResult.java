package org.ralvoto.messages.openpgp.pgp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a decryption: whether the key's passphrase is still needed, and the signature found
 * (key id, user id, whether it checked out).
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
    private boolean symmetricPassphraseNeeded;
    private long signatureKeyId;
    private String signatureUserId;
    private boolean signatureSuccess;
    private boolean signatureUnknown;

    public PgpDecryptVerifyResult() {
    }

    private PgpDecryptVerifyResult(Parcel in) {
        keyPassphraseNeeded = in.readInt() != 0;
        symmetricPassphraseNeeded = in.readInt() != 0;
        signatureKeyId = in.readLong();
        signatureUserId = in.readString();
        signatureSuccess = in.readInt() != 0;
        signatureUnknown = in.readInt() != 0;
    }

    public boolean isKeyPassphraseNeeded() {
        return keyPassphraseNeeded;
    }

    public void setKeyPassphraseNeeded(boolean needed) {
        this.keyPassphraseNeeded = needed;
    }

    public boolean isSymmetricPassphraseNeeded() {
        return symmetricPassphraseNeeded;
    }

    public void setSymmetricPassphraseNeeded(boolean needed) {
        this.symmetricPassphraseNeeded = needed;
    }

    public long getSignatureKeyId() {
        return signatureKeyId;
    }

    public void setSignatureKeyId(long keyId) {
        this.signatureKeyId = keyId;
    }

    public String getSignatureUserId() {
        return signatureUserId;
    }

    public void setSignatureUserId(String userId) {
        this.signatureUserId = userId;
    }

    public boolean isSignatureSuccess() {
        return signatureSuccess;
    }

    public void setSignatureSuccess(boolean success) {
        this.signatureSuccess = success;
    }

    public boolean isSignatureUnknown() {
        return signatureUnknown;
    }

    public void setSignatureUnknown(boolean unknown) {
        this.signatureUnknown = unknown;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyPassphraseNeeded ? 1 : 0);
        dest.writeInt(symmetricPassphraseNeeded ? 1 : 0);
        dest.writeLong(signatureKeyId);
        dest.writeString(signatureUserId);
        dest.writeInt(signatureSuccess ? 1 : 0);
        dest.writeInt(signatureUnknown ? 1 : 0);
    }
}
