/*
 * Build step for the Android parts that Maven has no plugin for here (JDK only, run as `java tools/AndroidBuild.java`):
 * the sources less the excluded ones, the AARs unpacked (classes onto the class path, res/ to aapt), the resources
 * compiled by Debian's aapt v1 with every resource of the kept R classes pinned to the kept number, and the
 * Robolectric test configuration.
 *
 * aapt v1 needs attr to be type 0x01, while the kept R classes have anim at 0x7f01 and attr at 0x7f04: the two are
 * declared exchanged in a generated public.xml and exchanged back afterwards in resources.arsc, in every compiled
 * XML and in the generated R classes. The build fails if any pinned id differs from the kept R.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Drives the whole build from main. Static fields hold the paths shared by every step, and steps
 * run in a fixed order: the AARs are unpacked before the resources are compiled, because unpacking
 * adds resource directories and package names.
 */
public class AndroidBuild {
    /**
     * The framework resource package given to every aapt run with -I, so that android: attributes
     * resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Source paths of the R classes whose ids must stay as they are. compileResources pins these
     * ids and skips regenerating these classes.
     */
    static final String[] KEPT_R = {"com/alririx/WRSGM/R.java", "com/mx/obnolin/live/api/R.java", "androidx/recyclerview/R.java"};
    /**
     * Resource type bytes exchanged by swap. For example, the id 0x7f040012 becomes 0x7f010012,
     * and back again.
     */
    static final int SWAP_A = 0x01, SWAP_B = 0x04; // anim and attr

