/*
 * Lists five layout kinds; valueOf needs these exact lowercase names.
 */
package com.oblazo.android.commons.models;

public enum Layout {
    basic_native,
    layout_native,
    custom,
    half_width,
    full_width
}
