/*
 * Lists five account permission levels as plain constants, ending with anonymous access.
 */
package com.yt.mianzhuang.constants;

public enum MianzhuangPermission {
    VERIFIED_ACCOUNT,
    Supplier,
    Sales,
    ECOMMERCE_CUSTOMER,
    ANONYMOUS;
}
