/*
 * Login result type and the two data shapes sent with it. GamePluginResult serializes data by its
 * declared fields, so the private field names here become the JSON keys the page reads.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

/**
 * 登录结果
 */
public class GameHuoshuLoginResult extends GamePluginResult {

    public GameHuoshuLoginResult(Status status, Object data) {
        super(status, data);
    }

    /** 登录成功的数据 */
    public static class HGameHuoshuLoginResultData {
        /**
         * Filled through setters; an unset string field is left out of the JSON because JSONObject
         * drops null values, and code defaults to 0.
         */
        private String openId;
        private String serverSign;
        private String timestamp;
        private String userType;
        private int code;
        private String gamechannelid;

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setServerSign(String serverSign) {
            this.serverSign = serverSign;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setGamechannelid(String gamechannelid) {
            this.gamechannelid = gamechannelid;
        }
    }

    /** 登录失败或取消的数据 */
    public static class HGameHuoshuLoginFailData {
        /**
         * Used for both failure and cancel, with code telling them apart, e.g. RESULT_CODE_CANCEL
         * for a cancel.
         */
        private final String appType;
        private final int code;

        public HGameHuoshuLoginFailData(String appType, int code) {
            this.appType = appType;
            this.code = code;
        }
    }
}
