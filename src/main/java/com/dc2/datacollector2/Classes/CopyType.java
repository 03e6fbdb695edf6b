/*
 * Pairs an int id with the string held in copyOf; both can be changed through setters.
 */
package com.dc2.datacollector2.Classes;

public class CopyType {
    private int id;
    private String copyOf;

    public CopyType(int id, String copyOf) {
        this.id = id;
        this.copyOf = copyOf;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getCopyOf() { return copyOf; }
    public void setCopyOf(String copyOf) { this.copyOf = copyOf; }
}
