// Stand-in for Firestore (not served from the registry): a small document store that reads the
// JSON file the system property "firestore.data" names. The file maps a collection path
// ("Football", "Football/<id>/livelink", ...) to its documents by id, each a map of fields.
// Without the property there are no documents.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /**
     * No FirebaseApp is needed here, unlike Firestore, whose getInstance throws
     * IllegalStateException when the default app has not been initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Any path is accepted here, unlike Firestore, which throws IllegalArgumentException for a
     * path with an even number of segments, one that names a document.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    /** Which file, as last changed, the documents come from now. */
    static String version() {
        String file = System.getProperty("firestore.data");
        return file == null ? "" : file + "@" + new File(file).lastModified();
    }

    /** The documents of one collection as they stand in the file now, in file order. */
    static QuerySnapshot read(String path) throws FirebaseFirestoreException {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        String file = System.getProperty("firestore.data");
        if (file == null) return new QuerySnapshot(documents);
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            JSONObject collection = root.optJSONObject(path);
            if (collection == null) return new QuerySnapshot(documents);
            for (Iterator<String> ids = collection.keys(); ids.hasNext(); ) {
                String id = ids.next();
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) toJava(collection.getJSONObject(id));
                documents.add(new QueryDocumentSnapshot(id, fields));
            }
            return new QuerySnapshot(documents);
        } catch (IOException | JSONException e) {
            throw new FirebaseFirestoreException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    /** Whole numbers come back as Long, as Firestore gives them. */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        if (value instanceof Integer) return ((Integer) value).longValue();
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
