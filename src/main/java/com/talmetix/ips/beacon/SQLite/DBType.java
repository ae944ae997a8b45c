package com.talmetix.ips.beacon.SQLite;

/**
 * One row of the typesetting table: a type text and its selection flag (0 or 1).
 */
public class DBType {

    private String type;
    private int select;

    public DBType(String type, int select) {
        this.type = type;
        this.select = select;
    }

    public String getType() {
        return type;
    }

    public int getSelect() {
        return select;
    }
}
