// Stand-in for the electric utility's back-end: draws the JPEG images it hands out (news
// pictures, bill pages) on the fly.
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Images {

	private Images() {
	}

	/** A coloured rectangle with the given lines of (Latin) text. */
	static byte[] jpeg(String[] lines, int rgb) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, 480, 320);
		g.setColor(Color.WHITE);
		g.fillRect(12, 12, 456, 4);
		try {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
			for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 24, 60 + i * 36);
		} catch (Throwable noFonts) {
			// without fonts the picture keeps its colour and bar
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
