/*
 * Holds GLSL source for a lit vertex and fragment stage as string constants. Both stages use the
 * attributes pos, norm, coord, color, light and mat and the output FragColor, which must be
 * declared ahead of this text. The vertex stage passes per-vertex shading, brightness and light on
 * to the fragment stage. The fragment stage either lights a texel or, for very low mat values,
 * draws a procedural pattern instead.
 */
package client.renderer.shaders;

public class ShaderLighting {
	
	/**
	 * The interpolated vertex is the model-space position shifted by origin and is used for height
	 * tests, while gl_Position uses offset instead. With shade on, faces whose normal has an x
	 * part get 0.6, a z part 0.8, facing down 0.5 and others 1.0. Brightness is the strongest
	 * light channel.
	 */
	public static final String VERTEX =
	"	out vec3 vertex;\n" +
	"	out vec2 tex_coord;\n" +
	"	out vec4 fill_color;\n" +
	"	out vec3 light_color;\n" +
	"	out float brightness;\n" +
	"	out float shine;\n" +
	"	out float shading;\n\n" +
	
	"	uniform mat4 model;\n" +
	"	uniform mat4 view;\n" +
	"	uniform mat4 projection;\n" +
	"	uniform vec3 origin;\n" +
	"	uniform vec3 offset;\n" +
	"	uniform bool shade;\n\n" +
	
	"	void main() {\n" +
	"		vec3 nvertex = vec3(model * vec4(pos, 1.0));\n" +
	"		vertex = vec3(nvertex.x + origin.x, nvertex.y + origin.y, nvertex.z + origin.z);\n" +
	"		shading = shade ? (norm.x != 0.0 ? 0.6 : (norm.z != 0.0 ? 0.8 : (norm.y < 0.0 ? 0.5 : 1.0))) : 1.0;\n" +
	"		shine = mat;\n" +
	"		tex_coord = coord;\n" +
	"		fill_color = color;\n" +
	"		light_color = light;\n" +
	"		brightness = max(light.r, max(light.g, light.b));\n" +
	"		gl_Position = projection * view * vec4(offset + nvertex, 1.0);\n" +
	"	}\n";
	
	/**
	 * Texels at or below min_alpha are discarded. sky ramps from 0 to 1 as vertex.y goes from 0 to
	 * 64, so y 32 gives 0.5. Ambient light is scaled by 1 minus half the brightness, so full block
	 * light (brightness 1) halves it. A shine of -16 or less skips lighting: time-jittered noise
	 * and inside() draw coloured bands over a gradient that whitens between heights 112 and 128.
	 * dgauss(v, 0, 1) returns v unchanged.
	 */
	public static final String FRAGMENT =
	"	#define GLM_SQRT2 1.41421356237309504880168872420969808\n" +
	"	#define vis_div 24.0\n" +
	"	#define light_factor 0.5\n\n" +

	"	in vec3 vertex;\n" +
	"	in vec2 tex_coord;\n" +
	"	in vec4 fill_color;\n" +
	"	in vec3 light_color;\n" +
	"	in float brightness;\n" +
	"	in float shine;\n" +
	"	in float shading;\n\n" +

	"	uniform vec2 tex_mul;\n" +
	"	uniform sampler2D tex;\n" +
	"	uniform vec3 sun_ambient;\n" +
	"	uniform vec3 moon_ambient;\n" +
	"	uniform bool use_tex;\n" +
	"	uniform bool sky_light;\n" +
	"	uniform bool moon_light;\n" +
	"	uniform float time;\n" +
	"	uniform float min_alpha;\n\n" +

	"	float v2rand(vec2 uv) {\n" +
	"		return fract(sin(dot(uv, vec2(12.9898,78.233))) * 43758.5453123);\n" +
	"	}\n\n" +

	"	float dgauss(float v, float b, float c) {\n" +
	"		return b + v * c;\n" +
	"	}\n\n" +
	
	"	float inside(vec2 vec, vec2 offs, float a, float b, float scale, float x1, float x2, float y1, float y2) {\n" +
	"		vec2 cscaled = (mod(vec + offs + 1.0, 1.0)) * scale;\n" +
	"		return (x2 < x1 ? (cscaled.x >= x1 || cscaled.x <= x2) : (cscaled.x >= x1 && cscaled.x <= x2)) || (y2 < y1 ? (cscaled.y >= y1 || cscaled.y <= y2) : (cscaled.y >= y1 && cscaled.y <= y2)) || (abs(cscaled.y - (cscaled.x - (x2 < x1 ? (x1 - x2) : (x2 - x1)) * GLM_SQRT2 * (x2 < x1 ? 0.0 : (x1 < scale / 2.0 ? x1 : (x2 - scale))))) < GLM_SQRT2) ? b : a;\n" +
	"	}\n\n" +
	
	"	void main() {\n" +
	"		if(shine <= -16.0) {\n" +
	"			vec2 coord = fract(tex_coord * tex_mul) * vis_div;\n" +
	"			vec2 shift = vec2(v2rand(coord + fract(time)) * 2.0 - 1.0, v2rand(coord + 0.5 + fract(time)) * 2.0 - 1.0);\n" +
	"			shift = vec2(dgauss(shift.x, 0.0, 1.0), dgauss(shift.y, 0.0, 1.0)) * 0.015;\n" +
	"			vec3 cl = vec3(inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 1.0, 3.0, 1.0, 3.0), inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 63.0, 1.0, 63.0, 1.0), inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 61.0, 63.0, 61.0, 63.0));\n" +
	"			float white = clamp((vertex.y - 112.0) / 16.0, 0.0, 1.0);\n" +
	"			FragColor = vec4(mix(vec3(white, white, clamp(white + 0.1 + 0.2 * (vertex.y + 64.0) / 128.0, 0.0, 1.0)), cl, clamp(cl.x + cl.y + cl.z, 0.0, 1.0)), 1.0);\n" +
	"			return;\n" +
	"		}\n\n" +
	
	"		vec4 texel = use_tex ? texture(tex, tex_coord) * fill_color : fill_color;\n" +
	"		if(texel.a <= min_alpha)\n" +
	"			discard;\n" +
	"		float sky = sky_light ? vertex.y < 0.0 ? 0.0 : (vertex.y < 64.0 ? vertex.y / 64.0 : 1.0) : 1.0;\n" +
	"		vec3 rgb = texel.rgb * shading;\n" +
	"		vec3 direct = rgb * sky * (1.0 - brightness * light_factor);\n" +
	"		vec3 result = rgb * light_color + sun_ambient * direct;\n" +
	"		if(moon_light)\n" +
	"			result += moon_ambient * direct;\n" +
	"		FragColor = vec4(result, texel.a);\n" +
	"	}\n";
	
}
