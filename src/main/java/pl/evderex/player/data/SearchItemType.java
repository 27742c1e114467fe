/*
 * Search result kinds, each with a display label returned by getName; for example, Artykul gives
 * "Artykuł".
 */
package pl.evderex.player.data;

public enum SearchItemType {
	Artykul("Artykuł"),
    Audio("Audio"),
    LudziePolskiegoRadia("Ludzie Polskiego Radia"),
    InformacjeOAudycji("Informacja o audycji");

    String name;

    private SearchItemType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
