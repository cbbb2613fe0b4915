/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.melnemex.flashcall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melnemex.flashcall.permission.C2D_MESSAGE";
    }
}
