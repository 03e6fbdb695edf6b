// Stand-in for FirebaseUI's snapshot parser (FirebaseUI's Firestore paging is not served by the
// registries reachable here): turns each document of a page into the adapter's model.
package com.firebase.ui.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;

public interface SnapshotParser<T> {

    @NonNull
    T parseSnapshot(@NonNull DocumentSnapshot snapshot);
}
