/*
 * Compiles and manages the renderer's GLSL programs: three fixed programs for lit world geometry,
 * plain textured geometry and a full-screen fog pass. Each constant holds its vertex and fragment
 * source and an init callback. compile() puts the optional #define lines in front of both sources,
 * builds the program through Draw, and swaps it in for any earlier program. It then reads the
 * uniform locations into per-constant fields, plus shared static fields for LIGHTING and POST, and
 * runs init while the program is bound. loadShaders() must run first, because update() only
 * rebuilds programs that already have an id; unloadShaders() deletes all of them and resets the
 * ids to 0.
 */
package client.renderer;

import client.window.Draw;

import common.log.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public enum Shader {
    /**
     * LIGHTING's vertex stage passes the model position plus origin to the fragment stage as
     * vertex, but places gl_Position at offset plus model position. When shade is true, the face
     * factor is 0.6 for any x normal, else 0.8 for any z normal, else 0.5 facing down, else 1.0.
     * The fragment stage discards texels with alpha at or below min_alpha. Sky light ramps from 0
     * below y 0 to 1 at y 64 or above, so at y = 32 sky is 0.5. The direct term is also scaled by
     * 1 - brightness * 0.5, so a light brightness of 1.0 halves it again.
     */
    LIGHTING("lighting", """
            \tout vec3 vertex;
            \tout vec2 tex_coord;
            \tout vec4 fill_color;
            \tout vec3 light_color;
            \tout float brightness;
            \tout float shine;
            \tout float shading;

            \tuniform mat4 model;
            \tuniform mat4 view;
            \tuniform mat4 projection;
            \tuniform vec3 origin;
            \tuniform vec3 offset;
            \tuniform bool shade;

            \tvoid main() {
            \t\tvec3 nvertex = vec3(model * vec4(pos, 1.0));
            \t\tvertex = vec3(nvertex.x + origin.x, nvertex.y + origin.y, nvertex.z + origin.z);
            \t\tshading = shade ? (norm.x != 0.0 ? 0.6 : (norm.z != 0.0 ? 0.8 : (norm.y < 0.0 ? 0.5 : 1.0))) : 1.0;
            \t\tshine = mat;
            \t\ttex_coord = coord;
            \t\tfill_color = color;
            \t\tlight_color = light;
            \t\tbrightness = max(light.r, max(light.g, light.b));
            \t\tgl_Position = projection * view * vec4(offset + nvertex, 1.0);
            \t}
            """, """
            \t#define GLM_SQRT2 1.41421356237309504880168872420969808
            \t#define vis_div 24.0
            \t#define light_factor 0.5

            \tin vec3 vertex;
            \tin vec2 tex_coord;
            \tin vec4 fill_color;
            \tin vec3 light_color;
            \tin float brightness;
            \tin float shine;
            \tin float shading;

            \tuniform vec2 tex_mul;
            \tuniform sampler2D tex;
            \tuniform vec3 sun_ambient;
            \tuniform vec3 moon_ambient;
            \tuniform bool use_tex;
            \tuniform bool sky_light;
            \tuniform bool moon_light;
            \tuniform float time;
            \tuniform float min_alpha;

            \tfloat v2rand(vec2 uv) {
            \t\treturn fract(sin(dot(uv, vec2(12.9898,78.233))) * 43758.5453123);
            \t}

            \tfloat dgauss(float v, float b, float c) {
            \t\treturn b + v * c;
            \t}

            \tfloat inside(vec2 vec, vec2 offs, float a, float b, float scale, float x1, float x2, float y1, float y2) {
            \t\tvec2 cscaled = (mod(vec + offs + 1.0, 1.0)) * scale;
            \t\treturn (x2 < x1 ? (cscaled.x >= x1 || cscaled.x <= x2) : (cscaled.x >= x1 && cscaled.x <= x2)) || (y2 < y1 ? (cscaled.y >= y1 || cscaled.y <= y2) : (cscaled.y >= y1 && cscaled.y <= y2)) || (abs(cscaled.y - (cscaled.x - (x2 < x1 ? (x1 - x2) : (x2 - x1)) * GLM_SQRT2 * (x2 < x1 ? 0.0 : (x1 < scale / 2.0 ? x1 : (x2 - scale))))) < GLM_SQRT2) ? b : a;
            \t}

            \tvoid main() {
            \t\tif(shine <= -16.0) {
            \t\t\tvec2 coord = fract(tex_coord * tex_mul) * vis_div;
            \t\t\tvec2 shift = vec2(v2rand(coord + fract(time)) * 2.0 - 1.0, v2rand(coord + 0.5 + fract(time)) * 2.0 - 1.0);
            \t\t\tshift = vec2(dgauss(shift.x, 0.0, 1.0), dgauss(shift.y, 0.0, 1.0)) * 0.015;
            \t\t\tvec3 cl = vec3(inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 1.0, 3.0, 1.0, 3.0), inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 63.0, 1.0, 63.0, 1.0), inside(coord / vis_div, shift, 0.0, 1.0, 64.0, 61.0, 63.0, 61.0, 63.0));
            \t\t\tfloat white = clamp((vertex.y - 112.0) / 16.0, 0.0, 1.0);
            \t\t\tFragColor = vec4(mix(vec3(white, white, clamp(white + 0.1 + 0.2 * (vertex.y + 64.0) / 128.0, 0.0, 1.0)), cl, clamp(cl.x + cl.y + cl.z, 0.0, 1.0)), 1.0);
            \t\t\treturn;
            \t\t}

            \t\tvec4 texel = use_tex ? texture(tex, tex_coord) * fill_color : fill_color;
            \t\tif(texel.a <= min_alpha)
            \t\t\tdiscard;
            \t\tfloat sky = sky_light ? vertex.y < 0.0 ? 0.0 : (vertex.y < 64.0 ? vertex.y / 64.0 : 1.0) : 1.0;
            \t\tvec3 rgb = texel.rgb * shading;
            \t\tvec3 direct = rgb * sky * (1.0 - brightness * light_factor);
            \t\tvec3 result = rgb * light_color + sun_ambient * direct;
            \t\tif(moon_light)
            \t\t\tresult += moon_ambient * direct;
            \t\tFragColor = vec4(result, texel.a);
            \t}
            """, () -> Draw.integer(Draw.getLocation("tex"), 0)),
    /**
     * TEXTURED puts the same face shading factor into fill_color in the vertex stage and does no
     * lighting, so a colour of (1,1,1) on an x-facing face becomes (0.6,0.6,0.6). The fragment
     * stage only multiplies in the texture when use_tex is set and drops texels at or below
     * min_alpha.
     */
    TEXTURED("textured", """
            \tout vec2 tex_coord;
            \tout vec4 fill_color;

            \tuniform mat4 model;
            \tuniform mat4 view;
            \tuniform mat4 projection;
            \tuniform vec3 origin;
            \tuniform bool shade;

            \tvoid main() {
            \t\ttex_coord = coord;
            \t\tfill_color = shade ? vec4(color.rgb * (norm.x != 0.0 ? 0.6 : (norm.z != 0.0 ? 0.8 : (norm.y < 0.0 ? 0.5 : 1.0))), color.a) : color;
            \t\tgl_Position = projection * view * vec4(vec3(model * vec4(pos, 1.0)), 1.0);
            \t}
            """, """
            \tin vec2 tex_coord;
            \tin vec4 fill_color;

            \tuniform sampler2D tex;
            \tuniform bool use_tex;
            \tuniform float min_alpha;

            \tvoid main() {
            \t\tvec4 texel = use_tex ? texture(tex, tex_coord) * fill_color : fill_color;
            \t\tif(texel.a <= min_alpha)
            \t\t\tdiscard;
            \t\tFragColor = texel;
            \t}
            """, () -> Draw.integer(Draw.getLocation("tex"), 0)),
    /**
     * POST maps the depth sample to -1..1 and makes it linear using clip_near and clip_far. A
     * stored depth of 1.0 gives 2nf/(2n) = clip_far, so those pixels get no fog. The horizontal
     * factor mul is 1 at the centre column (x 0.5) and 2 at either edge, so fog is stronger toward
     * the sides. In exponential mode the clamped fog amount is squared before fog_intensity scales
     * it.
     */
    POST("post", """
            \tout vec2 tex_coord;

            \tuniform mat4 model;
            \tuniform mat4 view;
            \tuniform mat4 projection;
            \tuniform vec3 origin;
            \tuniform bool shade;

            \tvoid main() {
            \t\ttex_coord = coord;
            \t\tgl_Position = projection * view * vec4(vec3(model * vec4(pos, 1.0)), 1.0);
            \t}
            """, """
            \tin vec2 tex_coord;

            \tuniform sampler2D tex;
            \tuniform sampler2D depth_tex;
            \tuniform bool use_tex;
            \tuniform float min_alpha;

            \tuniform float clip_near;
            \tuniform float clip_far;
            \tuniform vec3 fog_color;
            \tuniform float fog_start;
            \tuniform float fog_end;
            \tuniform float fog_density;
            \tuniform float fog_intensity;
            \tuniform bool fog_exponential;

            \tvoid main() {
            \t\tvec4 texel = texture(tex, tex_coord);
            \t\tfloat mul = abs(tex_coord.x * 2.0 - 1.0);
            \t\tmul = (0.5 + mul * mul * 0.5) * 2.0;
            \t\tfloat bbuf = 2.0 * clip_near * clip_far / (clip_far + clip_near - (2.0 * texture(depth_tex, tex_coord).r - 1.0) * (clip_far - clip_near));
            \t\tfloat depth = clamp(smoothstep(fog_start, fog_end, bbuf) * mul * fog_density, 0.0, 1.0); //  * (bbuf >= clip_far ? 1.0 : 2.0)
            \t\tFragColor = mix(texel, vec4(fog_color, 1.0), bbuf >= clip_far ? 0.0 : ((fog_exponential ? depth * depth : depth) * fog_intensity));
            \t}
            """, () -> {
        // Binds sampler tex to texture unit 0 and depth_tex to unit 1, so callers must bind the
        // colour and depth textures to those units before drawing.
        Draw.integer(Draw.getLocation("tex"), 0);
        Draw.integer(Draw.getLocation("depth_tex"), 1);
    });

    /**
     * Uniform locations that only LIGHTING looks up; compile writes them each time LIGHTING
     * builds, and no other constant changes them.
     */
    public static int lighting_clip_near, lighting_clip_far, screen, sun_ambient, moon_ambient, sky_light, moon_light, cam_pos, time, tex_mul;

    /**
     * Uniform locations that only POST looks up. Both programs have uniforms named clip_near and
     * clip_far, so each program's locations are kept in its own fields.
     */
    public static int post_clip_near, post_clip_far, fog_color, fog_start, fog_end, fog_density, fog_intensity, fog_exponential;

    private final String name, vertex, fragment;
    private final Runnable init;
    /**
     * Ordered map from define name to value supplier, or null when no pairs were given. Suppliers
     * are read at every compile, so a reload picks up their current values.
     */
    private final Map<String, Supplier<Integer>> variables;

    /**
     * GL program id. Zero means not loaded, and compile, unload, update and loadShaders all use it
     * as the loaded test.
     */
    private int program;
    /**
     * Locations of the uniforms shared by all three programs, refreshed by each successful compile
     * of this constant.
     */
    public int use_tex, model, view, projection, origin, offset, min_alpha, shade;

    /**
     * vars must alternate a String name and a Supplier<Integer>. An odd count throws, and wrong
     * types fail at the casts below. None of the constants here pass any pairs.
     */
    Shader(String name, String vertex, String fragment, Runnable init, Object... vars) {
        this.name = name;
        this.vertex = vertex;
        this.fragment = fragment;
        this.init = init;
        if (vars.length % 2 == 1) {
            throw new IllegalArgumentException("Es muss eine gerade Zahl an Argmumenten angegeben werden");
        }
        variables = vars.length == 0 ? null : new LinkedHashMap<>();
        // vars holds name / value supplier pairs
        for (int z = 0; z < vars.length / 2; z++) {
            variables.put((String) vars[z * 2], (Supplier<Integer>) vars[z * 2 + 1]);
        }
    }

    /**
     * A pair ("X", () -> 4) yields the line "#define X 4" followed by a newline. Lines keep the
     * map's insertion order.
     */
    private String buildInclude() {
        if (variables == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (var entry : variables.entrySet()) {
            sb.append("#define ").append(entry.getKey()).append(' ').append(entry.getValue().get()).append('\n');
        }
        return sb.toString();
    }

    private boolean compile() {
        String include = buildInclude();
        // The same defines go in front of both stages, and compile errors go to the render log. A
        // result of zero or less counts as failure and returns before the current program is
        // touched.
        int pr = Draw.compileShader(include + vertex, include + fragment, msg -> Log.RENDER.error(msg));
        if (pr <= 0) {
            return false;
        }
        // The old program is deleted only after the new one has built, so a failed reload leaves
        // the previous program in use.
        if (program != 0) {
            Draw.deleteShader(program);
            Log.RENDER.debug("Shader '%s' / ID #%d wurde mit ID #%d neu geladen", name, program, pr);
        } else {
            Log.RENDER.debug("Shader '%s' wurde mit ID #%d geladen", name, pr);
        }
        program = pr;
        // Location lookups and the uniform writes in init need this program bound; endShader
        // follows once they are done.
        Draw.beginShader(program);
        use_tex = Draw.getLocation("use_tex");
        model = Draw.getLocation("model");
        view = Draw.getLocation("view");
        projection = Draw.getLocation("projection");
        origin = Draw.getLocation("origin");
        offset = Draw.getLocation("offset");
        min_alpha = Draw.getLocation("min_alpha");
        shade = Draw.getLocation("shade");
        if (this == LIGHTING) {
            lighting_clip_near = Draw.getLocation("clip_near");
            lighting_clip_far = Draw.getLocation("clip_far");
            screen = Draw.getLocation("screen");
            sun_ambient = Draw.getLocation("sun_ambient");
            moon_ambient = Draw.getLocation("moon_ambient");
            sky_light = Draw.getLocation("sky_light");
            moon_light = Draw.getLocation("moon_light");
            cam_pos = Draw.getLocation("cam_pos");
            time = Draw.getLocation("time");
            tex_mul = Draw.getLocation("tex_mul");
        } else if (this == POST) {
            post_clip_near = Draw.getLocation("clip_near");
            post_clip_far = Draw.getLocation("clip_far");
            fog_color = Draw.getLocation("fog_color");
            fog_start = Draw.getLocation("fog_start");
            fog_end = Draw.getLocation("fog_end");
            fog_density = Draw.getLocation("fog_density");
            fog_intensity = Draw.getLocation("fog_intensity");
            fog_exponential = Draw.getLocation("fog_exponential");
        }
        init.run();
        Draw.endShader();
        return true;
    }

    /**
     * Returns false and does nothing when no program is loaded.
     */
    private boolean unload() {
        if (program == 0) {
            return false;
        }
        Draw.deleteShader(program);
        Log.RENDER.debug("Shader '%s' / ID #%d wurde gelöscht", name, program);
        program = 0;
        return true;
    }

    /**
     * Rebuilds only when a program already exists, so this does nothing before loadShaders or
     * after unloadShaders. If the rebuild fails, the old program stays and an error is logged.
     */
    public void update() {
        if (program != 0 && !compile()) {
            Log.RENDER.error("Konnte Shader-Programm '%s' nicht neu laden", name);
        }
    }

    public int getProgram() {
        return program;
    }

    /**
     * Builds in declaration order: LIGHTING, TEXTURED, POST. A failure on a shader that was never
     * built throws and stops the loop. A failure while reloading a built shader is only logged,
     * and the old program is kept.
     */
    public static void loadShaders() {
        for (Shader shader : values()) {
            if (!shader.compile()) {
                if (shader.program == 0) {
                    throw new IllegalStateException("Konnte erforderliches Shader-Programm '" + shader.name + "' nicht erstellen");
                }
                Log.RENDER.error("Konnte Shader-Programm '%s' nicht neu laden", shader.name);
            }
        }
    }

    public static void unloadShaders() {
        for (Shader shader : values()) {
            shader.unload();
        }
    }
}
