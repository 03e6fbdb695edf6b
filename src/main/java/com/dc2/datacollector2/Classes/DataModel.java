package com.dc2.datacollector2.Classes;

import java.util.Map;

/**
 * One row of a table's "Data": its id and its fields keyed by lowercase field name.
 */
public class DataModel {
    private String id;
    private Map<String, Object> dataMap;

    public DataModel() {}

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public Map<String, Object> getDataMap() { return dataMap; }
    public void setDataMap(Map<String, Object> dataMap) { this.dataMap = dataMap; }
}
