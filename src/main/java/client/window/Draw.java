package client.window;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL33C.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import org.lwjgl.Version;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.opengl.GLDebugMessageCallback;
import org.lwjgl.opengl.KHRDebug;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Platform;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The game window (GLFW) and everything drawn in it (OpenGL 3.3 core). All methods must be called
 * from the thread that created the window.
 */
public abstract class Draw {
	/**
	 * A video mode of the primary monitor.
	 */
	public static record DisplayMode(int width, int height, int refresh) {
		@Override
		public String toString() {
			return String.format("%dx%d @ %d Hz", this.width, this.height, this.refresh);
		}
	}

	/**
	 * An offscreen target with a colour texture and a depth texture, both sampled later.
	 */
	public static record Framebuffer(int fbo, int texture, int depth) {
	}

	public static enum WindowAction {
		RESIZE, POSITION, MOUSE, SCROLL, BUTTON, KEY, CHAR, CLOSE, FOCUS;
	}

	/**
	 * RESIZE: framebuffer width and height. POSITION: window x and y. MOUSE: cursor x and y.
	 * SCROLL: horizontal and vertical steps. BUTTON: button code and 1 for pressed, 0 for
	 * released. KEY: key code and 0 release, 1 press, 2 repeat. CHAR: code point. FOCUS: 1 when
	 * focused, 0 otherwise. CLOSE has no parameters.
	 */
	public static record WindowEvent(WindowAction action, int param1, int param2) {
	}

	/**
	 * Each vertex is 36 bytes as DrawBuf writes it: position (3 floats), texture coordinate (2
	 * floats), normal (3 signed bytes + 1 unused), colour (4 bytes RGBA), light (3 bytes RGB + 1
	 * unused) and material (1 float).
	 */
	private static final int STRIDE = 36;
	private static final String VERSION = "#version 330 core\n";
	private static final String VERTEX_HEADER = VERSION +
		"layout(location = 0) in vec3 pos;\n" +
		"layout(location = 1) in vec2 coord;\n" +
		"layout(location = 2) in vec3 norm;\n" +
		"layout(location = 3) in vec4 color;\n" +
		"layout(location = 4) in vec3 light;\n" +
		"layout(location = 5) in float mat;\n";
	private static final String FRAGMENT_HEADER = VERSION +
		"out vec4 FragColor;\n";

	private static final List<WindowEvent> EVENTS = new ArrayList<>();

	private static long window = NULL;
	private static GLFWErrorCallback errorCallback;
	private static GLDebugMessageCallback debugCallback;
	private static Consumer<String> errorLog;
	private static StringBuilder startErrors;
	private static float maxAnisotropy;
	private static int program;
	private static boolean cull;
	private static double scrollX;
	private static double scrollY;

	private static void event(WindowAction action, int param1, int param2) {
		EVENTS.add(new WindowEvent(action, param1, param2));
	}

	private static void scroll(double x, double y) {
		scrollX += x;
		scrollY += y;
		int sx = (int)scrollX, sy = (int)scrollY;
		scrollX -= sx;
		scrollY -= sy;
		if(sx != 0 || sy != 0)
			event(WindowAction.SCROLL, sx, sy);
	}

