/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package futbol.webapp.ligamx;

public final class Manifest {
	static public final class permission {
		static public final java.lang.String C2D_MESSAGE = "futbol.webapp.ligamx.permission.C2D_MESSAGE";
	}
}