    /**
     * The project root and its target directory. main sets both before any other method reads
     * them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // args[0] is the project root. All other paths are resolved against it.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // args[1] is a comma list of source paths relative to src/main/java, written with forward
        // slashes. Blank items are dropped, so an empty argument excludes nothing.
        Set<String> excluded = Arrays.stream(args[1].split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        List<Path> resDirs = new ArrayList<>();
        // args[2] is a comma list of resource directories. Names that are not existing directories
        // under the root are silently skipped.
        for (String r : args[2].split(",")) if (Files.isDirectory(base.resolve(r.trim()))) resDirs.add(base.resolve(r.trim()));

        copySources(base.resolve("src/main/java"), target.resolve("src-main"), excluded);
        List<String> packages = new ArrayList<>();
        // Main AARs add their res directories and manifest packages to the two lists. Test AARs
        // only contribute classes, so null is passed for both lists.
        unpackAars(target.resolve("aar"), target.resolve("classes"), resDirs, packages);
        unpackAars(target.resolve("aar-test"), target.resolve("test-classes"), null, null);
        // These packages always get R classes, whether or not an AAR named them. The contains
        // check keeps the list free of duplicates.
        for (String p : new String[]{"com.mx.obnolin.live.api", "androidx.recyclerview", "com.shuyu.gsyvideoplayer"})
            if (!packages.contains(p)) packages.add(p);
        compileResources(resDirs, packages);
        writeTestConfig();
        compileNative(base.resolve("stubs/native"), target.resolve("native"));
    }

    /** The stand-ins of native libraries, built with the machine's gcc for its own processor. */
    static void compileNative(Path dir, Path out) throws Exception {
        // Without a stubs/native directory no native step runs and no output directory is created.
        if (!Files.isDirectory(dir)) return;
        Files.createDirectories(out);
        String jdk = System.getProperty("java.home");
        try (Stream<Path> s = Files.list(dir)) {
            // Iterating through a method-reference Iterable lets run throw its checked exceptions
            // inside the loop, which a forEach lambda could not.
            for (Path c : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".c"))::iterator)
                run(dir, List.of("gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux", c.toString(),
                        "-o", out.resolve("lib" + c.getFileName().toString().replaceAll("\\.c$", "") + ".so").toString()));
        }
    }

    // ---------------------------------------------------------------- sources

    static void copySources(Path from, Path to, Set<String> excluded) throws IOException {
        // The copy starts from an empty directory, so a file removed from the sources or newly
        // excluded does not linger in src-main.
        deleteTree(to);
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // Paths are normalised to forward slashes so they compare equal to the entries of
                // the excluded set on any platform.
                String rel = from.relativize(p).toString().replace('\\', '/');
                if (excluded.contains(rel)) continue;
                Path d = to.resolve(rel);
                Files.createDirectories(d.getParent());
                Files.copy(p, d);
            }
        }
    }

    // ---------------------------------------------------------------- AARs

    static void unpackAars(Path dir, Path classes, List<Path> resDirs, List<String> packages) throws IOException {
        // A missing AAR directory is not an error. It simply contributes nothing.
        if (!Files.isDirectory(dir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting gives a fixed AAR order, so resDirs and packages come out in the same order
            // on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar-unpacked").resolve(name);
            // An AAR whose unpacked directory already exists is not unzipped again, and its jars
            // are not re-extracted. Its res directory is still added below.
            if (!Files.isDirectory(out)) {
                unzip(aar, out);
                for (Path jar : jarsIn(out)) unzip(jar, classes);
                Path values = out.resolve("res");
                // The rewrite happens only on first unpacking, so the edited values files persist
                // in aar-unpacked for later runs.
                if (Files.isDirectory(values)) rewriteForAaptV1(values);
            }
            // Only a res directory holding at least one regular file is passed to aapt. The AAR's
            // manifest package is then added once, for --extra-packages.
            if (resDirs != null && Files.isDirectory(out.resolve("res")) && hasFiles(out.resolve("res"))) {
                resDirs.add(out.resolve("res"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
    }

    /**
     * Collects classes.jar, if present, plus every .jar directly under libs. An AAR with neither
     * yields an empty list.
     */
    static List<Path> jarsIn(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        return jars;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** aapt2-only forms in AAR values that aapt v1 rejects. */
    static void rewriteForAaptV1(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files whose parent directory starts with "values" are edited. Layouts and
            // other resource files are left alone.
            for (Path p : (Iterable<Path>) s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml"))::iterator) {
                String t = Files.readString(p);
                // Turns the element form <id name="x"/>, or an empty <id name="x"></id>, into
                // <item type="id" name="x"/>. It also drops the format attribute from redeclared
                // android: attrs, whichever side of name it stands on.
                String n = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // Files are rewritten only when a substitution changed them.
                if (!n.equals(t)) Files.writeString(p, n);
            }
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalising and checking the prefix keeps every entry inside the destination.
                // Names such as ../x are skipped.
                Path d = to.resolve(e.getName()).normalize();
                if (!d.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(d); continue; }
                // Jar manifests are skipped, so several jars unpacked into one classes directory
                // do not overwrite each other's manifest there.
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Files.createDirectories(d.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a class of the same name from an
                // earlier one.
                Files.copy(in, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- resources

    static void compileResources(List<Path> resDirs, List<String> packages) throws Exception {
        // The aapt working directory is rebuilt from empty on each run.
        Path work = target.resolve("aapt");
        deleteTree(work);
        Files.createDirectories(work);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path lstar = lStarPackage(work);
        Map<String, Map<String, Integer>> kept = new LinkedHashMap<>();
        // Reads the ids of all three kept R classes into one map keyed by type. A name present in
        // several of them keeps the last value read.
        for (String r : KEPT_R) readR(base.resolve("src/main/java").resolve(r), kept);

        // pass 1: which resources exist
        Path gen1 = work.resolve("gen1");
        // Pass 1 runs without pinning, only to learn which type/name pairs the current resources
        // define.
        aapt(work, manifest, resDirs, lstar, packages, gen1, work.resolve("pass1.ap_"));
        Map<String, Map<String, Integer>> exist = new LinkedHashMap<>();
        readR(gen1.resolve("com/alririx/WRSGM/R.java"), exist);

        // pinning: public.xml and ids.xml, anim and attr exchanged
        Path pinned = work.resolve("pinned/values");
        Files.createDirectories(pinned);
        StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
        kept.forEach((type, fields) -> {
            // Styleable fields are attribute indexes and arrays, not resource ids, so they are
            // neither pinned nor checked.
            if (type.equals("styleable")) return;
            fields.forEach((name, id) -> {
                // Only names that pass 1 actually produced get a public entry. Kept ids for
                // resources that no longer exist are left out.
                if (!exist.getOrDefault(type, Map.of()).containsKey(name)) return;
                // The id is written exchanged, so an attr kept at 0x7f04xxxx is declared to aapt
                // at 0x7f01xxxx.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, swap(id)));
                // Pinned ids are also declared as items in ids.xml, so each has a definition as
                // well as a public entry.
                if (type.equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name));
            });
        });
        Files.writeString(pinned.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(pinned.resolve("ids.xml"), ids.append("</resources>\n"));

        // pass 2: pinned ids
        List<Path> dirs = new ArrayList<>(resDirs);
        // The pinned values live in pinned/values, so their parent is the res root given to aapt.
        // It is placed first among the -S directories.
        dirs.add(0, pinned.getParent());
        Path gen = work.resolve("gen2");
        Path raw = work.resolve("pass2.ap_");
        aapt(work, manifest, dirs, lstar, packages, gen, raw);

        // exchange anim and attr back, then check every pinned id
        Path apk = target.resolve("resources.ap_");
        // patchApk writes the final resources.ap_ and reports every built entry under its type
        // name after the exchange back.
        Map<String, Integer> actual = patchApk(raw, apk);
        List<String> wrong = new ArrayList<>();
        kept.forEach((type, fields) -> {
            if (type.equals("styleable")) return;
            fields.forEach((name, id) -> {
                Integer a = actual.get(type + "/" + name);
                // A kept name that was not built (null) is not reported. Only an id that exists
                // with a different value fails the build.
                if (a != null && a.intValue() != id) wrong.add(String.format("%s/%s kept 0x%08x built 0x%08x", type, name, id, a));
            });
        });
        if (!wrong.isEmpty()) throw new IllegalStateException("resource ids differ from the kept R:\n" + String.join("\n", wrong));

        // R classes of the library packages; the kept ones are compiled as they are
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : (Iterable<Path>) s.filter(f -> f.getFileName().toString().equals("R.java"))::iterator) {
                String rel = gen.relativize(p).toString().replace('\\', '/');
                // The kept R classes are compiled from their own sources, so their generated
                // copies are skipped.
                if (Arrays.asList(KEPT_R).contains(rel)) continue;
                Path d = rOut.resolve(rel);
                Files.createDirectories(d.getParent());
                // Every app-package id in a library R class is exchanged back to match the patched
                // table. For example, 0x7f010005 is written as 0x7f040005, while 0x7f020003 is
                // left unchanged.
                Matcher m = Pattern.compile("0x7f0([0-9a-f])([0-9a-f]{4})").matcher(Files.readString(p));
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swap(Integer.parseUnsignedInt("7f0" + m.group(1) + m.group(2), 16))));
                m.appendTail(sb);
                Files.writeString(d, sb);
            }
        }
    }

    /**
     * Only ids of package 0x7f whose type byte is SWAP_A or SWAP_B change. Framework ids such as
     * 0x01010000, and all other types, are returned unchanged. Swapping twice gives the original
     * id.
     */
    static int swap(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        if (t == SWAP_A) t = SWAP_B; else if (t == SWAP_B) t = SWAP_A; else return id;
        return (id & 0xff00ffff) | (t << 16);
    }

    static void aapt(Path work, Path manifest, List<Path> dirs, Path lstar, List<String> packages, Path gen, Path out) throws Exception {
        Files.createDirectories(gen);
        // Both passes share these flags and differ only in the resource directories,
        // generated-source directory and output file. --extra-packages makes aapt emit an R class
        // for each package, joined with colons.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-I", lstar.toString(), "-J", gen.toString(), "-F", out.toString(),
                "--extra-packages", String.join(":", packages)));
        for (Path d : dirs) { cmd.add("-S"); cmd.add(d.toString()); }
        run(work, cmd);
    }

    /** android:lStar (API 31) is missing from the API-29 framework-res that aapt reads: a tiny package declares it. */
    static Path lStarPackage(Path work) throws Exception {
        Path dir = work.resolve("lstar");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // Declares lStar with a fixed public id in a package named android, so the resources of
        // either pass can resolve android:lStar.
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources><attr name=\"lStar\" format=\"float\"/>"
                + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>\n");
        Path apk = dir.resolve("lstar.apk");
        run(dir, List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    static void run(Path dir, List<String> cmd) throws Exception {
        // Standard error is merged into standard output and read to the end before waitFor. This
        // keeps the child from stalling on a full pipe and puts all its output into the failure
        // message.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the first two command words, for example "aapt package", followed
        // by the tool's output.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
    }

    static void readR(Path file, Map<String, Map<String, Integer>> into) throws IOException {
        String t = Files.readString(file);
        // A class block is assumed to end at a brace indented by four spaces, which is the layout
        // of the R classes this reads. Non-greedy matching stops at the first such brace.
        Matcher c = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(t);
        while (c.find()) {
            // Matches single int fields in hex or decimal. int[] styleable arrays do not match,
            // because of the brackets.
            Matcher f = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(c.group(2));
            while (f.find())
                into.computeIfAbsent(c.group(1), k -> new LinkedHashMap<>()).put(f.group(1),
                        f.group(2).startsWith("0x") ? Integer.parseUnsignedInt(f.group(2).substring(2), 16) : Integer.parseInt(f.group(2)));
        }
    }

    // ---------------------------------------------------------------- binary patching

    /** Copies the .ap_ with anim and attr exchanged back; returns "type/name" -> id as built. */
    static Map<String, Integer> patchApk(Path in, Path out) throws IOException {
        Map<String, Integer> ids = new HashMap<>();
        try (ZipFile zip = new ZipFile(in.toFile());
             ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out))) {
            // Every entry is copied. Only resources.arsc and binary XML files are altered, in
            // place in their byte arrays.
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) patchTable(b, ids);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) patchXml(b);
                ZipEntry o = new ZipEntry(e.getName());
                // A stored entry must carry its size and CRC before ZipOutputStream writes it, so
                // both are computed from the patched bytes. Other entries are compressed again.
                if (e.getMethod() == ZipEntry.STORED) {
                    o.setMethod(ZipEntry.STORED);
                    o.setSize(data.length);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setCrc(crc.getValue());
                }
                zo.putNextEntry(o);
                zo.write(data);
                zo.closeEntry();
            }
        }
        return ids;
    }

    static void swapAt(ByteBuffer b, int pos) {
        b.putInt(pos, swap(b.getInt(pos)));
    }

    /** Res_value at pos: size(2) res0(1) dataType(1) data(4). */
    static void patchValue(ByteBuffer b, int pos) {
        // Only the reference and attribute kinds of value carry a resource id to exchange (types
        // 0x01, 0x02, 0x07 and 0x08). Integers, strings and the rest keep their data.
        int type = b.get(pos + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapAt(b, pos + 4);
    }

    static void patchTable(ByteBuffer b, Map<String, Integer> ids) {
        // Walks the top-level chunks after the table header, each advanced by its own size. Only
        // package chunks (0x0200) are patched.
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        for (int pos = headerSize; pos < size; pos += b.getInt(pos + 4))
            if (b.getShort(pos) == 0x0200) patchPackage(b, pos, ids);
    }

    static void patchPackage(ByteBuffer b, int pkg, Map<String, Integer> ids) {
        int headerSize = b.getShort(pkg + 2) & 0xffff, size = b.getInt(pkg + 4);
        // The package header gives the id, followed by a 128-char name (256 bytes) and then the
        // offsets of the type and key string pools.
        int pkgId = b.getInt(pkg + 8);
        int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);
        int keyStrings = pkg + b.getInt(pkg + 8 + 4 + 256 + 8);
        // The names are read before the exchange below, so typeNames still lists types in the
        // order they were built.
        List<String> typeNames = strings(b, typeStrings), keyNames = strings(b, keyStrings);
        // the type names: entries SWAP_A-1 and SWAP_B-1 exchange places
        int offs = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int a = b.getInt(offs + 4 * (SWAP_A - 1)), c = b.getInt(offs + 4 * (SWAP_B - 1));
        b.putInt(offs + 4 * (SWAP_A - 1), c);
        b.putInt(offs + 4 * (SWAP_B - 1), a);
        for (int pos = pkg + headerSize; pos < pkg + size; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos) & 0xffff;
            // Only type (0x0201) and type-spec (0x0202) chunks carry a type id byte at offset 8.
            // Both are renumbered, so the spec and its types stay paired.
            if (type != 0x0201 && type != 0x0202) continue;
            int oldId = b.get(pos + 8) & 0xff;
            // For example, oldId 1 gives 0x7f010000, which swaps to 0x7f040000, so newId is 4. Ids
            // other than 1 and 4 map to themselves.
            int newId = (swap(0x7f000000 | (oldId << 16)) >> 16) & 0xff;
            b.put(pos + 8, (byte) newId);
            if (type != 0x0201) continue;
            int hs = b.getShort(pos + 2) & 0xffff;
            // The entry count and the offset of the entry data follow the type id, its padding
            // bytes and the count field. The per-entry offset array starts right after the chunk
            // header.
            int count = b.getInt(pos + 12), entriesStart = pos + b.getInt(pos + 16);
            for (int i = 0; i < count; i++) {
                int off = b.getInt(pos + hs + 4 * i);
                // An offset of -1 marks a configuration with no value for that entry index.
                if (off == -1) continue;
                int e = entriesStart + off;
                int esize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
                // The key uses the type name as built (oldId) and the id after exchanging (newId).
                // An attr pinned at 0x7f01xxxx is therefore recorded as attr/name 0x7f04xxxx,
                // which is what the check in compileResources compares.
                ids.put(typeNames.get(oldId - 1) + "/" + keyNames.get(b.getInt(e + 4)), (pkgId << 24) | (newId << 16) | i);
                // A complex (map) entry, such as a style, holds a parent reference and a count.
                // Then come count items of 12 bytes each: an attribute id followed by an 8-byte
                // value. Both ids in each item are exchanged.
                if ((flags & 0x0001) != 0) {
                    swapAt(b, e + 8); // parent
                    int n = b.getInt(e + 12);
                    for (int k = 0, m = e + esize; k < n; k++, m += 12) {
                        swapAt(b, m);
                        patchValue(b, m + 4);
                    }
                } else {
                    // A simple entry's value follows directly after the entry header.
                    patchValue(b, e + esize);
                }
            }
        }
    }

    static List<String> strings(ByteBuffer b, int pool) {
        // Reads the pool's string count, its flags (0x100 means UTF-8) and the offset where string
        // data starts. Per-string offsets follow the header.
        int hs = b.getShort(pool + 2) & 0xffff, count = b.getInt(pool + 8), flags = b.getInt(pool + 16);
        int start = pool + b.getInt(pool + 20);
        boolean utf8 = (flags & 0x100) != 0;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int p = start + b.getInt(pool + hs + 4 * i);
            if (utf8) {
                // A UTF-8 string is prefixed by its UTF-16 length and then its byte length, each
                // one or two bytes. The first is skipped; the second gives the number of bytes to
                // decode.
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) len = ((len & 0x7f) << 8) | (b.get(++p) & 0xff);
                p++;
                byte[] s = new byte[len];
                for (int k = 0; k < len; k++) s[k] = b.get(p + k);
                out.add(new String(s, StandardCharsets.UTF_8));
            } else {
                int len = b.getShort(p) & 0xffff;
                // In a UTF-16 length with its high bit set, the length spans two 16-bit words.
                if ((len & 0x8000) != 0) { len = ((len & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff); p += 2; }
                p += 2;
                char[] s = new char[len];
                for (int k = 0; k < len; k++) s[k] = b.getChar(p + 2 * k);
                out.add(new String(s));
            }
        }
        return out;
    }

    static void patchXml(ByteBuffer b) {
        int size = b.getInt(4);
        for (int pos = b.getShort(2) & 0xffff; pos < size; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos) & 0xffff, hs = b.getShort(pos + 2) & 0xffff, csize = b.getInt(pos + 4);
            // The resource-map chunk (0x0180) is a plain array of attribute ids, one every 4 bytes
            // after the header. Every one of them is exchanged.
            if (type == 0x0180) {
                for (int p = pos + hs; p < pos + csize; p += 4) swapAt(b, p);
            } else if (type == 0x0102) {
                int ext = pos + hs;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < n; i++) patchValue(b, ext + attrStart + i * attrSize + 12);
            }
        }
    }

    // ---------------------------------------------------------------- Robolectric

    static void writeTestConfig() throws IOException {
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        // Gives the test runtime the manifest, the patched resource package and the app package,
        // so tests see the same ids as the kept R classes.
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.alririx.WRSGM\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parents, so each directory is empty when
            // it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
