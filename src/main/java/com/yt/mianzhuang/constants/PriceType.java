/*
 * Lists the two kinds of price, gross and public, with no behavior attached.
 */
package com.yt.mianzhuang.constants;

public enum PriceType {
    GROSS,
    PUBLIC;
}
