/*
 * Builds a static about screen in two variants from one formatted text, and shows it in a
 * scrollable label. getFormat joins the info, credits, bundled-code and color-table sections with
 * blank lines between them. The boolean passed down to every builder picks alternate headers,
 * colors and wording. init places the text above a button that returns to GuiMenu.INSTANCE.
 */
package client.gui;

import client.gui.element.MultiLabel;
import client.gui.element.NavButton;

import common.data.Color;

public class GuiInfo extends Gui {
	private static final String VER =
			Color.GREEN + "$$$" + Color.DARK_VIOLET + "|-| " + Color.VIOLET + "TCR Build #" + 42 + Color.DARK_VIOLET + " |-|" + Color.GREEN + "$$$";

	private static final String INFO = "Ein Spiel zur Simulation, zum Testen, für Rollenspiele, Mehrspieler und vieles mehr.\n" +
			"Optimiert für Geschwindigkeit, Stabilität und\u007f\u007f [Speicherzugriffsfehler]";
	private static final String HACKED = "Ein weiterer Release von WAAAAAAAAAAAAGHDRIVE!!!1!!!ONEoneOnetyone!1!!!\n" +
			"Update 0.2 - Läuft jetzt auch mit nur 512KB Fast-RAM!";

	private static final String[] CODE = {
			"LWJGL 3.3.6 - LWJGL, GLFW",
			"Joonas Vali - NameGenerator (Snippets)",
			"Netty 4.0.23-Final - net.*",
			"JOrbis 20101023 (JCraft) - jogg, jorbis, CodecJOrbis",
			"Nuked-OPL3 f2c9873 - OPLChip (Snippets)"
	};

	/**
	 * Both instances build their text while the class is initialized, so VER, INFO, HACKED and
	 * CODE must stay declared above them; CODE is not a constant, and getCode would see null if
	 * these lines moved higher.
	 */
	public static final GuiInfo INSTANCE = new GuiInfo("Über dieses Programm", getFormat(false));
	public static final GuiInfo HAX = new GuiInfo("Üb3r d1es3n Cr4ck", getFormat(true));

	private final String header, info;

	protected MultiLabel infoLabel;

	private static String getFormat(boolean hax) {
		return getInfo(hax) + "\n\n" +
				getCredits(hax) + "\n\n" +
				getCode(hax) + "\n\n" +
				getColors();
	}

	/**
	 * Returns the title line in its own color, followed by a separator line that has a second
	 * color.
	 */
	private static String getHeader(boolean hax, String normal, String hacked) {
		return (hax ? Color.RED : Color.YELLOW) + (hax ? hacked : normal) + "\n" +
				(hax ? Color.CYAN : Color.WHITE) + "==========================+==========================";
	}

	/**
	 * Writes the category on its own line, then every author on one line joined by ", ", with each
	 * separator colored apart from the names.
	 */
	private static void addLines(StringBuilder sb, boolean hax, String alternate, String category, String ... authors) {
		sb.append("\n" + (hax ? Color.BLUE : Color.GRAY) + (hax ? alternate : category) + "\n");

		for (int z = 0; z < authors.length; ++z) {
			if (z > 0) {
				sb.append((hax ? Color.VIOLET : Color.GRAY) + ", ");
			}
			sb.append((hax ? Color.DARK_VIOLET : Color.WHITE) + authors[z]);
		}
	}

	/**
	 * The color code is repeated after each line break, so every line of the text starts in the
	 * same color.
	 */
	private static String getInfo(boolean hax) {
		return getHeader(hax, VER, VER) + "\n" + (hax ? Color.VIOLET +
				HACKED.replace("\n", "\n" + Color.VIOLET) :
				Color.LIGHT_GRAY + INFO.replace("\n", "\n" + Color.LIGHT_GRAY));
	}

	private static String getCode(boolean hax) {
		StringBuilder sb = new StringBuilder(getHeader(hax, "Zusätzlicher Quellcode", "U&3d 3xpl0its"));

		for (String lib : CODE) {
			sb.append("\n" + Color.NEON + lib);
		}

		return sb.toString();
	}

	/**
	 * Builds the color reference: the color ids in two rows, split at half of Color.VALUES, then a
	 * 4 × 64 grid of characters 0 to 255, then a 128-step hue bar.
	 */
	private static String getColors() {
		StringBuilder sb = new StringBuilder("\uf000#D ");

		int num = 0;

		for (Color color : Color.VALUES) {
			if (num == Color.VALUES.length / 2) {
				sb.append("\n" + Color.COMMAND + "#d ");
			}
			// No trailing space after the last id of each half. With 16 values that is after index
			// 7 and after index 15, and the break comes before index 8.
			sb.append(color + "#" + color.getColorId() + (num == Color.VALUES.length / 2 - 1 || num == Color.VALUES.length - 1 ? "" : " "));
			++num;
		}

		for (int n = 0; n < 4; ++n) {
			sb.append("\n");

			for (int z = 0; z < 0x40; ++z) {
				char ch = (char)(n * 0x40 + z);

				switch (ch) {
					case '\u007f': sb.append(Color.rgb(0xff)); break;
					case '\u00a0': sb.append(Color.rgb(0)); break;
					case '\u00ad': sb.append(Color.rgb(0xff0000)); break;
					case '$': sb.append(Color.rgb(0xff00)); break;

					// Even rows run the hue upward from 0.5 and odd rows run it downward from 1.0.
					// For example, ch 0x20 in row 0 gives 0.5 + 32/128 = 0.75, and ch 0x60 in row
					// 1 gives 1.0 − 32/128 = 0.75.
					default: sb.append(Color.rgb(java.awt.Color.HSBtoRGB(
							(n & 1) == 0 ? 0.5F + (ch & 0x3f) / 128.0F : 1.0F - (ch & 0x3f) / 128.0F, 0.5F, 0.85F)));
				}

				// Characters 0 and newline get a color but are not appended, because a newline
				// would split the row.
				if (ch != 0 && ch != '\n') {
					sb.append(ch);
				}
			}
		}

		sb.append("\n");

		// The hue z/127 runs from 0.0 at z = 0 to 1.0 at z = 127.
		for (int z = 0; z < 0x80; ++z) {
			sb.append(Color.rgb(java.awt.Color.HSBtoRGB(z / 127.0F, 1.0F, 1.0F)));
			sb.append("|");
		}

		return sb.toString();
	}

	private static String getCredits(boolean hax) {
		StringBuilder sb = new StringBuilder(getHeader(hax, "Mitwirkende dieses Programms", "Das Team -- TCQ"));

		addLines(sb, hax, "Crack und weitere Programmierung", "Quellcode, Design, Grafiken, Refactoring und Code-Cleanup",
				Color.CYAN + "[local]");
		addLines(sb, hax, "Cracktro, Grafiken und Intromusik", "Herrscher des Schattenlandes", Color.RED + "Morn " + Color.BLACK + "\u00a0");

		return sb.toString();
	}

	public GuiInfo(String header, String info) {
		this.header = header;
		this.info = info;
	}

	/**
	 * The label keeps a 10-pixel margin and ends 20 pixels above the bottom 26-pixel strip that
	 * holds the back button.
	 */
	public void init(int width, int height) {
		infoLabel = add(new MultiLabel(10, 10, width - 20, height - 26 - 20, info, false));

		add(new NavButton((width - 320)/2, height - 26, 0, 0, GuiMenu.INSTANCE, "Zurück"));
	}

	public String getTitle() {
		return header;
	}
}
