/*
 * Selects between the two search targets the app offers.
 */
package pl.evderex.player.data;

public enum SearchType {
    Radio,
    Sklep
}
