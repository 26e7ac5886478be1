/*
 * Loads classpath resources and decodes images from streams.
 */
package client.util;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class FileUtils {
	
	public static InputStream getResource(String path) throws FileNotFoundException {
		// The leading slash resolves path from the classpath root, and a missing resource throws
		// rather than returning null.
		InputStream in = FileUtils.class.getResourceAsStream("/" + path);
		if(in == null)
			throw new FileNotFoundException(path);
		return in;
	}
	
	public static BufferedImage readImage(InputStream in) throws IOException {
		BufferedImage img;
		try {
			img = ImageIO.read(in);
		}
		finally {
			try {
				if(in != null)
					in.close();
			}
			catch(IOException ex) {}
		}
		return img;
	}
	
}
