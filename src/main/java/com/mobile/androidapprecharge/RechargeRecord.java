/*
 * Plain holder of one member's string fields, filled through setters and read by RechargeAdapter
 * for display and status filtering.
 */
package com.mobile.androidapprecharge;

/** A member row of the direct / level user lists. */
public class RechargeRecord {
    private String id;
    private String name;
    private String username;
    private String addDate;
    /**
     * RechargeAdapter treats "yes", in any case, as active, and its filter compares this value
     * ignoring case.
     */
    private String status;
    /**
     * Null or empty hides the number in the list.
     */
    private String mobile;
    private String gender;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returned exactly as set; nothing here or in RechargeAdapter parses it as a date.
     */
    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
