package com.dc2.datacollector2.Classes;

/**
 * A header field's settings, filled once through the header dialog.
 */
public class HeadersModel {
    private final String name;
    private final String type;
    private final int size;

    public HeadersModel(String name, String type, int size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getName() { return name; }

    public String getType() { return type; }

    public int getSize() { return size; }
}
