/*
 * Makes a long id by adding a random int, which may be negative, to the current time in
 * milliseconds.
 */
package com.lanmeto.libcommon.util;

import java.util.Random;

public class IdGenerator {
    private static Random random;
    static {
        random = new Random();
    }

    public static long generateId() {
        return System.currentTimeMillis() + (new Random()).nextInt();
    }
}
