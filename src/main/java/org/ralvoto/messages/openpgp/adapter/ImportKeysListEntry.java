package org.ralvoto.messages.openpgp.adapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key ring offered for import: its encoded data, master key id, user ids and whether it is a
 * secret ring, and whether the user selected it.
 */
public class ImportKeysListEntry implements Parcelable, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ImportKeysListEntry> CREATOR = new Parcelable.Creator<ImportKeysListEntry>() {
        public ImportKeysListEntry createFromParcel(Parcel in) {
            return new ImportKeysListEntry(in);
        }

        public ImportKeysListEntry[] newArray(int size) {
            return new ImportKeysListEntry[size];
        }
    };

    private final byte[] bytes;
    private final long keyId;
    private final boolean secretKey;
    private final ArrayList<String> userIds;
    private boolean selected;

    public ImportKeysListEntry(PGPKeyRing ring) {
        try {
            this.bytes = ring.getEncoded();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        this.keyId = ring.getPublicKey().getKeyID();
        this.secretKey = ring instanceof PGPSecretKeyRing;
        this.userIds = new ArrayList<String>();
        for (Iterator it = ring.getPublicKey().getUserIDs(); it.hasNext();) {
            userIds.add((String) it.next());
        }
        this.selected = true;
    }

    public ImportKeysListEntry(Parcel in) {
        this.bytes = in.createByteArray();
        this.keyId = in.readLong();
        this.secretKey = in.readInt() != 0;
        this.userIds = in.createStringArrayList();
        this.selected = in.readInt() != 0;
    }

    /** The ring again, as read from its data. */
    public PGPKeyRing getKeyRing() throws IOException {
        try {
            return secretKey ? (PGPKeyRing) new PGPSecretKeyRing(bytes, new JcaKeyFingerprintCalculator())
                : (PGPKeyRing) new PGPPublicKeyRing(bytes, new JcaKeyFingerprintCalculator());
        } catch (org.spongycastle.openpgp.PGPException e) {
            throw new IOException(e.getMessage());
        }
    }

    public long getKeyId() {
        return keyId;
    }

    public boolean isSecretKey() {
        return secretKey;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
        dest.writeLong(keyId);
        dest.writeInt(secretKey ? 1 : 0);
        dest.writeStringList(userIds);
        dest.writeInt(selected ? 1 : 0);
    }
}
