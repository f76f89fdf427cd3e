package com.oblazo.commons.models;

/**
 * Tipos de layout utilizable.
 */
public enum Layout {
    /**
     * parseLayout matches these constant names exactly, so renaming one changes how incoming
     * layouts are read.
     */
    basic_native,
    custom,
    half_width,
    full_width
}
