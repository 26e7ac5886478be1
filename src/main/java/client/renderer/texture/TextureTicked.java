/*
 * Base for square animated textures whose renderStep fills a pixel array; width and height both
 * equal size, and frame time defaults to 1.
 */
package client.renderer.texture;

public abstract class TextureTicked {
	
	protected final int size;
	
	protected TextureTicked(int size) {
		this.size = size;
	}
	
	public abstract void renderStep(int[] pixels);
	
	public int getWidth() {
		return size;
	}
	
	public int getHeight() {
		return size;
	}
	
	public int getFrameTime() {
		return 1;
	}
	
	public static interface TextureCreator {
		
		public TextureTicked create(int frame, int size);
		
	}
	
}
