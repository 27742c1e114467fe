/*
 * Two login kinds, LP3 and Favourites, as plain enum constants.
 */
package pl.mivelio.evderex.data;

public enum LoginType {
	LP3,
	Favourites
}
