/*
 * Plain holder for one contact row: a name, a phone number, an id string, a checked flag and the
 * contact's image Uri. Each value is set and read through its own accessor with no checks, so any
 * field may be null until it is set.
 */
package com.talvovio.row.calls.ContactDetailsSupport;

import android.net.Uri;

/**
 * One row of the contact list: a phone contact and one of its numbers.
 */
public class ContactDetails {
    private String name;
    private String phone;
    private String id;
    private boolean checkedBox;
    /**
     * Null until setContactImageUrl is called, so code that loads the picture must handle a
     * missing image.
     */
    private Uri contactImageUrl;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setCheckedBox(boolean checkedBox) { this.checkedBox = checkedBox; }

    public Uri getContactImageUrl() { return contactImageUrl; }
    public void setContactImageUrl(Uri contactImageUrl) { this.contactImageUrl = contactImageUrl; }
}
