/*
 * Reuses FastagRecharge with rechargeType "Landline", the same label the home grid uses.
 */
package com.mobile.androidapprecharge;

public class LandLine extends FastagRecharge {

    public LandLine() {
        rechargeType = "Landline";
    }
}
