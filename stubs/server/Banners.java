// Stand-in for the app's REST server (stubs/server): the home's banners. It keeps a few, each with
// a picture (a plain coloured PNG it draws) that some languages may have a version of; only the
// enabled ones are listed.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.StubServer.Auth;

import static server.Http.error;
import static server.Json.obj;

final class Banners {
    static final class Banner {
        final long id;
        final boolean enabled;
        final int rgb;

        Banner(long id, boolean enabled, int rgb) {
            this.id = id;
            this.enabled = enabled;
            this.rgb = rgb;
        }
    }

    private final List<Banner> banners = List.of(new Banner(1, true, 0x2E7D32), new Banner(2, false, 0x9E9E9E),
            new Banner(3, true, 0xF57C00));

    void routes(StubServer s) {
        s.route("GET", "banners/enabled", Auth.NONE, r -> enabled());
        s.route("GET", "banners/(\\d+)\\.png", Auth.NONE, this::picture);
    }

    /** The picture paths start with "/" and are relative to the base URL; one version for all languages. */
    private Object enabled() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Banner b : banners) {
            if (b.enabled) {
                out.add(obj("id", b.id, "image_en", "/banners/" + b.id + ".png"));
            }
        }
        return out;
    }

    private Object picture(Http.Req r) {
        for (Banner b : banners) {
            if (b.id == r.id()) {
                BufferedImage img = new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        img.setRGB(x, y, b.rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", png);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return new Http.Raw("image/png", png.toByteArray());
            }
        }
        throw error(404, "not_found", "No such banner: " + r.id());
    }
}
