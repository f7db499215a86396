/*
 * Holds one favourite contact's name, phone, image URL and an int image id, each read and written
 * through a plain getter and setter.
 */
package com.talvovio.row.calls.adapters.items;

public class Favourite {
    /**
     * These fields have no access modifier, so any class in this package can read or write them
     * directly and bypass the setters.
     */
    String name;
    String phone;
    String imageUrl;
    int intImageId;

    public Favourite() {
    }

    /**
     * intImageId is not set here and stays 0 until setIntImageId is called.
     */
    public Favourite(String name, String phone, String imageUrl) {
        this.name = name;
        this.phone = phone;
        this.imageUrl = imageUrl;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIntImageId() {
        return intImageId;
    }

    public void setIntImageId(int intImageId) {
        this.intImageId = intImageId;
    }
}
