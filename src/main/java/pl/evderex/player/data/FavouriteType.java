/*
 * The two kinds of saved favourite, stored in PlaylistItem.type.
 */
package pl.evderex.player.data;

public enum FavouriteType {
    Program,
    Article
}
