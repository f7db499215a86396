/*
 * Carries the display data for one message row: title, subtitle, date-time and month text, an
 * image URL, and the ints intType, intId and intfirst. All values are stored once by the
 * constructor and can be replaced later through setters; nothing is computed or checked, so null
 * strings are stored as given.
 */
package com.talvovio.row.calls.adapters.items;

public class MessageItem {

    //Declaration
    private String strTitle;
    private String strSubTitle;
    private String strDateTime;
    private String strMonth;
    private String strImageUrl;
    private int intType;
    private int intId;
    private int intfirst;
    /*
     *
     * Constructor
     *
     * */

    public MessageItem(String strTitle, String strSubTitle, String strTime, String strMonth,
                       int intType, int id, int intfirst, String strImageUrl) {
        // The constructor takes its arguments in a different order from the fields. strTime fills
        // strDateTime and id fills intId. strMonth comes fourth, before the ints, and strImageUrl
        // comes last. Callers must pass the month before intType and the image URL at the end, or
        // the values land in the wrong fields without any error.
        this.strTitle = strTitle;
        this.strSubTitle = strSubTitle;
        this.strDateTime = strTime;
        this.intType = intType;
        this.intId = id;
        this.intfirst = intfirst;
        this.strImageUrl = strImageUrl;
        this.strMonth = strMonth;
    }

    // Setters
    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setSubTitle(String strSubTitle) {
        this.strSubTitle = strSubTitle;
    }

    public void setDateTime(String strTime) {
        this.strDateTime = strTime;
    }

    public void setType(int intType) {
        this.intType = intType;
    }

    /**
     * The setter is named setIntId, but the matching getter is getId; both read and write intId.
     */
    public void setIntId(int id) {
        this.intId = id;
    }

    // Getters
    public String getTitle() {
        return this.strTitle;
    }

    public String getSubTitle() {
        return this.strSubTitle;
    }

    public String getDateTime() {
        return this.strDateTime;
    }

    public int getType() {
        return this.intType;
    }

    public int getId() {
        return this.intId;
    }

    public int getIntfirst() {
        return intfirst;
    }

    public void setIntfirst(int intfirst) {
        this.intfirst = intfirst;
    }

    public String getStrImageUrl() {
        return strImageUrl;
    }

    public void setStrImageUrl(String strImageUrl) {
        this.strImageUrl = strImageUrl;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public void setStrMonth(String strMonth) {
        this.strMonth = strMonth;
    }
}
