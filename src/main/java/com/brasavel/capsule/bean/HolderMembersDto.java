package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A member who follows a first-generation watch: nickname and mobile, the relation that picks the
 * head (0..4), isAdmin "1" for the watch's admin, and the holder's name.
 */
public class HolderMembersDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickName;
    private String mobile;
    private String relation;
    private String isAdmin;
    private String holderName;

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRelation() {
        return relation;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public boolean isAdmin() {
        return "1".equals(isAdmin);
    }

    public String getHolderName() {
        return holderName;
    }
}
