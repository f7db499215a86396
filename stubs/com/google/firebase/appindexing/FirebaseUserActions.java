/* Stand-in of app indexing (not served here): keeps the actions started and not yet ended. */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final List<Action> running = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        running.add(action);
    }

    public synchronized void end(Action action) {
        for (Action a : running) {
            if (a.getName().equals(action.getName())) {
                running.remove(a);
                return;
            }
        }
    }
}
