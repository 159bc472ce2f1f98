/*
 * Holds one community login. The four values are set once in the constructor and are only read
 * through getters; there are no setters.
 */
package com.dalrito.data;

/**
 * 社區登入的帳號資料
 */
public class LoginData {
    private String account;
    private String password;
    private String name;
    private String communityId;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public LoginData(String account, String password, String name, String communityId) {
        this.account = account;
        this.password = password;
        this.name = name;
        this.communityId = communityId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getCommunityId() {
        return communityId;
    }
}
