/*
 * Holds GLSL source for a full-screen fog pass that blends scene colour toward fog_color by linear
 * depth.
 */
package client.renderer.shaders;

public class ShaderPost {
	
	public static final String VERTEX =
	"	out vec2 tex_coord;\n\n" +
	
	"	uniform mat4 model;\n" +
	"	uniform mat4 view;\n" +
	"	uniform mat4 projection;\n" +
	"	uniform vec3 origin;\n" +
	"	uniform bool shade;\n\n" +
	
	"	void main() {\n" +
	"		tex_coord = coord;\n" +
	"		gl_Position = projection * view * vec4(vec3(model * vec4(pos, 1.0)), 1.0);\n" +
	"	}\n";
	
	/**
	 * bbuf turns the stored depth back into eye distance, and a depth of 1.0 yields exactly
	 * clip_far, whose pixels get no fog. mul is 1 at the screen centre and 2 at the side edges, so
	 * fog thickens sideways. The fog factor is squared when fog_exponential is set, then scaled by
	 * fog_intensity.
	 */
	public static final String FRAGMENT =
	"	in vec2 tex_coord;\n\n" +
	
	"	uniform sampler2D tex;\n" +
	"	uniform sampler2D depth_tex;\n" +
	"	uniform bool use_tex;\n" +
	"	uniform float min_alpha;\n\n" +

	"	uniform float clip_near;\n" +
	"	uniform float clip_far;\n" +
	"	uniform vec3 fog_color;\n" +
	"	uniform float fog_start;\n" +
	"	uniform float fog_end;\n" +
	"	uniform float fog_density;\n" +
	"	uniform float fog_intensity;\n" +
	"	uniform bool fog_exponential;\n\n" +
	
	"	void main() {\n" +
	"		vec4 texel = texture(tex, tex_coord);\n" +
	"		float mul = abs(tex_coord.x * 2.0 - 1.0);\n" +
	"		mul = (0.5 + mul * mul * 0.5) * 2.0;\n" +
	"		float bbuf = 2.0 * clip_near * clip_far / (clip_far + clip_near - (2.0 * texture(depth_tex, tex_coord).r - 1.0) * (clip_far - clip_near));\n" +
	"		float depth = clamp(smoothstep(fog_start, fog_end, bbuf) * mul * fog_density, 0.0, 1.0); //  * (bbuf >= clip_far ? 1.0 : 2.0)\n" +
	"		FragColor = mix(texel, vec4(fog_color, 1.0), bbuf >= clip_far ? 0.0 : ((fog_exponential ? depth * depth : depth) * fog_intensity));\n" +
	"	}\n";
	
}
