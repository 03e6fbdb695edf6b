package com.dc2.datacollector2.Classes;

/**
 * The tag of a form EditText: the field's index and its name as written in the field settings.
 */
public class EditTextData {
    private final int id;
    private final String fieldName;

    public EditTextData(int id, String fieldName) {
        this.id = id;
        this.fieldName = fieldName;
    }

    public String getFieldName() { return fieldName; }
}
