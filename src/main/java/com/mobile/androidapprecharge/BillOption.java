/*
 * Holds one selectable entry as plain strings with getters and setters, and no checks or
 * conversions. Every field stays null until its setter is called. Numbers such as the level count
 * and user count are kept as text, so any arithmetic must parse them first. One class serves
 * several kinds of list, so each list fills only the fields it needs. BillOptionAdapter reads just
 * the label and value of each entry.
 */
package com.mobile.androidapprecharge;

/** One choice of a list: a state, an operator, a level, a title or a bill row. */
public class BillOption {
    /**
     * Every field is an independent String. Setting one never changes another, so a caller reusing
     * an instance for a new row must overwrite each field it reads.
     */
    private String id;
    private String name;
    private String value;
    private String label;
    private String title;
    private String logo;
    private String operatorCode;
    private String level;
    /**
     * Kept as text, for example "3", not as a number.
     */
    private String levelCount;
    private String users;
    private String active;
    private String deactive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(String levelCount) {
        this.levelCount = levelCount;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDeactive() {
        return deactive;
    }

    public void setDeactive(String deactive) {
        this.deactive = deactive;
    }
}
