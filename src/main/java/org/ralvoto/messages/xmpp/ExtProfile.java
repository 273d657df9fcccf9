package org.ralvoto.messages.xmpp;

import java.util.ArrayList;

/**
 * What an occupant shows beyond the room: communities (JIDs), shared file names and the gifts
 * received and given (GiftRecord).
 */
public final class ExtProfile {

    private final ArrayList accList;
    private final ArrayList fileList;
    private final ArrayList gottenGifts;
    private final ArrayList givenGifts;

    ExtProfile(ArrayList accList, ArrayList fileList, ArrayList gottenGifts, ArrayList givenGifts) {
        this.accList = accList;
        this.fileList = fileList;
        this.gottenGifts = gottenGifts;
        this.givenGifts = givenGifts;
    }

    public ArrayList getAccList() {
        return accList;
    }

    public ArrayList getFileList() {
        return fileList;
    }

    public ArrayList getGottenGifts() {
        return gottenGifts;
    }

    public ArrayList getGivenGifts() {
        return givenGifts;
    }
}
