// Stand-in for the maker's closed cloud messaging client (com.hpplay.imsdk), which no registry serves.
package com.hpplay.imsdk;

/**
 * What IMEntrance.connect needs: where the messaging server is and who this receiver is.
 */
public class IMConnectBean {
    /** Server address, "host:port" or a URL such as "http://host:port" (the IM DNS answer). */
    public String imUrl;
    public String uid;
    public String appid;
    public int sdkVersion;
    public String token;
    /** JSON text describing what this receiver supports, sent with the login line. */
    public String capability;
}
