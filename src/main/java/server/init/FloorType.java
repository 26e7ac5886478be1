/*
 * Lists four floor tile variants, each holding an internal name and a display string in public
 * final fields.
 */
package server.init;

public enum FloorType {
	FLOOR("floor_tiles", "Schwarz-weiße Bodenfliesen"),
	FLOOR_RED("floor_tiles_red", "Schwarz-rote Bodenfliesen"),
	FLOOR_BLACK("floor_tiles_black", "Schwarze Bodenfliesen"),
	FLOOR_WHITE("floor_tiles_white", "Weiße Bodenfliesen");
	
	public final String name;
	public final String display;
	
	private FloorType(String name, String display) {
		this.name = name;
		this.display = display;
	}
	
}
