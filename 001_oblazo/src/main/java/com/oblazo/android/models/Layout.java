package com.oblazo.android.models;

/**
 * Enum con los tipos de layouts.
 */
public enum Layout {

    /**
     * Layout de texto centrado con o sin imagen superior.
     */
    basic,
    /**
     * Layout de texto con dos columnas y con o sin imagen superior.
     */
    half_width,
    /**
     * Layout de solo imagen.
     */
    full_width


}
