package com.talmetix.ips.beacon.SQLite;

/**
 * One row of the profile table. All values but the id are kept as text.
 */
public class DBProfile {

    private int id;
    private String name;
    private String groupid;
    private String tagid;
    private String starttime;
    private String endtime;
    private String advset;
    private String advon;
    private String normal;
    private String sleep;
    private String password;

    public DBProfile(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAdvset() {
        return advset;
    }

    public void setAdvset(String advset) {
        this.advset = advset;
    }

    public String getAdvon() {
        return advon;
    }

    public void setAdvon(String advon) {
        this.advon = advon;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
