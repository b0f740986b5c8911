/*
 * Stand-in for the native IM engine's account configuration (see IMApi).
 */
package com.zenvator.im.api;

public class IMAccountConfig {
    private String account;
    private String password;
    private String imServerDomain;
    private String token = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImServerDomain() {
        return imServerDomain;
    }

    public void setImServerDomain(String imServerDomain) {
        this.imServerDomain = imServerDomain;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
