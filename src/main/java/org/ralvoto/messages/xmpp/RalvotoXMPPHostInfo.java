package org.ralvoto.messages.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the XMPP server is: host, port and service (domain) name. The values come from the
 * settings "ralvoto.xmpp.host", "ralvoto.xmpp.port" and "ralvoto.xmpp.service" (system
 * properties), which point at this machine unless set otherwise.
 */
public class RalvotoXMPPHostInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new HostInfoCreator();

    private String host;
    private int port;
    private String serviceName;

    public RalvotoXMPPHostInfo() {
        this.host = System.getProperty("ralvoto.xmpp.host", "127.0.0.1");
        this.serviceName = System.getProperty("ralvoto.xmpp.service", "xmpp.example");
        int p;
        try {
            p = Integer.parseInt(System.getProperty("ralvoto.xmpp.port", "5222"));
        } catch (NumberFormatException e) {
            p = 5222;
        }
        this.port = p;
    }

    public RalvotoXMPPHostInfo(Parcel in) {
        this.host = in.readString();
        this.port = in.readInt();
        this.serviceName = in.readString();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(serviceName);
    }
}
