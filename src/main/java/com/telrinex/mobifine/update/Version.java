/*
 * Holds update-level codes NONE, OPTIONAL and MANDATORY plus a mutable current-version string.
 */
package com.telrinex.mobifine.update;

public class Version {
    public static final int NONE = 0;
    public static final int OPTIONAL = 1;
    public static final int MANDATORY = 2;

    /**
     * Stores current version.
     */
    public static String CURRENT = "";
}
