package client.renderer.data;

import client.block.BlockClient;
import client.init.BlockMapping;
import client.init.Renders;
import client.renderer.TextureManager;
import client.renderer.texture.TextureTicked;
import client.util.MipmapType;
import client.window.Draw;

import common.assets.TextureAnimInfo;
import common.assets.TextureAnimation;
import common.log.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Speichert und verwaltet alle Texturen innerhalb eines großen Bildes
 * 
 */
public class TextureMap extends Texture {
	/** Der Name unter dem alle Texturen zusammengefasst werden */
	public static final String BLOCKS = "atlas/blocks";
	/** Ob der fertige Atlas als Bild gespeichert werden soll */
	private static final boolean WRITE_TEXTURE = System.getProperty("texatlas.write") != null;
	/** Speichert die animierten Sprites */
	private final List<Sprite> animated = new ArrayList<>();
	/** Die gespeicherten Texturen, benannt */
	private final Map<String, Sprite> sprites = new HashMap<>();
	/** Die Maximale Breite und Höhe in Pixel */
	private int width, height;
	
	public int getWidth() { return width; }
	
	public int getHeight() { return height; }
	
	/**
	 * Gibt einen Sprite von der Map zurück
	 * 
	 * @param name Der Name des Bildes
	 * @return Ein Sprite oder {@code null}, wenn das Bild nicht existiert
	 */
	public Sprite getSprite(String name) {
		return sprites.get(name);
	}
	
	/**
	 * Lädt alle Animationen neu, aktuelisiert und erstellt die MipMaps
	 * 
	 * @param mipmaps Die Art der MipMaps
	 * @param filter Ob die Texel gefiltert werden
	 * @param aniso Der Wert der anisotropen Filterung
	 */
	public void update(MipmapType mipmaps, boolean filter, float aniso) {
		Draw.bindTexture(getGlTextureId());
		Draw.setParams(filter, false, mipmaps != MipmapType.NONE, mipmaps == MipmapType.LINEAR, aniso);
		// Alle Animationen aktuelisieren
		for(Sprite sprite : animated)
			sprite.updateAnimation();
		// Mipmaps are rebuilt after the animation step so the smaller levels show the current
		// frames.
		Draw.createMipmaps();
	}
	
