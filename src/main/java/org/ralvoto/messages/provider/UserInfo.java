package org.ralvoto.messages.provider;

/**
 * A sender of e-messages as cached in ralvoto_users: jid, user id (address), phone, client id.
 */
public final class UserInfo {
    private long id;
    private String jid;
    private String userId;
    private String phone;
    private String clientId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "UserInfo[id=" + id + ", jid=" + jid + ", userId=" + userId + ", phone=" + phone
                + ", clientId=" + clientId + ", updateTime=" + updateTime + "]";
    }
}
