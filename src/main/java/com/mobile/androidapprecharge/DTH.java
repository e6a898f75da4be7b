/*
 * Runs FastagRecharge's screen with rechargeType set to "DTH".
 */
package com.mobile.androidapprecharge;

public class DTH extends FastagRecharge {

    public DTH() {
        rechargeType = "DTH";
    }
}
