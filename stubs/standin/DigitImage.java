/*
 * Part of the backend stand-in (see BackendServer): draws a captcha answer's digits into a PNG, from a
 * 3x5 bitmap font, so that no system font is needed.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class DigitImage {

    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final int SCALE = 6;

    static byte[] png(String digits) throws IOException {
        int width = (digits.length() * 4 + 1) * SCALE;
        BufferedImage image = new BufferedImage(width, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) == '1') {
                    int left = (1 + i * 4 + bit % 3) * SCALE;
                    int top = (1 + bit / 3) * SCALE;
                    for (int x = left; x < left + SCALE; x++) {
                        for (int y = top; y < top + SCALE; y++) {
                            image.setRGB(x, y, 0x202020);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
