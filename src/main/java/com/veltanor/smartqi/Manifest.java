/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package com.veltanor.smartqi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.veltanor.smartqi.permission.C2D_MESSAGE";
    }
}
