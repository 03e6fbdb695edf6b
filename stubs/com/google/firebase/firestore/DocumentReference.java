// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * Reads and writes the in-memory store by path; while a refusal is set, set and delete store
 * nothing and their tasks fail.
 */
public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The collection the document is in. */
    public CollectionReference getParent() {
        return new CollectionReference(db, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        write(data);
        return FirebaseFirestore.completeLater(null);
    }

    public Task<Void> delete() {
        synchronized (db) {
            if (FirebaseFirestore.refusal == null) db.documents.remove(path);
        }
        return FirebaseFirestore.completeLater(null);
    }

    @SuppressWarnings("unchecked")
    void write(Map<String, Object> data) {
        synchronized (db) {
            if (FirebaseFirestore.refusal == null) db.documents.put(path, (Map<String, Object>) FirebaseFirestore.copy(data));
        }
    }
}
