package com.raldetor.mycalender.Utils;

/**
 * The appointment calls send P_PRODUCT_ARRAY as a one-element array with single-quoted values.
 * Typed text goes in escaped, so an apostrophe or backslash stays part of its value.
 */
public class ProductArray {

    public static String escape(String text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'");
    }
}
