// Stand-in for the app store's in-app billing: asks no store and answers every purchase unpaid
// (the store's "user canceled" code), unless a test has called answerPaid(true).
package com.android.vending.billing;

public final class InAppBilling {

    /** The store's response codes, as an IabResult carries them. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean paid;

    private InAppBilling() {
    }

    /** Test switch only: true makes purchases answer OK; false (the start) answers unpaid. */
    public static void answerPaid(boolean paid) {
        InAppBilling.paid = paid;
    }

    /** Asks the store to buy the in-app product sku; returns the store's response code. */
    public static int purchase(String sku) {
        return paid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
    }
}
