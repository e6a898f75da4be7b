/*
 * Reuses FastagRecharge for postpaid bills by setting its inherited rechargeType to "Postpaid".
 */
package com.mobile.androidapprecharge;

public class Postpaid extends FastagRecharge {

    public Postpaid() {
        rechargeType = "Postpaid";
    }
}
