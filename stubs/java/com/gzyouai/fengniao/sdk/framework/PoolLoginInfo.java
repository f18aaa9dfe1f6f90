/* Stand-in for the channel SDK (a sign-in service that is not rebuilt here): see README. */
package com.gzyouai.fengniao.sdk.framework;

/** One signed-in account, as PoolSdkHelper.login hands it to its listener. */
public class PoolLoginInfo {
    private final String openID;
    private final String timestamp;
    private final String userType;
    private final String serverSign;

    PoolLoginInfo(String openID, String timestamp, String userType, String serverSign) {
        this.openID = openID;
        this.timestamp = timestamp;
        this.userType = userType;
        this.serverSign = serverSign;
    }

    public String getOpenID() {
        return openID;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserType() {
        return userType;
    }

    public String getServerSign() {
        return serverSign;
    }
}
