// Stand-in for the files the app's own servers serve: the pictures named in the state (adverts, FAQ
// categories, avatar, repair situation photos), the QR codes of orders drawn with zxing, and the
// app-version download.
package appserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Pictures {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Pictures() {
    }

    /** 一种底色上画一个形状 (circle / rect / diamond); format 为 "png" 或 "jpg" */
    static byte[] picture(JsonObject spec, String format) throws IOException {
        int w = spec.get("width").getAsInt(), h = spec.get("height").getAsInt();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(Store.str(spec, "background")));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.decode(Store.str(spec, "color")));
        int d = Math.min(w, h) * 3 / 5, x = (w - d) / 2, y = (h - d) / 2;
        switch (Store.str(spec, "shape")) {
            case "circle":
                g.fillOval(x, y, d, d);
                break;
            case "diamond":
                g.fillPolygon(new int[]{w / 2, x + d, w / 2, x}, new int[]{y, h / 2, y + d, h / 2}, 4);
                break;
            default:
                g.fillRect(x, y, d, d);
        }
        g.dispose();
        return write(image, format);
    }

    static byte[] qr(String text) throws IOException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return write(image, "png");
    }

    /** 版本的安装包: 一个写着版本号与更新说明的小 zip */
    static byte[] apk(JsonObject version) throws IOException {
        // The download built here is only a small zip holding one version.txt entry with the
        // version number and update notes, so it cannot be installed; an Android package would
        // also need a manifest and compiled code.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("version=" + Store.str(version, "version") + "\n" + Store.str(version, "inform") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] write(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out);
        return out.toByteArray();
    }
}
