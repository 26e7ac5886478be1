package client.gui;

import client.entity.EntityClient;
import client.gui.element.ActButton;
import client.gui.element.Area;
import client.gui.element.ButtonCallback;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.Fill;
import client.gui.element.PressType;
import client.input.Keysym;
import client.packet.CPacketComplete;
import client.renderer.Drawing;
import client.vars.BoolVar;
import client.vars.CVar;
import client.world.HitPositionClient;

import common.util.ExtMath;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuiConsole extends Gui implements FieldCallback {
	public static final GuiConsole INSTANCE = new GuiConsole();

	private final List<String> sentMessages = new ArrayList<>();

	private boolean full;
	private String historyBuffer = "";
	private int sentHistoryCursor = -1;
	private boolean playerNamesFound;
	private boolean waitingOnAutocomplete;
	private boolean reverse;
	private String prefixFirst;
	private int autocompleteIndex;
	private List<String> foundPlayerNames = new ArrayList<>();
	private Field inputField;
	private ConsoleArea logBox;

	public GuiConsole setFull(boolean full) {
		this.full = full;
		return this;
	}

	@Override
	public void init(int width, int height) {
		if (full) {
			addSelector("con_autoclose", 0, 0, 160, 0);
			addSelector("con_timestamps", 160, 0, 160, 0);
			addSelector("con_loglevel", 320, 0, 160, 0);
			add(new ActButton(480, 0, 160, 0, new ButtonCallback() {
				public void use(ActButton elem, PressType action) {
					reset();
					setLog(gm.getBuffer());
				}
			}, "Löschen"));
		}
		// In full mode a 24 pixel row at the top holds the selectors, so the log starts 24 lower
		// and loses 48 in height.
		logBox = add(new ConsoleArea(0, full ? 24 : 0, width, height - 24 * (full ? 2 : 1),
									 gm.getBuffer(), gm.world != null && !gm.charEditor));
		if (full) {
			add(new Fill(640, 0, width - 640, 0, ""));
		}
		inputField = add(new Field(0, height - 24, width, 0, 1024, this, ""));

		inputField.setSelected();
		// Places the history cursor past the last message, which getSentHistory treats as the line
		// being typed.
		sentHistoryCursor = sentMessages.size();
	}

	public String getTitle() {
		return "Konsole / Chat";
	}

	public void reset() {
		gm.reset();
		sentMessages.clear();
		sentHistoryCursor = sentMessages.size();
	}

	public void setLog(String buffer) {
		if (logBox != null) {
			logBox.setText(buffer);
		}
	}

	/**
	 * Draws the default background only when no world is loaded or in the character editor.
	 */
	@Override
	public void drawMainBackground() {
		if (gm.world == null || gm.charEditor) {
			super.drawMainBackground();
		}
	}

	/**
	 * Passes the key on and resets the name completion for any key other than tab or shift.
	 */
	@Override
	public void key(Keysym key, boolean ctrl, boolean shift) {
		super.key(key, ctrl, shift);
		// Shift is exempt so that pressing it before tab does not restart the completion.
		if (key != Keysym.TAB && key != Keysym.LEFT_SHIFT && key != Keysym.RIGHT_SHIFT) {
			playerNamesFound = false;
		}
	}

	/**
	 * Handles the input field actions: completion, history navigation and sending.
	 */
	public void use(Field elem, FieldAction value) {
		// Cleared on every action so that a reply to an earlier completion request is ignored;
		// sendAutocompleteRequest may set it again within this same call.
		waitingOnAutocomplete = false;
		if (value == FieldAction.FORWARD || value == FieldAction.BACKWARD) {
			reverse = value == FieldAction.BACKWARD;
			autocompletePlayerNames();
		} else {
			playerNamesFound = false;
		}

		if (value == FieldAction.PREVIOUS) {
			getSentHistory(-1);
		} else if (value == FieldAction.NEXT) {
			getSentHistory(1);
		}

		if (value == FieldAction.SEND) {
			String s = inputField.getText().trim();
			send(s, true);
		}
	}

	protected void send(String text, boolean clear) {
		if (!text.isEmpty()) {
			// A message equal to the one sent just before is not stored twice.
			if (sentMessages.isEmpty() || !sentMessages.get(sentMessages.size() - 1).equals(text)) {
				sentMessages.add(text);
			}

			sentHistoryCursor = sentMessages.size();
			gm.exec(text);
		}

		// Empty text is neither stored nor run, but the field is still cleared and the screen may
		// still close.
		if (clear) {
			inputField.setText("");
		}

		// Closes only with a world loaded outside the character editor, and in full mode only when
		// gm.conAutoclose is set.
		if ((gm.conAutoclose || !full) && gm.world != null && !gm.charEditor) {
			gm.show(null);
		}
	}

	/**
	 * Sets the text of the field to the string passed. @param shouldOverwrite sets whether previous entries should be saved, and the text
	 * appended, or whether previous text should be deleted.
	 */
	protected void setText(String newChatText, boolean shouldOverwrite) {
		if (shouldOverwrite) {
			inputField.setText(newChatText);
		} else {
			inputField.insertText(newChatText);
		}
	}

	private void addMessage(String msg) {
		String buffer = gm.getBuffer();
		if (buffer.length() + msg.length() + 2 > 32768) {
			int offset = msg.length() + 2 > 1024 ? msg.length() + 2 : 1024;
			int nl = buffer.indexOf('\n', offset);
			buffer = nl >= 0 ? buffer.substring(nl + 1) : "";
		}
		setLog(buffer + "\n\uf000" + msg);
	}

	/**
	 * Automatically completes player names
	 */
	public void autocompletePlayerNames() {
		if (playerNamesFound) {
			inputField.deleteSpaceToCur();

			// Wraps both ways: past the end returns to the first choice, below zero to the last.
			if (autocompleteIndex >= foundPlayerNames.size()) {
				autocompleteIndex = 0;
			} else if (autocompleteIndex < 0) {
				autocompleteIndex = foundPlayerNames.size() - 1;
			}
		} else {
			inputField.getSpaceBeforeCur();
			foundPlayerNames.clear();
			autocompleteIndex = 0;
			String s1 = inputField.getText().substring(0, inputField.getCursorPos());
			// Local matches are applied at once through onAutocompleteResponse, which accepts them
			// because sendAutocompleteRequest set waitingOnAutocomplete; for "/" input the choices
			// arrive later through the same method.
			String[] localMatches = sendAutocompleteRequest(s1);

			if (localMatches != null) {
				onAutocompleteResponse(localMatches);
				return;
			}

			if (foundPlayerNames.isEmpty()) {
				return;
			}

			playerNamesFound = true;
			inputField.deleteSpaceToCur();
		}

		// With several choices the whole list is also written to the log.
		if (foundPlayerNames.size() > 1) {
			StringBuilder stringbuilder = new StringBuilder();

			for (String s2 : foundPlayerNames) {
				if (stringbuilder.length() > 0) {
					stringbuilder.append(", ");
				}
				stringbuilder.append(s2);
			}

			addMessage(stringbuilder.toString());
		}

		inputField.insertText(foundPlayerNames.get(autocompleteIndex));
		// The index moves after inserting, so the wrap above takes effect on the next call.
		autocompleteIndex += reverse ? -1 : 1;
	}

	private String[] complete(String s) {
		List<String> list = new ArrayList<>();

		// The -1 limit keeps trailing empty tokens, so "abc " ends in an empty word that matches
		// every candidate.
		String[] argv = s.split(" ", -1);
		String pre = argv[0];
		s = argv[argv.length - 1];

		// A leading "#" completes variable names for the first word and that variable's values for
		// the second; later words get nothing. Other input completes keys of gm.playerList, and
		// nothing while gm.player is null.
		Iterable<String> li = pre.startsWith("#") ? argv.length == 1 ? gm.getVars() :
				argv.length == 2 ? getVarCompletion(argv[0].substring(1)) : new ArrayList<String>() :
				gm.player == null ? new ArrayList<String>() : gm.playerList.keySet();

		// The "#" is left out of the match and added back to each result.
		if (argv.length == 1 && pre.startsWith("#")) {
			s = s.substring(1);
		}

		for (String s1 : li) {
			if (s1.regionMatches(true, 0, s, 0, s.length())) {
				list.add((argv.length == 1 && pre.startsWith("#") ? "#" : "") + s1);
			}
		}

		// Null rather than an empty array means no match.
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	private List<String> getVarCompletion(String var) {
		CVar cv = gm.getVar(var);
		List<String> list = new ArrayList<>();

		if (cv instanceof BoolVar) {
			// A boolean variable offers the opposite of its current value first.
			Collections.addAll(list, Boolean.parseBoolean(cv.format()) ? new String[] {"false", "true"} : new String[] {"true", "false"});
		} else if (cv != null) {
			// Other variables offer only their default; an unknown name offers nothing.
			list.add(cv.getDefault());
		}

		return list;
	}

	/**
	 * Completes non-command input locally and returns the matches, or null if there are none.
	 * Command input is sent to the server for completion instead, and null is returned.
	 */
	private String[] sendAutocompleteRequest(String currentText) {
		// Empty text completes nothing and sends nothing.
		if (currentText.length() >= 1) {
			LocalPos blockpos = null;
			// -1 means no entity is pointed at; a pointed entity's position is sent as the block
			// position.
			int eid = -1;

			if (gm.pointed != null && gm.pointed.type == HitPositionClient.ObjectType.BLOCK) {
				blockpos = gm.pointed.block;
			} else if (gm.pointed != null && gm.pointed.type == HitPositionClient.ObjectType.ENTITY) {
				EntityClient entity = gm.pointed.entity;
				eid = entity.getId();
				blockpos = new LocalPos(entity.posX, entity.posY, entity.posZ);
			}

			if (!currentText.startsWith("/")) {
				String[] completions = complete(currentText);
				// Local choices get no prefix.
				prefixFirst = null;

				if (completions != null) {
					waitingOnAutocomplete = true;
				}

				return completions;
			} else if (gm.player != null) {
				currentText = currentText.substring(1);
				// The "/" is stripped before sending and added back to the choices only while the
				// first word, the command name, is completed.
				prefixFirst = currentText.split(" ", -1).length == 1 ? "/" : null;
				gm.getNetHandler().sendPacket(new CPacketComplete(currentText, eid, blockpos));
				waitingOnAutocomplete = true;
			}
		}
		return null;
	}

	/**
	 * Moves through the sent message history by the given offset and puts the entry into the input field.
	 */
	private void getSentHistory(int msgPos) {
		int i = sentHistoryCursor + msgPos;
		int j = sentMessages.size();
		// The cursor ranges from 0 to the list size, where the size stands for the line being
		// typed. Leaving it saves the field text in historyBuffer, and returning restores it. With
		// three messages, PREVIOUS from 3 shows message 2, and NEXT goes back to the saved text.
		i = ExtMath.clampi(i, 0, j);

		if (i != sentHistoryCursor) {
			if (i == j) {
				sentHistoryCursor = j;
				inputField.setText(historyBuffer);
			} else {
				if (sentHistoryCursor == j) {
					historyBuffer = inputField.getText();
				}
				inputField.setText(sentMessages.get(i));
				sentHistoryCursor = i;
			}
		}
	}

	// Applies a list of completion choices while a completion is pending.
	public void onAutocompleteResponse(String[] choices) {
		if (waitingOnAutocomplete) {
			playerNamesFound = false;
			foundPlayerNames.clear();

			for (int z = 0; z < choices.length; ++z) {
				String s = choices[z];

				if (prefixFirst != null) {
					// The prefix is written back into choices too, so the common prefix below
					// includes it; this changes the caller's array.
					choices[z] = s = prefixFirst + s;
				}

				// Empty choices are left out of the cycling list but stay in choices, where they
				// make the common prefix empty.
				if (s.length() > 0) {
					foundPlayerNames.add(s);
				}
			}

			String s1 = inputField.getText().substring(inputField.getSpaceBeforeCur());
			String s2 = getCommonPrefix(choices);

			// When the shared prefix differs from the word under the cursor, ignoring case, the
			// word is replaced by it; otherwise the choices are cycled one by one.
			if (s2.length() > 0 && !s1.equalsIgnoreCase(s2)) {
				inputField.deleteSpaceToCur();
				inputField.insertText(s2);
			} else if (foundPlayerNames.size() > 0) {
				playerNamesFound = true;
				autocompletePlayerNames();
			}
		}
	}

	/**
	 * Compares all Strings in the provided array and returns the start substring of all Strings that are identical.
	 * If the array if empty or if the start of the Strings differ, the method returns an empty String.
	 */
	private static String getCommonPrefix(String[] strs) {
		if (strs == null || strs.length == 0) {
			return "";
		}

		int smallestIndexOfDiff = indexOfDifference(strs);

		if (smallestIndexOfDiff == -1) {
			// All Strings are identical
			return strs[0] == null ? "" : strs[0];
		} else if (smallestIndexOfDiff == 0) {
			// No commonPrefix
			return "";
		} else {
			// Common prefix
			return strs[0].substring(0, smallestIndexOfDiff);
		}
	}

	/**
	 * <p>
	 * Compares all CharSequences in an array and returns the index at which the CharSequences begin to differ.
	 * </p>
	 *
	 * <p>For example,
	 * indexOfDifference(new String[]{"i am a machine", "i am a robot"}) -> 7
	 * </p>
	 *
	 */
	private static int indexOfDifference(CharSequence[] css) {
		if (css == null || css.length <= 1) {
			return -1;
		}

		boolean anyStringNull = false;
		boolean allStringsNull = true;
		int arrayLen = css.length;
		int shortestStrLen = Integer.MAX_VALUE;
		int longestStrLen = 0;
		int firstDiff = -1;

		for (int i = 0; i < arrayLen; ++i) {
			if (css[i] == null) {
				anyStringNull = true;
				shortestStrLen = 0;
			} else {
				allStringsNull = false;
				shortestStrLen = Math.min(css[i].length(), shortestStrLen);
				longestStrLen = Math.max(css[i].length(), longestStrLen);
			}
		}

		// All null, or all empty with none null, counts as no difference.
		if (allStringsNull || longestStrLen == 0 && !anyStringNull) {
			return -1;
		} else if (shortestStrLen == 0) {
			return 0;
		} else {
			for (int stringPos = 0; stringPos < shortestStrLen; ++stringPos) {
				char comparisonChar = css[0].charAt(stringPos);

				for (int arrayPos = 1; arrayPos < arrayLen; ++arrayPos) {
					if (css[arrayPos].charAt(stringPos) != comparisonChar) {
						firstDiff = stringPos;
						break;
					}
				}

				if (firstDiff != -1) {
					break;
				}
			}

			// For example, {"abc", "abcde"} match over all three characters, so the result is 3.
			if (firstDiff == -1 && shortestStrLen != longestStrLen) {
				// We compared all the characters in the shortest String,
				// and they were all identical. IF the shortest String
				// isn't the same length as the longest String, we know
				// the first difference is at the index past the end of
				// the shortest String.
				return shortestStrLen;
			} else {
				return firstDiff;
			}
		}
	}

	private class ConsoleArea extends Area {
		private final boolean background;

		public ConsoleArea(int x, int y, int w, int h, String text, boolean background) {
			super(x, y, w, h, text);
			this.background = background;
		}

		@Override
		protected void drawBackground() {
			if (background) {
				Drawing.drawRect(pos_x, pos_y, size_x, size_y, 0x3f000000);
			}
		}

		@Override
		protected void onDoubleClick() {
			if (sel_start >= 0 && sel_end == sel_start) {
				for (int z = sel_start - 1; z >= 0; --z) {
					char c = text.charAt(z);
					if (c == '\uf001') {
						for (int n = z + 1; n < text.length(); ++n) {
							c = text.charAt(n);
							if (c == '\0' || c == '\n' || c >= 0x100) {
								send("/" + text.substring(z + 1, n), false);
								return;
							}
						}
						break;
					} else if (c == '\0' || c == '\n' || c >= 0x100) {
						break;
					}
				}
			}
			super.onDoubleClick();
		}
	}
}
