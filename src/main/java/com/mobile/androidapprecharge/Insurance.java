/*
 * Reuses FastagRecharge for insurance by setting its inherited rechargeType to "Insurance".
 */
package com.mobile.androidapprecharge;

public class Insurance extends FastagRecharge {

    public Insurance() {
        rechargeType = "Insurance";
    }
}
