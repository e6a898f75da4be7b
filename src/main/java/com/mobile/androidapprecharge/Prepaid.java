/*
 * Reuses FastagRecharge with rechargeType "Mobile", the same label the home grid uses.
 */
package com.mobile.androidapprecharge;

public class Prepaid extends FastagRecharge {

    public Prepaid() {
        rechargeType = "Mobile";
    }
}
