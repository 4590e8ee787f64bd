// Stand-in for Firestore's document (see FirebaseFirestore). toObject fills a model through its
// setters by field name; whole numbers become the Int or Long the model declares.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public <T> T toObject(Class<T> type) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Only public setters are filled; Firestore also fills public fields.
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterCount() != 1) continue;
                String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (data.containsKey(field)) method.invoke(object, convert(data.get(field), method.getParameterTypes()[0]));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize document " + id + " to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> target) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        // A long past the int range is cut down by intValue here, unlike Firestore, which throws.
        if (target == Integer.class || target == int.class) return number.intValue();
        if (target == Long.class || target == long.class) return number.longValue();
        if (target == Double.class || target == double.class) return number.doubleValue();
        return value;
    }
}
