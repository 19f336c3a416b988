/*
 * Gson fills these read-only fields from the account server's JSON. isSucc and a non-null data
 * decide whether callers store the answer.
 */
package com.cysano.paycommon.bean;

/**
 * The account server's answer to a sign-in or a status check.
 */
public class LoginBean {

    private boolean isSucc;
    private String msg;
    private DataBean data;

    public boolean isSucc() {
        return isSucc;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The user's status. isR is the VIP flag, and timeExpire is its end as "yyyy-MM-dd" with an
     * optional time. accessToken is a replacement token that saveTaken keeps only when it is not
     * empty.
     */
    public static class DataBean {
        private String timeExpire;
        private boolean overdue;
        private boolean isR;
        private boolean isSync;
        private String accessToken;
        private String userId;

        public String getTimeExpire() {
            return timeExpire;
        }

        public boolean isOverdue() {
            return overdue;
        }

        public boolean isIsR() {
            return isR;
        }

        public boolean isSync() {
            return isSync;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }
    }
}
