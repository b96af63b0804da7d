/*
 * Declares two custom permission names as string constants, nested in a permission class.
 */
package com.torrelia.mj.kindergarten;

public final class Manifest {
    public static final class permission {
        public static final String AUTOBOOT = "torrelia.permission.AUTOBOOT";
        public static final String JPUSH_MESSAGE="com.torrelia.mj.kindergarten.permission.JPUSH_MESSAGE";
    }
}
