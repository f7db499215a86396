/*
 * Simple holder for an API domain string and a second domain string, each read and written through
 * its own getter and setter with no checks.
 */
package com.talvovio.row.calls.LauncherBean;

public class GetDomainItem {
    private String strApiDomain;
    private String strGaeDomain;

    public String getApiDomain() {
        return strApiDomain;
    }

    public void setApiDomain(String strApiDomain) {
        this.strApiDomain = strApiDomain;
    }

    public String getGaeDomain() {
        return strGaeDomain;
    }

    public void setGaeDomain(String strGaeDomain) {
        this.strGaeDomain = strGaeDomain;
    }
}
