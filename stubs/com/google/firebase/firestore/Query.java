// Stand-in for Cloud Firestore's query (see FirebaseFirestore): equality and array-contains
// filters, one orderBy, and get() over the documents stored at that moment.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Each filter or orderBy returns a copy with one more predicate; get() keeps the stored documents
 * whose collection matches and that pass every filter, then sorts them.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    /** The collection's path; null for a collection group. */
    private final String collectionPath;
    /** The collection group's name; null for one collection. */
    private final String collectionId;
    private final List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
    private String orderField;
    private Direction direction;

    Query(FirebaseFirestore db, String collectionPath, String collectionId) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.collectionId = collectionId;
    }

    private Query with(Predicate<Map<String, Object>> filter) {
        Query query = new Query(db, collectionPath, collectionId);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.filters.add(filter);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return with(data -> sameValue(FirebaseFirestore.valueAt(data, field), value));
    }

    public Query whereArrayContains(String field, Object value) {
        return with(data -> {
            Object array = FirebaseFirestore.valueAt(data, field);
            return array instanceof List && ((List<?>) array).stream().anyMatch(item -> sameValue(item, value));
        });
    }

    /** Leaves out the documents that lack the field, as Firestore does. */
    public Query orderBy(String field, Direction direction) {
        Query query = with(data -> FirebaseFirestore.valueAt(data, field) != FirebaseFirestore.MISSING);
        // A second orderBy replaces the first here, where Firestore sorts by both.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents.entrySet()) {
                String path = document.getKey();
                String parent = path.substring(0, path.lastIndexOf('/'));
                boolean inCollection = collectionPath != null ? parent.equals(collectionPath)
                        : parent.substring(parent.lastIndexOf('/') + 1).equals(collectionId);
                if (inCollection && filters.stream().allMatch(filter -> filter.test(document.getValue()))) {
                    found.add(new QueryDocumentSnapshot(db, path, document.getValue()));
                }
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = (a, b) -> compareValues(a.get(orderField), b.get(orderField));
            found.sort(direction == Direction.ASCENDING ? order : order.reversed());
        }
        return FirebaseFirestore.completeLater(new QuerySnapshot(new ArrayList<>(found)));
    }

    /** Numbers are equal by value, whether stored as long or double. */
    private static boolean sameValue(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored != FirebaseFirestore.MISSING && Objects.equals(stored, value);
    }

    /** Firestore's order of types: null, booleans, numbers, strings, then the rest. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        // Unlike Firestore, which ranks timestamps, bytes, references, geopoints, arrays and maps
        // separately, with timestamps before strings, any other type ranks last here and compares
        // only when Comparable, else ties.
        int byType = Integer.compare(typeRank(a), typeRank(b));
        if (byType != 0 || a == null) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }

    private static int typeRank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
