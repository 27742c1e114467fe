/*
 * Exposes an image URL and a title; each implementer supplies both strings.
 */
package pl.mivelio.evderex.data;

public interface IGridDataProvider
{
    String getImageUrl();

    String getTitle();
}
