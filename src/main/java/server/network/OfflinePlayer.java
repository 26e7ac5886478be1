/*
 * Keeps the saved characters of a user who is not connected, the index of the selected one and
 * whether the character editor is active. readTags and writeTags move this state to and from a tag
 * object under the keys characters, selected and editing.
 */
package server.network;

import common.util.ExtMath;

import java.util.ArrayList;
import java.util.List;

import server.living.CharacterData;
import server.tags.TagObject;
import server.world.Position;
import server.world.World;

/**
 * Spielerdaten für Nutzer, die aktuell nicht mit dem Server verbunden sind.
 */
public class OfflinePlayer extends User {
	public final List<CharacterData> characters = new ArrayList<>();
	public int selected = 0;
	public boolean charEditor = true;

	public OfflinePlayer(String user) {
		super(user);
	}

	@Override
	public boolean isOnline() {
		return false;
	}

	public void resetPositions(World world) {
		for (int z = 0; z < characters.size(); z++) {
			characters.get(z).resetPositions(world);
		}
	}

	public CharacterData getSelectedCharacter() {
		// Returns null while the editor is active or no character exists; otherwise selected must
		// be a valid index.
		return charEditor || characters.isEmpty() ? null : characters.get(selected);
	}

	public Position getPosition() {
		return charEditor ? null : characters.isEmpty() ? null : characters.get(selected).position;
	}

	/**
	 * Lesen von offline gespeicherten Daten.
	 */
	public void readTags(TagObject tag) {
		List<TagObject> list = tag.getList("characters");
		characters.clear();

		for (int z = 0; z < list.size(); z++) {
			// Entries that CharacterData.read returns as null are dropped, so the later characters
			// move down one index.
			CharacterData data = CharacterData.read(list.get(z));

			if (data != null) {
				characters.add(data);
			}
		}

		// For example, three characters read with a stored selected of 5 give 2. When none are
		// read, selected is 0 and the editor flag is forced on.
		selected = characters.isEmpty() ? 0 : ExtMath.clampi(tag.getInt("selected"), 0, characters.size() - 1);
		charEditor = characters.isEmpty() || tag.getBool("editing");
	}

	/**
	 * Schreiben von offline gespeicherten Daten.
	 */
	public void writeTags(TagObject tag) {
		List<TagObject> list = new ArrayList<>();

		for (int z = 0; z < characters.size(); z++) {
			TagObject ch = new TagObject();
			CharacterData.write(characters.get(z), ch);
			list.add(ch);
		}

		tag.setList("characters", list);
		tag.setInt("selected", selected);
		tag.setBool("editing", charEditor);
	}

}
