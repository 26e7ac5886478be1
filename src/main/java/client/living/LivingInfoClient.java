/*
 * Groups a character entry's species, class, display text, part list, alignment and height into
 * final fields, each set once by the constructor.
 */
package client.living;

import common.assets.PartInfo;
import common.data.Alignment;

import java.util.List;

public class LivingInfoClient {
	public final SpeciesClient species;
	public final LivingClassClient clazz;
	public final String display;
	public final List<PartInfo> parts;
	public final Alignment align;
	public final int height;

	public LivingInfoClient(SpeciesClient species, LivingClassClient clazz, String display, List<PartInfo> parts, Alignment align, int height) {
		this.species = species;
		this.clazz = clazz;
		this.display = display;
		this.parts = parts;
		this.align = align;
		this.height = height;
	}
}
