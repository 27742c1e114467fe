/*
 * Distinguishes the two login kinds the app handles.
 */
package pl.evderex.player.data;

public enum LoginType {
	LP3,
	Favourites
}
