package org.ralvoto.messages.provider;

/**
 * A user of the e-message service as cached in ralvoto_users: the e-message id (eid), the
 * client id (cid) of its device, its jid and phone number. The jid resource pieces are read
 * under the names the callers give them (user name / contact id: the cid, device id: the
 * number).
 */
public final class ContactInfo {
    /** A cached entry older than this is looked up again. */
    private static final long EXPIRY_MS = 24L * 60L * 60L * 1000L;

    private long id;
    private String jid;
    private String eid;
    private String cid;
    private String number;
    private Long updateTime;

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRalvotoId() {
        return eid;
    }

    public String getUserName() {
        return cid;
    }

    public String getContactId() {
        return cid;
    }

    public String getDeviceId() {
        return number;
    }

    public boolean isExpired() {
        return updateTime == null || System.currentTimeMillis() - updateTime.longValue() > EXPIRY_MS;
    }

    @Override
    public String toString() {
        return "ContactInfo[id=" + id + ", jid=" + jid + ", eid=" + eid + ", cid=" + cid
                + ", number=" + number + ", updateTime=" + updateTime + "]";
    }
}
