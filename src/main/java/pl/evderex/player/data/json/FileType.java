/*
 * Media kinds with fixed ids; Video is 7, so the ids are not the ordinals.
 */
package pl.evderex.player.data.json;

public enum FileType {
	Unknown(0), Picture(1), Audio(2), Video(7);
	
	public int id;
	
	private FileType(int id) {
		this.id = id;
	}
	
}
