/* Stand-in of app indexing (not served here): an action a user takes on a screen. */
package com.google.firebase.appindexing;

public class Action {
    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }
}
