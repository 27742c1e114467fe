/*
 * Two kinds of favourite; PlaylistItem keeps one in its type field.
 */
package pl.mivelio.evderex.data;

public enum FavouriteType {
	Program,
	Article
}
