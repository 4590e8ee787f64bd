// Stand-in for Firestore's collection reference (see FirebaseFirestore): get() reads the file
// when called; a snapshot listener gets the current documents on the main thread until removed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(FirebaseFirestore.read(path));
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final boolean[] removed = {false};
        new Handler(Looper.getMainLooper()).post(() -> {
            if (removed[0]) return;
            try {
                listener.onEvent(FirebaseFirestore.read(path), null);
            } catch (FirebaseFirestoreException e) {
                listener.onEvent(null, e);
            }
        });
        return () -> removed[0] = true;
    }
}
