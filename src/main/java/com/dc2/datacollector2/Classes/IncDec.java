/*
 * Mutable bean holding an int id, increment and decrement flags and an int value. The no-argument
 * constructor leaves both flags false and id and value at zero, and nothing stops both flags being
 * true at once.
 */
package com.dc2.datacollector2.Classes;

public class IncDec {
    private int id;
    private boolean isIncrement;
    private boolean isDecrement;
    private int value;

    public IncDec(){}

    public IncDec(int id, boolean isIncrement, boolean isDecrement, int value) {
        this.id = id;
        this.isIncrement = isIncrement;
        this.isDecrement = isDecrement;
        this.value = value;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public boolean isIncrement() { return isIncrement; }
    public void setIncrement(boolean increment) { isIncrement = increment; }

    public boolean isDecrement() { return isDecrement; }
    public void setDecrement(boolean decrement) { isDecrement = decrement; }

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
