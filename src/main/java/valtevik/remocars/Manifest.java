/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package valtevik.remocars;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "valtevik.remocars.permission.C2D_MESSAGE";
    }
}
