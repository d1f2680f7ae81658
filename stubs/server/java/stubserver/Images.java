// Stand-in for the app's back-end server (not served here): the pictures it draws and checks
// (picture captcha, ad posters, household code images, call snapshots) with java.awt, headless.
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import javax.imageio.ImageIO;

final class Images {

    private Images() {
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static BufferedImage decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static String mimeOf(byte[] d) {
        if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I') {
            return "image/gif";
        }
        return "image/jpeg";
    }

    private static Graphics2D canvas(BufferedImage img, Color bg) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    /** The picture captcha: the code drawn slanted over noise lines. */
    static byte[] captcha(String code, Random rnd) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(245, 245, 240));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(rnd.nextInt(180), rnd.nextInt(180), rnd.nextInt(180)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            double angle = (rnd.nextInt(40) - 20) * Math.PI / 180;
            int x = 10 + i * 26;
            g.rotate(angle, x + 8, 22);
            g.drawString(String.valueOf(code.charAt(i)), x, 33);
            g.rotate(-angle, x + 8, 22);
        }
        g.dispose();
        return png(img);
    }

    /** An ad poster: one colour field with its text in white. */
    static byte[] poster(String text, int argb) {
        BufferedImage img = new BufferedImage(720, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(argb));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        int w = g.getFontMetrics().stringWidth(text);
        g.drawString(text, Math.max(10, (720 - w) / 2), 175);
        g.dispose();
        return png(img);
    }

    /**
     * A household code picture: a 25x25 module pattern taken from the SHA-256 of the content,
     * framed by three finder squares, with the code written below. It stands for the code; it is
     * not an ISO QR symbol.
     */
    static byte[] codePicture(String content) {
        int m = 25, s = 8, pad = 16;
        BufferedImage img = new BufferedImage(m * s + 2 * pad, m * s + 2 * pad + 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, Color.WHITE);
        byte[] h;
        try {
            h = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        g.setColor(Color.BLACK);
        for (int y = 0; y < m; y++) {
            for (int x = 0; x < m; x++) {
                int bit = (y * m + x) % (h.length * 8);
                if (((h[bit / 8] >> (bit % 8)) & 1) == 1 && !finder(x, y, m)) {
                    g.fillRect(pad + x * s, pad + y * s, s, s);
                }
            }
        }
        int[][] corners = {{0, 0}, {m - 7, 0}, {0, m - 7}};
        for (int[] c : corners) {
            g.setStroke(new BasicStroke(s));
            g.drawRect(pad + c[0] * s + s / 2, pad + c[1] * s + s / 2, 6 * s, 6 * s);
            g.fillRect(pad + (c[0] + 2) * s, pad + (c[1] + 2) * s, 3 * s, 3 * s);
        }
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        g.drawString(content, pad, m * s + 2 * pad + 10);
        g.dispose();
        return png(img);
    }

    private static boolean finder(int x, int y, int m) {
        return (x < 8 && y < 8) || (x >= m - 8 && y < 8) || (x < 8 && y >= m - 8);
    }

    /** 64-bit average hash of a picture, for telling whether two photos show the same thing. */
    static long averageHash(BufferedImage img) {
        BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, 8, 8, null);
        g.dispose();
        int[] grey = new int[64];
        long sum = 0;
        for (int i = 0; i < 64; i++) {
            int rgb = small.getRGB(i % 8, i / 8);
            grey[i] = (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
            sum += grey[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (grey[i] * 64L >= sum) {
                hash |= 1L << i;
            }
        }
        return hash;
    }

    /** Share of equal bits of two average hashes, 0..1. */
    static double similarity(long a, long b) {
        return 1.0 - Long.bitCount(a ^ b) / 64.0;
    }
}
