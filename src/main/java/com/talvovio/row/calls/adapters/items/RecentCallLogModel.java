/*
 * Models one entry in a recent-calls list: contact name, number, duration, day text, call count,
 * id, thumbnail URL, country details, status and display-date values, all filled in through
 * setters. Identity depends on the phone number alone. equals and hashCode both compare the number
 * without regard to case, so a HashSet, or a List's contains or remove, treats two entries with
 * the same number as the same entry, whatever their other fields hold.
 */
package com.talvovio.row.calls.adapters.items;

import android.support.annotation.Nullable;

public class RecentCallLogModel {
    /**
     * Every String field except strImageUrl and showDate starts as an empty string, so its getter
     * returns "" rather than null until it is set. call_count, call_id and call_status start at 0,
     * and blDate starts as false.
     */
    private String call_name = "";
    private String call_phoneNumber = "";
    private String call_duration = "";
    private String call_dayValue = "";
    private String dateToSort = "";
    private int call_count;
    private int call_id;
    private String strImageUrl;
    private String countryCode = "";
    private String countryNameCode = "";
    private int call_status = 0;
    private String countryName = "";
    private String countryTZ = "";
    private boolean blDate;

    private String showDate;

    public boolean isBlDate() {
        return blDate;
    }

    public void setBlDate(boolean blDate) {
        this.blDate = blDate;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public void setCallName(String name) {
        this.call_name = name;
    }

    public void setCallPhoneNumber(String number) {
        this.call_phoneNumber = number;
    }

    /**
     * The value is stored in call_dayValue and read back through getCallDaylog.
     */
    public void setCallDaylog(String callDayTimes) {
        this.call_dayValue = callDayTimes;
    }

    public void setCallDuration(String duration) {
        this.call_duration = duration;
    }

    public void setTotalCallCount(int call_count) {
        this.call_count = call_count;
    }

    public void setCallId(int id) {
        this.call_id = id;
    }

    /**
     * setThumb and getThumb both work on strImageUrl.
     */
    public void setThumb(String strImageUrl) {
        this.strImageUrl = strImageUrl;
    }

    public void setCountryCode(String strCountryCode) {
        this.countryCode = strCountryCode;
    }

    public void setCountryNameCode(String strCountryNameCode) {
        this.countryNameCode = strCountryNameCode;
    }

    public void setCallStatus(int call_status) {
        this.call_status = call_status;
    }

    public void setCountryName(String strCountryName) {
        this.countryName = strCountryName;
    }

    public void setCountryTZ(String strCountryTZ) {
        this.countryTZ = strCountryTZ;
    }

    public String getCall_Name() {
        return this.call_name;
    }

    public String getCall_phoneNumber() {
        return this.call_phoneNumber;
    }

    public String getCall_duration() {
        return this.call_duration;
    }

    public int getTotalCall_count() {
        return this.call_count;
    }

    public String getThumb() {
        return this.strImageUrl;
    }

    public String getCallDaylog() {
        return this.call_dayValue;
    }

    public int getCall_id() {
        return this.call_id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryTZ() {
        return countryTZ;
    }

    public String getCountryNameCode() {
        return countryNameCode;
    }

    public int getCallStatus() {
        return this.call_status;
    }

    public void setDateToSort(String dateToSort) {
        this.dateToSort = dateToSort;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        RecentCallLogModel other = null;
        // Any argument that is not a RecentCallLogModel, including null, makes the method return
        // false before the cast.
        if (obj != null && obj instanceof RecentCallLogModel) {
            other = (RecentCallLogModel) obj;
        } else return false;

        // Only the phone number is compared, and case is ignored. For example, two entries that
        // both hold 02071234567 are equal even if their names, ids and durations differ. If null
        // was set through setCallPhoneNumber, this line throws NullPointerException.
        return this.call_phoneNumber.equalsIgnoreCase(other.call_phoneNumber);
    }

    @Override
    public int hashCode() {
        // The number is lower-cased before hashing so the hash agrees with the equalsIgnoreCase
        // test in equals, and equal entries fall into the same hash bucket.
        return call_phoneNumber.toLowerCase().hashCode();
    }

    public String getDateToSort() {
        return dateToSort;
    }
}
