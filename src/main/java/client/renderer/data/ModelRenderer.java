package client.renderer.data;

import client.renderer.DrawBuf;
import client.renderer.Shader;
import client.renderer.VertexBuffer;
import client.renderer.living.ModelLiving;

import java.util.ArrayList;
import java.util.List;

/**
 * A movable piece of a model: boxes in model units (1/16 block) around a rotation point, with
 * angles in radians. The boxes are compiled into a vertex buffer with the colour and light of the
 * draw; the buffer is compiled again when either changes.
 */
public class ModelRenderer {
	/**
	 * The shader used by every draw; the GUI swaps it for its own.
	 */
	public static Shader shader = Shader.LIGHTING;
	/**
	 * Compilations and the nanoseconds they took since the counters were last read.
	 */
	public static int compiledVbos;
	public static long compileTime;

	private static DrawBuf buffer;

	public final List<ModelBox> cubeList;
	public final int textureWidth;
	public final int textureHeight;
	public int colorIndex;
	public boolean mirror;
	public boolean showModel = true;
	public float rotationPointX;
	public float rotationPointY;
	public float rotationPointZ;
	public float rotateAngleX;
	public float rotateAngleY;
	public float rotateAngleZ;

	private final int textureOffsetX;
	private final int textureOffsetY;
	private final VertexBuffer vbo = new VertexBuffer();
	private boolean compiled;
	private int lastColor;
	private int lastLight;

	/**
	 * A part of the model, registered in its list of boxes.
	 */
	public ModelRenderer(ModelLiving model, int tx, int ty, int tw, int th) {
		this(tx, ty, tw, th);
		model.boxes.add(this);
	}

	public ModelRenderer(int tx, int ty, int tw, int th) {
		this.cubeList = new ArrayList<>();
		this.textureOffsetX = tx;
		this.textureOffsetY = ty;
		this.textureWidth = tw;
		this.textureHeight = th;
	}

	/**
	 * Prebuilt boxes (the voxels of a part), drawn with the colour of the given index.
	 */
	public ModelRenderer(List<ModelBox> boxes, int colorIndex) {
		this.cubeList = boxes;
		this.colorIndex = colorIndex;
		this.textureOffsetX = 0;
		this.textureOffsetY = 0;
		this.textureWidth = 64;
		this.textureHeight = 32;
	}

	private ModelRenderer add(ModelBox box) {
		this.cubeList.add(box);
		this.compiled = false;
		return this;
	}

	public ModelRenderer addBox(float x, float y, float z, int width, int height, int depth) {
		return this.add(new ModelBox(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, 0.0F));
	}

	/**
	 * The box grows by add on every side, with the texture area of the plain box.
	 */
	public ModelRenderer addBox(float x, float y, float z, int width, int height, int depth, float add) {
		return this.add(new ModelBox(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, add));
	}

	public ModelRenderer addBox(int tx, int ty, float x, float y, float z, int width, int height, int depth) {
		return this.add(new ModelBox(this, tx, ty, x, y, z, width, height, depth, 0.0F));
	}

	/**
	 * A flat panel facing south at depth z.
	 */
	public ModelRenderer addBox(int tx, int ty, float x, float y, float z, int width, int height, boolean mirror) {
		return this.add(new ModelBox(this, tx, ty, x, y, z, width, height, mirror));
	}

	public void setRotationPoint(float x, float y, float z) {
		this.rotationPointX = x;
		this.rotationPointY = y;
		this.rotationPointZ = z;
	}

	/**
	 * Moves the current matrix to the rotation point and turns it around Z, Y and X, in this order,
	 * so that the parts of this piece can be drawn relative to it.
	 */
	public void transform() {
		DrawBuf.translate(this.rotationPointX / 16.0F, this.rotationPointY / 16.0F, this.rotationPointZ / 16.0F);
		if(this.rotateAngleZ != 0.0F)
			DrawBuf.rotateZ(this.rotateAngleZ * (180F / (float)Math.PI));
		if(this.rotateAngleY != 0.0F)
			DrawBuf.rotateY(this.rotateAngleY * (180F / (float)Math.PI));
		if(this.rotateAngleX != 0.0F)
			DrawBuf.rotateX(this.rotateAngleX * (180F / (float)Math.PI));
	}

	private void compile(int color, int light) {
		final long time = System.nanoTime();
		if(buffer == null)
			buffer = new DrawBuf(65536);
		buffer.begin();
		for(ModelBox box : this.cubeList) {
			box.render(buffer, color, light);
		}
		buffer.finish();
		buffer.store(this.vbo);
		this.compiled = true;
		this.lastColor = color;
		this.lastLight = light;
		++compiledVbos;
		compileTime += System.nanoTime() - time;
	}

	private void draw(int color, int light, String texture) {
		if(!this.compiled || color != this.lastColor || light != this.lastLight)
			this.compile(color, light);
		DrawBuf.draw(this.vbo, 4, shader, texture);
	}

	public void render(int color, int light, String texture) {
		if(!this.showModel || this.cubeList.isEmpty())
			return;
		DrawBuf.push();
		this.transform();
		this.draw(color, light, texture);
		DrawBuf.pop();
	}

	/**
	 * Like render, but turned around Y, X and Z, in this order.
	 */
	public void renderWithRotation(int color, int light, String texture) {
		if(!this.showModel || this.cubeList.isEmpty())
			return;
		DrawBuf.push();
		DrawBuf.translate(this.rotationPointX / 16.0F, this.rotationPointY / 16.0F, this.rotationPointZ / 16.0F);
		if(this.rotateAngleY != 0.0F)
			DrawBuf.rotateY(this.rotateAngleY * (180F / (float)Math.PI));
		if(this.rotateAngleX != 0.0F)
			DrawBuf.rotateX(this.rotateAngleX * (180F / (float)Math.PI));
		if(this.rotateAngleZ != 0.0F)
			DrawBuf.rotateZ(this.rotateAngleZ * (180F / (float)Math.PI));
		this.draw(color, light, texture);
		DrawBuf.pop();
	}

	/**
	 * Frees the vertex buffer; the next draw compiles it again.
	 */
	public void delete() {
		this.vbo.delete();
		this.compiled = false;
	}
}
