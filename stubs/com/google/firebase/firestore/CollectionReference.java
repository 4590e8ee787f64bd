// Stand-in for Firestore's collection reference (see FirebaseFirestore): get() reads the file
// when called; a snapshot listener gets the current documents on the main thread, and again each
// time the file changes (checked once a second), until removed.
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
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] removed = {false};
        Runnable watch = new Runnable() {
            private String delivered;

            @Override
            public void run() {
                if (removed[0]) return;
                // The documents go out at once, then again whenever the file changes.
                String version = FirebaseFirestore.version();
                if (!version.equals(delivered)) {
                    delivered = version;
                    try {
                        listener.onEvent(FirebaseFirestore.read(path), null);
                    } catch (FirebaseFirestoreException e) {
                        // The error is delivered and the watch keeps going, so a later change
                        // delivers documents again; real Firestore sends no further events after
                        // an error.
                        listener.onEvent(null, e);
                    }
                }
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(watch);
        return () -> {
            removed[0] = true;
            handler.removeCallbacks(watch);
        };
    }
}
