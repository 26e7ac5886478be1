package client.renderer.data;

import client.renderer.DrawBuf;

import common.util.Side;
import common.util.Vec3;
import common.util.Vec3f;
import common.util.Vec3i;

/**
 * Ein Quadrat mit Textur
 * 
 */
public class TexturedQuad {
	/**
	 * Ein einzelner Scheitelpunkt
	 * 
	 */
	public static class PositionTextureVertex {
		/** Eine dreidimensionale Position */
		public final Vec3 pos;
		/** Texturposition */
		public final float texX, texY;
		
		public PositionTextureVertex(Vec3 vector, float tx, float ty) {
			pos = vector;
			texX = tx;
			texY = ty;
		}
	}
	
	/** Jedes Quad braucht 4 Scheitelpunkte */
	public final TexturedQuad.PositionTextureVertex[] vertices = new TexturedQuad.PositionTextureVertex[4];
	/** Die Ausrichtung des Quadrates (Ein Vektor) */
	public final Side normal;
	
	/**
	 * Erstellt ein Textured Quad
	 * 
	 * @param u2v1 Scheitelpunkt mit den Texturkoordinaten u2, v1
	 * @param u1v1 Scheitelpunkt mit den Texturkoordinaten u1, v1
	 * @param u1v2 Scheitelpunkt mit den Texturkoordinaten u1, v2
	 * @param u2v2 Scheitelpunkt mit den Texturkoordinaten u2, v2
	 * @param u1 Die X-Textur-Position
	 * @param v1 Die Y0-Textur-Position
	 * @param u2 Die X-Textur-Position 2
	 * @param v2 Die Y1-Textur-Position
	 * @param w Die Breite der Textur
	 * @param h Die Höhe der Textur
	 */
	public TexturedQuad(Vec3 u2v1, Vec3 u1v1, Vec3 u1v2, Vec3 u2v2, float u1, float v1, float u2, float v2, float w, float h) {
		// Texture coordinates are divided by the texture size, e.g. u2 = 16 with w = 64 gives
		// 0.25.
		vertices[0] = new PositionTextureVertex(u2v1, u2 / w, v1 / h);
		vertices[1] = new PositionTextureVertex(u1v1, u1 / w, v1 / h);
		vertices[2] = new PositionTextureVertex(u1v2, u1 / w, v2 / h);
		vertices[3] = new PositionTextureVertex(u2v2, u2 / w, v2 / h);
		normal = calcNormal();
	}
	
	/**
	 * Erstellt ein Textured Quad
	 * 
	 * @param verts Die Scheitelpunkte
	 * @param uvs Die Texturkoordinaten (int[]{u1,v1,u2,v2})
	 * @param w Die Breite der Textur
	 * @param h Die Höhe der Textur
	 */
	public TexturedQuad(Vec3[] verts, int[] uvs, float w, float h) {
		// verts and uvs need at least four entries each; uvs is read as u1, v1, u2, v2.
		this(verts[0], verts[1], verts[2], verts[3], uvs[0], uvs[1], uvs[2], uvs[3], w, h);
	}
	
	/**
	 * Erstellt ein Textured Quad
	 * 
	 * @param verts Die Scheitelpunkte
	 * @param u1 Die X-Textur-Position
	 * @param v1 Die Y0-Textur-Position
	 * @param u2 Die X-Textur-Position 2
	 * @param v2 Die Y1-Textur-Position
	 * @param w Die Breite der Textur
	 * @param h Die Höhe der Textur
	 */
	public TexturedQuad(Vec3[] verts, float u1, float v1, float u2, float v2, float w, float h) {
		this(verts[0], verts[1], verts[2], verts[3], u1, v1, u2, v2, w, h);
	}
	
	/**
	 * Dreht das Quad um
	 */
	public void flipFace() {
		// Reversing the vertex order reverses the winding, so the quad faces the other way; normal
		// keeps the value computed in the constructor.
		TexturedQuad.PositionTextureVertex[] vertices = new TexturedQuad.PositionTextureVertex[this.vertices.length];
		for(int i = 0; i < this.vertices.length; ++i)
			vertices[i] = this.vertices[this.vertices.length - i - 1];
		System.arraycopy(vertices, 0, this.vertices, 0, this.vertices.length);
	}
	
	private Side calcNormal() {
		// Both edges start at vertex 1; their cross product gives the face normal.
		final Vec3 norma = vertices[1].pos.subtractRev(vertices[0].pos), normb = vertices[1].pos.subtractRev(vertices[2].pos);
		final Vec3 norm = normb.cross(norma).normalize();
		final Vec3f vec = new Vec3f((float) norm.x, (float) norm.y, (float) norm.z);
		Side dir = null;
		float best = 0;
		
		for(Side face : Side.values()) {
			final Vec3i dv = face.getDirVector();
			// The Y part of each side's direction is negated before comparing. The side with the
			// largest positive dot product wins; if none is positive, UP is returned.
			final float dot = vec.dot(new Vec3f(dv.getX(), dv.getY() * -1.0F, dv.getZ()));
			
			if(dot >= 0 && dot > best) {
				best = dot;
				dir = face;
			}
		}
		
		return dir != null ? dir : Side.UP;
	}
	
	/**
	 * Erstellt die Daten für den Draw
	 * 
	 * @param renderer Die Daten
	 * @param color Farbe des Quads zum Eintragen
	 * @param light Lichtsituation auf dem Quad
	 */
	public void addTo(DrawBuf renderer, int color, int light) {
		// Ein Quad wird als aus 2 Triangles bestehend angesehen. Daher muss der
		// gleiche Scheitelpunkt zweimal verwendet werden
		final int[] tri = new int[] { 0, 1, 2, 2, 3, 0 };
		
		// Six vertices per quad, in the order 0, 1, 2, 2, 3, 0.
		for(int i = 0; i < 6; i++) {
			final TexturedQuad.PositionTextureVertex vertex = vertices[tri[i]];
			// Positions are scaled by 1/16, so 16 model units become 1.0.
			renderer.put(vertex.pos.x * 0.0625D, vertex.pos.y * 0.0625D, vertex.pos.z * 0.0625D, vertex.texX, vertex.texY, color, light, normal);
		}
	}
}