	/**
	 * Fasst alle Texturen in ein einzelnes Bild zusammen
	 * 
	 * @param textures Die Texturen, welche miteinander verbunden werden sollen
	 * @return Eine Map mit allen Sprites, die erstellt wurden
	 */
	public Map<String, Sprite> stitch(Set<String> textures) {
		// Alte Daten löschen
		sprites.clear();
		animated.clear();
		
		// The previous atlas is released first; -1 means there was none to delete.
		final int id = deleteGlTexture();
		if(id != -1)
			Log.RENDER.debug("Textur-Atlas mit ID #%d wurde gelöscht", id);
		
		// Hier werden alle Optionen für die Animationen gespeichert. Ist ein
		// Integer, ist die Animation einfach, ist eine Information, ist die
		// Animation erweitert.
		final Map<String, Object> map = new HashMap<>();
		final Map<TextureAnimation, TextureTicked.TextureCreator> anim = new HashMap<>();
		// Alle Animationen registrieren
		Renders.registerAnimations(anim);
		// Alle Blöcke durchgehen und animierte Texturen eintragen
		for(BlockClient block : BlockMapping.blocks())
			block.getAnimatedTextures(map);
		
		// Die Seitenlänge einer einzelnen Textur in Pixel
		final int size = 16;
		final Stitcher stitcher = new Stitcher();
		
		// Jeden Sprite einzeln durchgehen
		for(String texture : textures) {
			final Sprite sprite = new Sprite();
			sprites.put(texture, sprite);
			
			final Object animation = map.get(texture);
			if(animation instanceof TextureAnimInfo) {
				final TextureAnimInfo ainfo = (TextureAnimInfo) animation;
				final TextureTicked.TextureCreator creator = anim.get(ainfo.anim());
				
				// An animation name with no registered creator aborts the whole stitch.
				if(creator == null)
					throw new RuntimeException("Animation '" + ainfo.anim() + "' existiert nicht");
				sprite.loadSprite(creator.create(size, ainfo.color()));
				// Animated sprites are kept in animated so update() can advance their frames.
				animated.add(sprite);
				stitcher.addSprite(sprite);
				continue;
			}
			
			// Jede Schicht von der Textur laden
			final String[] layers = texture.split(";");
			BufferedImage img = null;
			
			// Here the value is either null or a frame time; any other type in the map fails on
			// this cast.
			final Integer frametime = (Integer) animation;
			if(frametime != null && layers.length > 1)
				throw new IllegalArgumentException("Textur " + texture + " besteht aus mehreren Schichten und hat eine Animation registriert ?!");
			
			for(int z = 0; z < layers.length; z++) {
				// "#missing#" layers are skipped; if every layer is skipped or rejected, the
				// fallback below is used.
				if(layers[z].equals("#missing#"))
					continue;
				final String name = "blocks/" + layers[z];
				BufferedImage layer = null;
				
				// Versuchen die Textur laden
				try {
					layer = TextureManager.getServerTexture(name);
				}
				catch(FileNotFoundException e) {
					Log.IO.warn("Textur ist nicht vorhanden: " + name);
				}
				
				// Überprüfen ob die Größe der Textur valide ist
				if(layer != null && (frametime == null ? layer.getWidth() != size || layer.getHeight() != size : layer.getWidth() != size && layer.getWidth() != size * 2 || (layer.getWidth() == size * 2 ? layer.getHeight() % size * 2 != 0 : layer.getHeight() % size != 0))) {
					Log.IO.warn("Textur %s hat die falsche Größe (%d x %d)", name, layer.getWidth(), layer.getHeight());
					layer = null;
				}
				
				// Wenn ein Bild geladen wurde, wird es dem bereits Bestehendem
				// angehangen
				if(layer != null) {
					// The first usable layer becomes the base and later ones are painted over it,
					// so later entries in the ";"-separated name end up on top.
					if(img == null)
						img = layer;
					else
						// Die Textur über die bereits bestehende legen
						img.getGraphics().drawImage(layer, 0, 0, null);
				}
			}
			
			// Wenn keine einzige Textur stimmig war, so wird eine Falltextur
			// geladen
			if(img == null) {
				img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
				img.setRGB(0, 0, size, size, TextureManager.DUMMY_DATA_SMALL, 0, size);
			}
			
			// A frame time on a square image means a single frame, so the sprite is loaded as
			// static and is not added to animated.
			if(frametime != null && img.getWidth() != img.getHeight()) {
				sprite.loadSprite(img, frametime);
				animated.add(sprite);
			}
			else
				sprite.loadSprite(img);
			stitcher.addSprite(sprite);
		}
		
		// Alle benötigten Referenzen freigeben
		map.clear();
		anim.clear();
		
		try {
			// Alles wird über das Array oben auf das große Bild gepackt
			stitcher.doStitch();
		}
		catch(IndexOutOfBoundsException e) {
			throw e;
		}
		final int tex = getGlTextureId();
		Draw.bindTexture(tex);
		// Das Bild für den Atlas in der Größe des Stitchers erstellen
		final BufferedImage img = new BufferedImage(width = stitcher.getCurrentWidth(), height = stitcher.getCurrentHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D gr = img.createGraphics();
		
		gr.setColor(Color.WHITE);
		
		// Each sprite fills a 3x3 block from (x - w, y - h) to (x + 2w, y + 2h): the texture in
		// the middle with mirrored copies around it, so sampling just past an edge repeats the
		// edge instead of another sprite.
		for(Sprite sprite : stitcher.getSlots()) {
			final BufferedImage pix = sprite.getCachedImage();
			final int x = sprite.getOriginX(), y = sprite.getOriginY(), w = sprite.getWidth(), h = sprite.getHeight();
			
			if(pix != null) {
				// Textur in der Mitte, rundherum gespiegelt
				gr.drawImage(pix, x - w, y - h, x, y, w, h, 0, 0, null);
				gr.drawImage(pix, x, y - h, x + w, y, 0, h, w, 0, null);
				gr.drawImage(pix, x + w, y - h, x + w + w, y, w, h, 0, 0, null);
				gr.drawImage(pix, x - w, y, x, y + h, w, 0, 0, h, null);
				gr.drawImage(pix, x, y, x + w, y + h, 0, 0, w, h, null);
				gr.drawImage(pix, x + w, y, x + w + w, y + h, w, 0, 0, h, null);
				gr.drawImage(pix, x - w, y + h, x, y + h + h, w, h, 0, 0, null);
				gr.drawImage(pix, x, y + h, x + w, y + h + h, 0, h, w, 0, null);
				gr.drawImage(pix, x + w, y + h, x + w + w, y + h + h, w, h, 0, 0, null);
			}
			else
				// Nicht vorhanden Textur
				gr.fillRect(x - w, y - h, w * 3, h * 3);
		}
		
		gr.dispose();
		
		Draw.uploadTexture(img);
		
		// Turned on by the system property texatlas.write; writes atlas.png into the working
		// directory.
		if(WRITE_TEXTURE) {
			try {
				ImageIO.write(img, "png", new File("atlas.png"));
			}
			catch(IOException e) {
				Log.IO.error(e, "Konnte Bild nicht speichern");
			}
		}
		
		Log.RENDER.info("Textur-Atlas in Größe %dx%d wurde mit ID #%d erstellt", stitcher.getCurrentWidth(), stitcher.getCurrentHeight(), tex);
		// Gib alle Spries zurück
		return sprites;
	}
}
