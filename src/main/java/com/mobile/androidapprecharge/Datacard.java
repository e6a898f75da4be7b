/*
 * Runs FastagRecharge's screen with rechargeType set to "Data Card".
 */
package com.mobile.androidapprecharge;

public class Datacard extends FastagRecharge {

    public Datacard() {
        rechargeType = "Data Card";
    }
}
