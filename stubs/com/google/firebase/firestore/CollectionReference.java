// Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class CollectionReference extends Query {

    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null);
        this.path = path;
    }

    /** The document the collection is under; null for a top-level collection. */
    public DocumentReference getParent() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : new DocumentReference(db, path.substring(0, slash));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path + "/" + documentPath);
    }

    /** Stores the data under a new document id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference = document(db.newId());
        reference.write(data);
        return FirebaseFirestore.completeLater(reference);
    }
}
