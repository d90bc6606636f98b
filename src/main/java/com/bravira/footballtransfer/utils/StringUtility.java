/*
 * Tells whether a string is null or has zero length.
 */
package com.bravira.footballtransfer.utils;

public class StringUtility {

    public static boolean isEmptyString(String value) {
        return value == null || value.isEmpty();
    }
}