	/**
	 * Creates the window hidden, with its GL context current on this thread. Returns null on
	 * success, otherwise the error text. Errors reported later by GLFW and, with debug, by the GL
	 * debug output go to log.
	 */
	public static String createWindow(String title, boolean debug, Consumer<String> log) {
		errorLog = log;
		startErrors = new StringBuilder();
		errorCallback = GLFWErrorCallback.create((error, desc) -> {
			String msg = String.format("GLFW-Fehler 0x%08x: %s", error, GLFWErrorCallback.getDescription(desc));
			if(startErrors != null)
				startErrors.append(startErrors.length() > 0 ? "\n" : "").append(msg);
			else
				errorLog.accept(msg);
		});
		glfwSetErrorCallback(errorCallback);
		if(!glfwInit())
			return failStart("Konnte GLFW nicht initialisieren");
		glfwDefaultWindowHints();
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
		glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
		glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
		if(Platform.get() == Platform.MACOSX)
			glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
		glfwWindowHint(GLFW_OPENGL_DEBUG_CONTEXT, debug ? GLFW_TRUE : GLFW_FALSE);
		window = glfwCreateWindow(1280, 800, title, NULL, NULL);
		if(window == NULL) {
			glfwTerminate();
			return failStart("Konnte kein Fenster mit OpenGL 3.3 erstellen");
		}
		glfwMakeContextCurrent(window);
		GLCapabilities caps = GL.createCapabilities();

		glfwSetFramebufferSizeCallback(window, (win, width, height) -> event(WindowAction.RESIZE, width, height));
		glfwSetWindowPosCallback(window, (win, x, y) -> event(WindowAction.POSITION, x, y));
		glfwSetCursorPosCallback(window, (win, x, y) -> event(WindowAction.MOUSE, (int)x, (int)y));
		glfwSetScrollCallback(window, (win, x, y) -> scroll(x, y));
		glfwSetMouseButtonCallback(window, (win, button, action, mods) -> event(WindowAction.BUTTON, button, action == GLFW_PRESS ? 1 : 0));
		glfwSetKeyCallback(window, (win, key, scancode, action, mods) -> event(WindowAction.KEY, key, action));
		glfwSetCharCallback(window, (win, code) -> event(WindowAction.CHAR, code, 0));
		glfwSetWindowCloseCallback(window, win -> event(WindowAction.CLOSE, 0, 0));
		glfwSetWindowFocusCallback(window, (win, focused) -> event(WindowAction.FOCUS, focused ? 1 : 0, 0));

		if(debug && (caps.OpenGL43 || caps.GL_KHR_debug)) {
			debugCallback = GLDebugMessageCallback.create((source, type, id, severity, length, message, param) ->
				errorLog.accept(String.format("OpenGL 0x%04x: %s", id, GLDebugMessageCallback.getMessage(length, message))));
			if(caps.OpenGL43)
				GL43C.glDebugMessageCallback(debugCallback, NULL);
			else
				KHRDebug.glDebugMessageCallback(debugCallback, NULL);
			glEnable(GL43C.GL_DEBUG_OUTPUT_SYNCHRONOUS);
		}
		maxAnisotropy = caps.OpenGL46 || caps.GL_ARB_texture_filter_anisotropic || caps.GL_EXT_texture_filter_anisotropic
			? glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT) : 0.0f;
		glDepthFunc(GL_LEQUAL);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		startErrors = null;
		return null;
	}

	private static String failStart(String msg) {
		String errors = startErrors.length() > 0 ? msg + "\n" + startErrors : msg;
		startErrors = null;
		return errors;
	}

	/**
	 * Sizes, places and shows the window created by createWindow. A position of
	 * Integer.MIN_VALUE centres the window on the primary monitor. The current size, position and
	 * focus are queued as events, so the next poll reports them.
	 */
	public static void initWindow(int x, int y, int width, int height, int minWidth, int minHeight) {
		glfwSetWindowSizeLimits(window, minWidth, minHeight, GLFW_DONT_CARE, GLFW_DONT_CARE);
		width = Math.max(width, minWidth);
		height = Math.max(height, minHeight);
		glfwSetWindowSize(window, width, height);
		if(x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
			int[] pos = center(width, height);
			if(pos != null)
				glfwSetWindowPos(window, pos[0], pos[1]);
		}
		else {
			glfwSetWindowPos(window, x, y);
		}
		glfwShowWindow(window);
		try(MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer w = stack.mallocInt(1), h = stack.mallocInt(1);
			glfwGetFramebufferSize(window, w, h);
			event(WindowAction.RESIZE, w.get(0), h.get(0));
			glfwGetWindowPos(window, w, h);
			event(WindowAction.POSITION, w.get(0), h.get(0));
		}
		event(WindowAction.FOCUS, glfwGetWindowAttrib(window, GLFW_FOCUSED), 0);
	}

	private static int[] center(int width, int height) {
		long monitor = glfwGetPrimaryMonitor();
		GLFWVidMode mode = monitor == NULL ? null : glfwGetVideoMode(monitor);
		if(mode == null)
			return null;
		try(MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer x = stack.mallocInt(1), y = stack.mallocInt(1);
			glfwGetMonitorPos(monitor, x, y);
			return new int[] {x.get(0) + (mode.width() - width) / 2, y.get(0) + (mode.height() - height) / 2};
		}
	}

	public static void destroyWindow() {
		Callbacks.glfwFreeCallbacks(window);
		glfwDestroyWindow(window);
		window = NULL;
		if(debugCallback != null) {
			debugCallback.free();
			debugCallback = null;
		}
		glfwTerminate();
		glfwSetErrorCallback(null);
		errorCallback.free();
		errorCallback = null;
	}

	/**
	 * Processes the pending window system events and returns every event queued since the last
	 * call, oldest first.
	 */
	public static List<WindowEvent> poll() {
		glfwPollEvents();
		List<WindowEvent> events = new ArrayList<>(EVENTS);
		EVENTS.clear();
		return events;
	}

	public static void swapBuffers() {
		glfwSwapBuffers(window);
	}

	public static void flush() {
		glFlush();
	}

	public static void setTitle(String title) {
		glfwSetWindowTitle(window, title);
	}

	/**
	 * data holds width * height pixels of 4 bytes each in the order red, green, blue, alpha.
	 */
	public static void setIcon(byte[] data, int width, int height) {
		try(MemoryStack stack = MemoryStack.stackPush()) {
			ByteBuffer pixels = stack.malloc(data.length);
			pixels.put(data).flip();
			GLFWImage.Buffer images = GLFWImage.malloc(1, stack);
			images.get(0).set(width, height, pixels);
			glfwSetWindowIcon(window, images);
		}
	}

	public static void setVSync(boolean vsync) {
		glfwSwapInterval(vsync ? 1 : 0);
	}

	/**
	 * Switches to full screen on the primary monitor with the given video mode.
	 */
	public static void setFullscreen(int width, int height, int refresh) {
		long monitor = glfwGetPrimaryMonitor();
		if(monitor != NULL)
			glfwSetWindowMonitor(window, monitor, 0, 0, width, height, refresh);
	}

	/**
	 * Back to a window of the given size; a position of Integer.MIN_VALUE centres it.
	 */
	public static void setWindowed(int x, int y, int width, int height) {
		if(x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
			int[] pos = center(width, height);
			x = pos == null ? 0 : pos[0];
			y = pos == null ? 0 : pos[1];
		}
		glfwSetWindowMonitor(window, NULL, x, y, width, height, GLFW_DONT_CARE);
	}

	/**
	 * A grabbed cursor is hidden and reports unlimited relative movement.
	 */
	public static void grabCursor(boolean grab) {
		glfwSetInputMode(window, GLFW_CURSOR, grab ? GLFW_CURSOR_DISABLED : GLFW_CURSOR_NORMAL);
	}

	/**
	 * Whether the key with this GLFW key code is held down.
	 */
	public static boolean getKey(int code) {
		return glfwGetKey(window, code) == GLFW_PRESS;
	}

	/**
	 * The current video mode of the primary monitor, or null without one.
	 */
	public static DisplayMode getDisplayMode() {
		long monitor = glfwGetPrimaryMonitor();
		GLFWVidMode mode = monitor == NULL ? null : glfwGetVideoMode(monitor);
		return mode == null ? null : new DisplayMode(mode.width(), mode.height(), mode.refreshRate());
	}

	/**
	 * All video modes of the primary monitor from smallest to largest, without repeats that
	 * differ only in colour depth; null without a monitor.
	 */
	public static DisplayMode[] getDisplayModes() {
		long monitor = glfwGetPrimaryMonitor();
		GLFWVidMode.Buffer modes = monitor == NULL ? null : glfwGetVideoModes(monitor);
		if(modes == null)
			return null;
		List<DisplayMode> list = new ArrayList<>();
		for(int z = 0; z < modes.limit(); z++) {
			DisplayMode mode = new DisplayMode(modes.get(z).width(), modes.get(z).height(), modes.get(z).refreshRate());
			if(!list.contains(mode))
				list.add(mode);
		}
		return list.toArray(new DisplayMode[list.size()]);
	}

	public static String getVersions() {
		return "LWJGL " + Version.getVersion() + ", GLFW " + glfwGetVersionString();
	}

	public static String getGlVersion() {
		return glGetString(GL_VERSION);
	}

	public static String getVendor() {
		return glGetString(GL_VENDOR);
	}

	public static String getRenderer() {
		return glGetString(GL_RENDERER);
	}

	/**
	 * 0 when anisotropic filtering is not available.
	 */
	public static float getMaxAnisotropy() {
		return maxAnisotropy;
	}

	public static int getMaxTextureSize() {
		return glGetInteger(GL_MAX_TEXTURE_SIZE);
	}

	// Render state ------------------------------------------------------------------------------

	public static void viewport(int x, int y, int width, int height) {
		glViewport(x, y, width, height);
	}

	/**
	 * Clears colour and depth.
	 */
	public static void clear(float r, float g, float b, float a) {
		glClearColor(r, g, b, a);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
	}

	public static void clearDepth() {
		glClear(GL_DEPTH_BUFFER_BIT);
	}

	public static void enableBlend() {
		glEnable(GL_BLEND);
	}

	public static void disableBlend() {
		glDisable(GL_BLEND);
	}

	/**
	 * Plain alpha blending of all four channels.
	 */
	public static void blendBase() {
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Alpha blending for the 2D overlay; the target alpha adds up coverage.
	 */
	public static void blendOverlay() {
		glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Alpha blending that writes the source alpha to the target.
	 */
	public static void blendDepthOverlay() {
		glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
	}

	/**
	 * Additive blending weighted by the source alpha, for glowing things.
	 */
	public static void blendFlatOverlay() {
		glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE, GL_ONE, GL_ZERO);
	}

	public static void enableDepth() {
		glEnable(GL_DEPTH_TEST);
	}

	public static void disableDepth() {
		glDisable(GL_DEPTH_TEST);
	}

	public static void depthMask(boolean write) {
		glDepthMask(write);
	}

	/**
	 * Fragments pass when they are at or in front of the stored depth.
	 */
	public static void depthNormal() {
		glDepthFunc(GL_LEQUAL);
	}

	public static void depthAlways() {
		glDepthFunc(GL_ALWAYS);
	}

	public static void colorMask(boolean write) {
		glColorMask(write, write, write, write);
	}

	/**
	 * Back faces (clockwise as seen) are dropped.
	 */
	public static void enableCull() {
		glEnable(GL_CULL_FACE);
		cull = true;
	}

	public static void disableCull() {
		glDisable(GL_CULL_FACE);
		cull = false;
	}

	public static boolean isCullEnabled() {
		return cull;
	}

	public static void lineWidth(float width) {
		glLineWidth(width);
	}

	public static void wireframe(boolean lines) {
		glPolygonMode(GL_FRONT_AND_BACK, lines ? GL_LINE : GL_FILL);
	}

	/**
	 * Coordinates in framebuffer pixels from the lower left corner.
	 */
	public static void beginScissor(int x, int y, int width, int height) {
		glEnable(GL_SCISSOR_TEST);
		glScissor(x, y, width, height);
	}

	public static void endScissor() {
		glDisable(GL_SCISSOR_TEST);
	}

	/**
	 * Reads the lower left width x height pixels as RGB bytes, bottom row first, each row padded
	 * to stride bytes (a multiple of 4).
	 */
	public static ByteBuffer readPixels(int width, int height, int stride) {
		ByteBuffer data = ByteBuffer.allocateDirect(stride * height);
		glPixelStorei(GL_PACK_ALIGNMENT, 4);
		glReadPixels(0, 0, width, height, GL_RGB, GL_UNSIGNED_BYTE, data);
		return data;
	}

	// Shaders -----------------------------------------------------------------------------------

	/**
	 * Adds the version line and the vertex inputs (pos, coord, norm, color, light, mat) to the
	 * vertex source and the output FragColor to the fragment source, then compiles and links
	 * them. Returns the program, or 0 after logging the compiler output.
	 */
	public static int compileShader(String vertex, String fragment, Consumer<String> log) {
		int vs = compileStage(GL_VERTEX_SHADER, VERTEX_HEADER + vertex, "Vertex", log);
		if(vs == 0)
			return 0;
		int fs = compileStage(GL_FRAGMENT_SHADER, FRAGMENT_HEADER + fragment, "Fragment", log);
		if(fs == 0) {
			glDeleteShader(vs);
			return 0;
		}
		int pr = glCreateProgram();
		glAttachShader(pr, vs);
		glAttachShader(pr, fs);
		glLinkProgram(pr);
		glDetachShader(pr, vs);
		glDetachShader(pr, fs);
		glDeleteShader(vs);
		glDeleteShader(fs);
		if(glGetProgrami(pr, GL_LINK_STATUS) == GL_FALSE) {
			log.accept("Fehler beim Linken des Shader-Programms:\n" + glGetProgramInfoLog(pr));
			glDeleteProgram(pr);
			return 0;
		}
		return pr;
	}

	private static int compileStage(int type, String source, String name, Consumer<String> log) {
		int shader = glCreateShader(type);
		glShaderSource(shader, source);
		glCompileShader(shader);
		if(glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) {
			log.accept("Fehler beim Kompilieren des " + name + "-Shaders:\n" + glGetShaderInfoLog(shader));
			glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	public static void deleteShader(int program) {
		glDeleteProgram(program);
	}

	public static void beginShader(int pr) {
		glUseProgram(program = pr);
	}

	public static void endShader() {
		glUseProgram(program = 0);
	}

	/**
	 * Location of a uniform of the program bound with beginShader, -1 if it has none of this name.
	 */
	public static int getLocation(String name) {
		return glGetUniformLocation(program, name);
	}

	public static void integer(int loc, int value) {
		glUniform1i(loc, value);
	}

	public static void boolv(int loc, boolean value) {
		glUniform1i(loc, value ? 1 : 0);
	}

	public static void vec1(int loc, float x) {
		glUniform1f(loc, x);
	}

	public static void vec2(int loc, float x, float y) {
		glUniform2f(loc, x, y);
	}

	public static void vec3(int loc, float x, float y, float z) {
		glUniform3f(loc, x, y, z);
	}

	/**
	 * Sets a mat4 from the 16 floats in column order between position and limit of buf.
	 */
	public static void matrix(int loc, FloatBuffer buf) {
		glUniformMatrix4fv(loc, false, buf);
	}

	// Vertex arrays and buffers -----------------------------------------------------------------

	public static int createArray() {
		return glGenVertexArrays();
	}

	/**
	 * Creates a vertex buffer and connects it to the inputs of the given vertex array in the
	 * layout described at STRIDE.
	 */
	public static int createBuffer(int vao) {
		int vbo = glGenBuffers();
		glBindVertexArray(vao);
		glBindBuffer(GL_ARRAY_BUFFER, vbo);
		glVertexAttribPointer(0, 3, GL_FLOAT, false, STRIDE, 0L);
		glVertexAttribPointer(1, 2, GL_FLOAT, false, STRIDE, 12L);
		glVertexAttribPointer(2, 3, GL_BYTE, true, STRIDE, 20L);
		glVertexAttribPointer(3, 4, GL_UNSIGNED_BYTE, true, STRIDE, 24L);
		glVertexAttribPointer(4, 3, GL_UNSIGNED_BYTE, true, STRIDE, 28L);
		glVertexAttribPointer(5, 1, GL_FLOAT, false, STRIDE, 32L);
		for(int z = 0; z <= 5; z++) {
			glEnableVertexAttribArray(z);
		}
		glBindVertexArray(0);
		glBindBuffer(GL_ARRAY_BUFFER, 0);
		return vbo;
	}

	public static void deleteArray(int vao) {
		glDeleteVertexArrays(vao);
	}

	public static void deleteBuffer(int vbo) {
		glDeleteBuffers(vbo);
	}

	/**
	 * Replaces the contents of the vertex buffer with the bytes from position to limit and
	 * returns the number of vertices they hold.
	 */
	public static int uploadBuffer(ByteBuffer data, int vbo) {
		glBindBuffer(GL_ARRAY_BUFFER, vbo);
		glBufferData(GL_ARRAY_BUFFER, data, GL_DYNAMIC_DRAW);
		glBindBuffer(GL_ARRAY_BUFFER, 0);
		return data.remaining() / STRIDE;
	}

	/**
	 * mode is the GL primitive type, e.g. 4 for triangles.
	 */
	public static void drawBuffer(int mode, int count, int vao) {
		if(count <= 0)
			return;
		glBindVertexArray(vao);
		glDrawArrays(mode, 0, count);
		glBindVertexArray(0);
	}

	// Textures ----------------------------------------------------------------------------------

	/**
	 * Creates a texture and leaves it bound, sampled without filtering until setParams.
	 */
	public static int createTexture() {
		int tex = glGenTextures();
		glBindTexture(GL_TEXTURE_2D, tex);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		return tex;
	}

	public static void deleteTexture(int tex) {
		glDeleteTextures(tex);
	}

	/**
	 * Binds to texture unit 0; 0 unbinds.
	 */
	public static void bindTexture(int tex) {
		glBindTexture(GL_TEXTURE_2D, tex);
	}

	/**
	 * Sampling of the bound texture: filter smooths when it is drawn smaller, magFilter when it is
	 * drawn larger; mipmaps uses the mipmap levels, linearMipmaps blends between two of them.
	 * aniso is limited to what the driver offers and ignored without anisotropic filtering.
	 */
	public static void setParams(boolean filter, boolean magFilter, boolean mipmaps, boolean linearMipmaps, float aniso) {
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mipmaps
			? (filter ? (linearMipmaps ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR_MIPMAP_NEAREST) : (linearMipmaps ? GL_NEAREST_MIPMAP_LINEAR : GL_NEAREST_MIPMAP_NEAREST))
			: (filter ? GL_LINEAR : GL_NEAREST));
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter ? GL_LINEAR : GL_NEAREST);
		if(maxAnisotropy > 0.0f)
			glTexParameterf(GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.max(1.0f, Math.min(aniso, maxAnisotropy)));
	}

	/**
	 * Replaces the bound texture with the image (mipmap level 0).
	 */
	public static void uploadTexture(BufferedImage img) {
		int width = img.getWidth(), height = img.getHeight();
		IntBuffer data = MemoryUtil.memAllocInt(width * height);
		try {
			data.put(img.getRGB(0, 0, width, height, null, 0, width)).flip();
			glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_BGRA, GL_UNSIGNED_INT_8_8_8_8_REV, data);
		}
		finally {
			MemoryUtil.memFree(data);
		}
	}

	/**
	 * Overwrites a width x height area of the bound texture at x, y with ARGB pixels, row by
	 * row.
	 */
	public static void uploadTexture(int[] data, int x, int y, int width, int height) {
		glTexSubImage2D(GL_TEXTURE_2D, 0, x, y, width, height, GL_BGRA, GL_UNSIGNED_INT_8_8_8_8_REV, data);
	}

	/**
	 * Rebuilds all mipmap levels of the bound texture from level 0.
	 */
	public static void createMipmaps() {
		glGenerateMipmap(GL_TEXTURE_2D);
	}

	// Framebuffers ------------------------------------------------------------------------------

	/**
	 * linear smooths the colour texture when it is drawn at another size. The textures get the
	 * window's current framebuffer size; resizeFramebuffer changes it.
	 */
	public static Framebuffer createFramebuffer(boolean linear) {
		Framebuffer fb = new Framebuffer(glGenFramebuffers(), glGenTextures(), glGenTextures());
		glBindTexture(GL_TEXTURE_2D, fb.texture());
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, linear ? GL_LINEAR : GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, linear ? GL_LINEAR : GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		glBindTexture(GL_TEXTURE_2D, fb.depth());
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		try(MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer w = stack.mallocInt(1), h = stack.mallocInt(1);
			glfwGetFramebufferSize(window, w, h);
			resizeFramebuffer(fb, w.get(0), h.get(0));
		}
		glBindFramebuffer(GL_FRAMEBUFFER, fb.fbo());
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, fb.texture(), 0);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, fb.depth(), 0);
		int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
		if(status != GL_FRAMEBUFFER_COMPLETE)
			errorLog.accept(String.format("Framebuffer #%d ist unvollständig: 0x%04x", fb.fbo(), status));
		return fb;
	}

	/**
	 * Reallocates both textures at the new size; their contents are undefined afterwards.
	 */
	public static void resizeFramebuffer(Framebuffer fb, int width, int height) {
		glBindTexture(GL_TEXTURE_2D, fb.texture());
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer)null);
		glBindTexture(GL_TEXTURE_2D, fb.depth());
		glTexImage2D(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT24, width, height, 0, GL_DEPTH_COMPONENT, GL_UNSIGNED_INT, (ByteBuffer)null);
		glBindTexture(GL_TEXTURE_2D, 0);
	}

	public static void deleteFramebuffer(Framebuffer fb) {
		glDeleteFramebuffers(fb.fbo());
		glDeleteTextures(fb.texture());
		glDeleteTextures(fb.depth());
	}

	/**
	 * Draws into the framebuffer until unbindFramebuffer.
	 */
	public static void bindFramebuffer(Framebuffer fb) {
		glBindFramebuffer(GL_FRAMEBUFFER, fb.fbo());
	}

	public static void unbindFramebuffer() {
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}

	/**
	 * Binds the depth texture of the framebuffer to texture unit 1; unit 0 stays the active one.
	 */
	public static void bindFramebufferTexture2(Framebuffer fb) {
		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, fb.depth());
		glActiveTexture(GL_TEXTURE0);
	}

	public static void unbindFramebufferTexture2() {
		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, 0);
		glActiveTexture(GL_TEXTURE0);
	}
}
