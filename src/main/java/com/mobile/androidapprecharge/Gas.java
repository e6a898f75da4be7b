/*
 * Reuses FastagRecharge for gas bills by setting its inherited rechargeType to "Gas".
 */
package com.mobile.androidapprecharge;

public class Gas extends FastagRecharge {

    public Gas() {
        rechargeType = "Gas";
    }
}
