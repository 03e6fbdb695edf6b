// Stand-in for Cloud Firestore (not served by the registries reachable here): a small in-memory
// document store keyed by document path ("Users/u1/Documents/d1"). Writes take effect at once,
// as Firestore's local cache shows them at once; every Task completes later on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Stands for a field that a document does not have, as apart from a null value. */
    static final Object MISSING = new Object();

    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private long nextId;
    /** While set, every request fails with it and writes nothing, as when the server refuses. */
    static volatile Exception refusal;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Every collection named collectionId, at any depth. */
    public Query collectionGroup(String collectionId) {
        return new Query(this, null, collectionId);
    }

    /** Stand-in only: later requests fail with the reason (offline, or denied); null accepts them again. */
    public void refuseWith(Exception reason) {
        refusal = reason;
    }

    synchronized String newId() {
        return String.format("%020d", ++nextId);
    }

    static <T> Task<T> completeLater(T result) {
        Exception refused = refusal;
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refused != null) source.setException(refused);
            else source.setResult(result);
        });
        return source.getTask();
    }

    /** Deep copy as Firestore stores and returns values: maps as HashMaps, lists as ArrayLists, whole numbers as Long. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    /** The value at a dotted path such as "fields.0.name", or MISSING. */
    @SuppressWarnings("unchecked")
    static Object valueAt(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(value instanceof Map) || !((Map<String, Object>) value).containsKey(segment)) {
                return MISSING;
            }
            value = ((Map<String, Object>) value).get(segment);
        }
        return value;
    }
}
