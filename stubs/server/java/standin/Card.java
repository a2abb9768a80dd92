// Stand-in for the dash cam's SD card: a real folder on this machine laid out as the camera's card
// (CARDV/MOVIE for clips, CARDV/MOVIE/RO for locked clips, CARDV/PHOTO for photos). Files put there
// are listed, served, thumbnailed and deleted for real.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

final class Card {
    static final String MOVIE = "CARDV/MOVIE", LOCKED = "CARDV/MOVIE/RO", PHOTO = "CARDV/PHOTO";
    static final String[] FOLDERS = {MOVIE, LOCKED, PHOTO};
    /** A 32 GiB card. */
    static final long CAPACITY = 32L << 30;
    /** Sidecar thumbnail of a clip or photo: its name without the extension plus this. */
    static final String THUMB_SUFFIX = "_ths.jpg";

    private static final Pattern NAME_TIME = Pattern.compile("^(\\d{8})_?(\\d{6})");
    private static final DateTimeFormatter NAME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    final Path root;

    Card(Path root) {
        this.root = root.toAbsolutePath().normalize();
        try {
            for (String f : FOLDERS) Files.createDirectories(this.root.resolve(f));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The clips, locked clips or photos in one folder, by name; sidecar thumbnails are left out. */
    List<Path> files(String folder) {
        List<Path> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(root.resolve(folder))) {
            s.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().endsWith(THUMB_SUFFIX))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .forEach(out::add);
        } catch (IOException e) {
            // a folder that cannot be read lists nothing
        }
        return out;
    }

    List<String> names(String folder) {
        List<String> out = new ArrayList<>();
        for (Path p : files(folder)) out.add(p.getFileName().toString());
        return out;
    }

    Path add(String folder, String name, byte[] data) {
        try {
            Path dir = root.resolve(folder);
            Files.createDirectories(dir);
            return Files.write(dir.resolve(Path.of(name).getFileName().toString()), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A path as the camera's clients name it: "A:\CARDV\MOVIE\x.MP4", "/CARDV/MOVIE/x.MP4" or a
     * URL on the camera's host. Null when it leaves the card.
     */
    Path resolve(String cardPath) {
        String p = cardPath.replace('\\', '/');
        if (p.startsWith("A:")) p = p.substring(2);
        p = p.replaceFirst("^https?://[^/]*", "");
        while (p.startsWith("/")) p = p.substring(1);
        Path r = root.resolve(p).normalize();
        return r.startsWith(root) ? r : null;
    }

    /** A file of that name in any of the card's folders, or null. */
    Path find(String name) {
        for (String f : FOLDERS) {
            Path p = root.resolve(f).resolve(name);
            if (Files.isRegularFile(p)) return p;
        }
        return null;
    }

    long used() {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Deletes every file on the card and leaves the empty folders. */
    void format() {
        try (Stream<Path> s = Files.walk(root)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                if (!p.equals(root)) Files.delete(p);
            }
            for (String f : FOLDERS) Files.createDirectories(root.resolve(f));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** When a file was recorded: from its name (yyyyMMdd_HHmmss or yyyyMMddHHmmss), else its date. */
    static LocalDateTime timeOf(Path f) {
        Matcher m = NAME_TIME.matcher(f.getFileName().toString());
        if (m.find()) {
            try {
                return LocalDateTime.parse(m.group(1) + m.group(2), NAME_FORMAT);
            } catch (RuntimeException e) {
                // not a date: fall back to the file's time
            }
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(f.toFile().lastModified()), ZoneId.systemDefault());
    }

    /**
     * A small JPEG for a clip or photo: its sidecar (name without extension + "_ths.jpg") when one
     * exists, else the image itself scaled down when it is one, else a plain generated picture.
     */
    static byte[] thumbnail(Path f) throws IOException {
        String name = f.getFileName().toString();
        int dot = name.lastIndexOf('.');
        Path sidecar = f.resolveSibling((dot < 0 ? name : name.substring(0, dot)) + THUMB_SUFFIX);
        if (Files.isRegularFile(sidecar)) return Files.readAllBytes(sidecar);
        BufferedImage src = null;
        try {
            src = ImageIO.read(f.toFile());
        } catch (IOException e) {
            // not an image
        }
        BufferedImage thumb = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        if (src != null) {
            g.drawImage(src, 0, 0, 160, 90, null);
        } else {
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 160, 90);
        }
        g.dispose();
        return jpeg(thumb);
    }

    /** The picture the camera stores when it takes a photo (it has no sensor here). */
    static byte[] photo(LocalDateTime when) throws IOException {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(when.hashCode() & 0xffffff));
        g.fillRect(0, 0, 640, 360);
        g.dispose();
        return jpeg(img);
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
