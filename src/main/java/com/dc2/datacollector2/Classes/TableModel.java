package com.dc2.datacollector2.Classes;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

/**
 * A table as stored in "Tables": its name, plus the id, the whole field map and the snapshot
 * copied on from the snapshot it was read from.
 */
public class TableModel {
    private String id;
    private String name;
    private Map<String, Object> dataMap;
    private DocumentSnapshot documentSnapshot;

    public TableModel() {}

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Map<String, Object> getDataMap() { return dataMap; }
    public void setDataMap(Map<String, Object> dataMap) { this.dataMap = dataMap; }

    public DocumentSnapshot getDocumentSnapshot() { return documentSnapshot; }
    public void setDocumentSnapshot(DocumentSnapshot documentSnapshot) { this.documentSnapshot = documentSnapshot; }
}
