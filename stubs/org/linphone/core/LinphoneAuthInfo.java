/* Stand-in of the SIP engine (can't be had here): the credentials of one SIP account. */
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username;
    private final String password;
    private String domain;

    public LinphoneAuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
}
