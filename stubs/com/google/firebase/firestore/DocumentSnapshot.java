// Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore): a copy of the
// document as it was read.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {

    private final FirebaseFirestore db;
    private final String path;
    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    DocumentSnapshot(FirebaseFirestore db, String path, Map<String, Object> data) {
        this.db = db;
        this.path = path;
        this.data = (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    public String getId() {
        return getReference().getId();
    }

    public DocumentReference getReference() {
        return new DocumentReference(db, path);
    }

    /** The fields as HashMaps all the way down. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    /** The value at a dotted path such as "fields.0.name"; null when there is none. */
    public Object get(String field) {
        Object value = FirebaseFirestore.valueAt(data, field);
        return value == FirebaseFirestore.MISSING ? null : FirebaseFirestore.copy(value);
    }

    /** Sets each field onto the bean's setter of the same name; other fields are left out. */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Method setter : valueType.getMethods()) {
                String name = setter.getName();
                if (name.length() > 3 && name.startsWith("set") && setter.getParameterCount() == 1) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (data.containsKey(property)) {
                        setter.invoke(object, FirebaseFirestore.copy(data.get(property)));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType.getName(), e);
        }
    }
}
