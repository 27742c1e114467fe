/*
 * Search result kinds, each with a Polish display label from getName, e.g. Artykul gives Artykuł.
 */
package pl.mivelio.evderex.data;

public enum SearchItemType {
	Artykul("Artykuł"),
	Audio("Audio"),
	LudziePolskiegoRadia("Ludzie Polskiego Radia"),
	InformacjeOAudycji("Informacja o audycji");
	
	String name; 
	
	private SearchItemType( String name ) {
		this.name = name;
	}
	
    public String getName()
    {
        return name;
    }
}
