/*
 * Mutable holder for a customer-service agent's nickname, portrait and signature, all strings that
 * start out null.
 */
package com.norvonix.common;

/**
 * 客服信息
 */
public class KFBean {
    private String nickName;
    private String portrait;
    private String signature;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Fields print as they stand, so an unset field shows as the word null.
        return "KFBean{nickName=" + nickName + ", portrait=" + portrait + ", signature=" + signature + "}";
    }
}
