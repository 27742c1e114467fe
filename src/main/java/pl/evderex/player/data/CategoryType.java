/*
 * Enumerates the three category kinds the app distinguishes.
 */
package pl.evderex.player.data;

public enum CategoryType {
    Slowo,
    Programy,
    Muzyka,
}
