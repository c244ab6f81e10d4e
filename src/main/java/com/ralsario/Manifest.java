package com.ralsario;

/**
 * Permission name constant under the com.ralsario package.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ralsario.permission.MAPS_RECEIVE";
    }
}
