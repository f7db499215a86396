package com.talvovio.row.calls.utils;

/**
 * Interface that allows an implementing class to set an AddressText object
 */
public interface AddressAware {

    /**
     * Receives the AddressText widget this implementer should use.
     */
    void setAddressWidget(AddressText addressText);
}
