/*
 * Runs FastagRecharge's screen with rechargeType set to "Electricity".
 */
package com.mobile.androidapprecharge;

public class Electricity extends FastagRecharge {

    public Electricity() {
        rechargeType = "Electricity";
    }
}
