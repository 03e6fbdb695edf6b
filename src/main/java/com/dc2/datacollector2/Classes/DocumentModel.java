package com.dc2.datacollector2.Classes;

/**
 * A folder as stored in "Documents": name, appColor and logoLink come from the stored fields, the
 * id and the uid of the user it stands under from the snapshot.
 */
public class DocumentModel {
    private String id;
    private String name;
    private String appColor;
    private String logoLink;
    private String userUid;

    public DocumentModel() {}

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAppColor() { return appColor; }
    public void setAppColor(String appColor) { this.appColor = appColor; }

    public String getLogoLink() { return logoLink; }
    public void setLogoLink(String logoLink) { this.logoLink = logoLink; }

    public String getUserUid() { return userUid; }
    public void setUserUid(String userUid) { this.userUid = userUid; }
}
