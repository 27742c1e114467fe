/*
 * Contract for items shown in a grid, giving an image URL and a title.
 */
package pl.evderex.player.data;

public interface IGridDataProvider {

	String getImageUrl();
	String getTitle();
}
