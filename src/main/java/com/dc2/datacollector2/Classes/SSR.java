/*
 * Holds three Boolean flags, for show, save and replace, under an int id. Only the constructor
 * sets them.
 */
package com.dc2.datacollector2.Classes;

public class SSR {
    private int id;
    /**
     * These are boxed Booleans, so a getter may return null, and unboxing that null in a condition
     * throws NullPointerException.
     */
    private Boolean hasShow;
    private Boolean hasSave;
    private Boolean hasReplace;

    public SSR(int id, Boolean hasShow, Boolean hasSave, Boolean hasReplace) {
        this.id = id;
        this.hasShow = hasShow;
        this.hasSave = hasSave;
        this.hasReplace = hasReplace;
    }

    public int getId() { return id; }
    public Boolean getHasShow() { return hasShow; }
    public Boolean getHasSave() { return hasSave; }
    public Boolean getHasReplace() { return hasReplace; }
}
