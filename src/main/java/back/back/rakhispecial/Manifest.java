/*
 * Holds the C2D_MESSAGE permission name, qualified by this app's package.
 */
package back.back.rakhispecial;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE="back.back.rakhispecial.permission.C2D_MESSAGE";
    }
}
