/*
 * Runs FastagRecharge's screen with rechargeType set to "DTH Connection".
 */
package com.mobile.androidapprecharge;

public class DTHConnection extends FastagRecharge {

    public DTHConnection() {
        rechargeType = "DTH Connection";
    }
}
