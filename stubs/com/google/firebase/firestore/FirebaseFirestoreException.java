// Stand-in for Firestore's error type (see FirebaseFirestore).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Takes no Code, and there is no getCode, unlike Firestore's exception.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
