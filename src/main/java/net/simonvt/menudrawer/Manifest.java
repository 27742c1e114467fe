/*
 * Declares one permission-name string constant, C2D_MESSAGE, inside a nested permission class.
 */
package net.simonvt.menudrawer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="pl.mivelio.evderex.permission.C2D_MESSAGE";
  }
}
