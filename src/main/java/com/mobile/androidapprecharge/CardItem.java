/*
 * Holds one card entry as plain strings with getters and setters, and no checks. Fields stay null
 * until set. One class carries the fields of several kinds of card, and each list fills only its
 * own group. CardAdapter reads the name, number and validity. ComplainAdapter reads the recharge
 * id and the complaint fields, printing each after a text prefix, so an unset field there shows as
 * "null". Dates and flags such as scratched are text as the server sent them, so comparisons or
 * date math must parse them first.
 */
package com.mobile.androidapprecharge;

/** One card of a list: a prepaid card, a scratch card or a complaint. */
public class CardItem {
    private String id;
    private String name;
    private String number;
    private String validity;
    private String cvv;
    /**
     * Reward, scratched, type, category and expiry form the scratch card group and are not read by
     * either adapter.
     */
    private String reward;
    private String scratched;
    private String type;
    private String category;
    private String expiry;
    /**
     * The recharge id and the complaint fields below are the ones ComplainAdapter prints on each
     * row.
     */
    private String rechargeId;
    private String complainStatus;
    private String complainMsg;
    private String complainReply;
    private String complainDate;
    private String solveDate;
    private String complainType;

    /**
     * The id is kept as text, like every other field.
     */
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getScratched() {
        return scratched;
    }

    public void setScratched(String scratched) {
        this.scratched = scratched;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public String getComplainStatus() {
        return complainStatus;
    }

    public void setComplainStatus(String complainStatus) {
        this.complainStatus = complainStatus;
    }

    public String getComplainMsg() {
        return complainMsg;
    }

    public void setComplainMsg(String complainMsg) {
        this.complainMsg = complainMsg;
    }

    public String getComplainReply() {
        return complainReply;
    }

    public void setComplainReply(String complainReply) {
        this.complainReply = complainReply;
    }

    public String getComplainDate() {
        return complainDate;
    }

    public void setComplainDate(String complainDate) {
        this.complainDate = complainDate;
    }

    public String getSolveDate() {
        return solveDate;
    }

    public void setSolveDate(String solveDate) {
        this.solveDate = solveDate;
    }

    public String getComplainType() {
        return complainType;
    }

    public void setComplainType(String complainType) {
        this.complainType = complainType;
    }
}
