/*
 * Exposes the full name of the package's C2D_MESSAGE permission as a constant that code can
 * reference.
 */
package futbol.webapp.ligachile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="futbol.webapp.ligachile.permission.C2D_MESSAGE";
    }
}
