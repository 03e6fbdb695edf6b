/*
 * Holds scan-reading settings under an int id. These are two flags, for reading and for
 * identifying the scan, plus the scan identifier and its type as strings.
 */
package com.dc2.datacollector2.Classes;

public class ReadWithScan {
    private int id;
    /**
     * Only id has a setter; these four fields are final, so changing them needs a new instance.
     */
    private final boolean isToRead;
    private final boolean isToIdentifyScan;
    private final String scanIdentifier;
    private final String scanIdentifierType;

    public ReadWithScan(int id, boolean isToRead, boolean isToIdentifyScan, String scanIdentifier, String scanIdentifierType) {
        this.id = id;
        this.isToRead = isToRead;
        this.isToIdentifyScan = isToIdentifyScan;
        this.scanIdentifier = scanIdentifier;
        this.scanIdentifierType = scanIdentifierType;
    }

    public int getId() {return id;}
    public void setId(int id) {this.id = id;}

    public boolean isToRead() {return isToRead;}

    public boolean isToIdentifyScan() {return isToIdentifyScan;}

    public String getScanIdentifier() {return scanIdentifier;}

    public String getScanIdentifierType() {return scanIdentifierType;}
}
