// Stand-in for Firebase's instance-id service (firebase-iid), which no registry here serves: it
// hands out one push token for this install and needs no configured Firebase app or Context.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The same token for the whole process.
     */
    public String getToken() {
        return TOKEN;
    }
}
