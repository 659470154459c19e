/*
 * STAND-IN for the Play billing library's Purchase, which is not served here: the app names the
 * type and calls none of its members.
 */
package com.android.billingclient.api;

public class Purchase {
}
