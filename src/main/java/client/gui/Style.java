/*
 * Defines the fixed set of GUI colour themes as enumeration constants, each built by chaining the
 * border, base and field setters onto the private constructor. Every setter ORs 0xFF000000 into
 * its colours, so each stored value is a fully opaque ARGB int whatever alpha the literal had.
 * VALUES is declared after the constants so that they already exist when values(Style.class) runs.
 */
package client.gui;

import common.util.Enumeration;

public class Style extends Enumeration<Style> {
	public static final Style DEFAULT = new Style("default", "Standard")
			.border(0xB0B0B0, 0x202020).base(0x808080, 0x000000, 0xFFFFFF, 0xFFFFFF).field(0x404040, 0x808080, 0xFFFFFF);
	public static final Style SHINY = new Style("shiny", "Gl\u00e4nzend")
			.border(0xFFFFFF, 0x3F3F3F).base(0x404040, 0x000000, 0xFFFFFF, 0xEFEFEF).field(0x000000, 0x202020, 0xDFDFDF);
	public static final Style GRAY = new Style("gray", "Grau")
			.border(0xA0A0A0, 0x202020).base(0x606060, 0x404040, 0xFFFFFF, 0xEFEFEF).field(0x000000, 0x101010, 0xFFFFFF);
	public static final Style BLUE = new Style("blue", "Blau")
			.border(0x0000BF, 0x200018).base(0x2020A0, 0x000020, 0x8FFFAF, 0x00CFAF).field(0x505090, 0x406060, 0xCFDFFF);
	public static final Style SIMPLE = new Style("simple", "Einfach")
			.border(0xD0D0D0, 0x202020).base(0x808080, 0x808080, 0xFFFFFF, 0xFFFFFF).field(0x808080, 0x808080, 0xFFFFFF);
	public static final Style[] VALUES = values(Style.class);

	public int brdr_top, brdr_btm;
	public int fill_top, fill_btm;
	public int field_top, field_btm;
	public int text_label, text_base, text_field;

	private Style(String name, String display) { super(name, display); }

	/**
	 * Sets the outline colours for the top and bottom edges; for example 0xB0B0B0 is stored as
	 * 0xFFB0B0B0.
	 */
	private Style border(int top, int btm) { this.brdr_top = top | 0xFF000000; this.brdr_btm = btm | 0xFF000000; return this; }
	/**
	 * Sets the background fill colours, the base text colour and the label colour; note that the
	 * text argument comes before label, the reverse of the field order.
	 */
	private Style base(int top, int btm, int text, int label)
	{ this.fill_top = top | 0xFF000000; this.fill_btm = btm | 0xFF000000; this.text_base = text | 0xFF000000; this.text_label = label | 0xFF000000; return this; }
	/**
	 * Sets the input field fill colours and the field text colour, made opaque in the same way.
	 */
	private Style field(int top, int btm, int text)
	{ this.field_top = top | 0xFF000000; this.field_btm = btm | 0xFF000000; this.text_field = text | 0xFF000000; return this; }
}
