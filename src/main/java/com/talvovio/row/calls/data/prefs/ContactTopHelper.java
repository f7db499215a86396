/*
 * Declares four numbered favourite-contact slots, each with operations to store a Favourite, read
 * it back as the given class, and clear it.
 */
package com.talvovio.row.calls.data.prefs;

import com.talvovio.row.calls.adapters.items.Favourite;

public interface ContactTopHelper {

    void setContactRemove1();

    void setContactRemove2();

    void setContactRemove3();

    void setContactRemove4();

    void setContact1(Favourite favourite);

    void setContact2(Favourite favourite);

    void setContact3(Favourite favourite);

    void setContact4(Favourite favourite);

    /**
     * Callers pass Favourite.class, which tells the implementation what type to rebuild from
     * storage.
     */
    Favourite getContact1(Class<Favourite> favouriteClass);

    Favourite getContact2(Class<Favourite> favouriteClass);

    Favourite getContact3(Class<Favourite> favouriteClass);

    Favourite getContact4(Class<Favourite> favouriteClass);

}
