/*
 * Declares the application's C2D_MESSAGE permission name as a constant.
 */
package pl.evderex.player;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pl.evderex.player.permission.C2D_MESSAGE";
    }
}
