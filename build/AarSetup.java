/*
 * Turns a list of Android library archives into inputs a JVM test run can use. Each archive is
 * unpacked under target/aar, its jars are merged into one class folder, and its resource XML is
 * rewritten in place, while every @+id name seen is gathered. The shared ids overlay is written,
 * and aapt run once, only after all archives and the app's res have been scanned, because both
 * depend on that full scan. The collections built in main (resource folders, packages, ids) are
 * the state passed between these steps.
 */
import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: puts the Android libraries (AARs) into the build.
 * For each AAR in Maven order it unpacks the archive (jetifying it first when its classes still use the
 * old support library), copies its classes.jar and libs/*.jar into target/classes, patches its res for
 * Debian's aapt, then runs aapt once over the app's res and all libraries' res, making R for every package
 * and target/resources.apk, which Robolectric loads. It also empties target/app-src, which the next step fills
 * with the sources that are in the build.
 * The test-only AARs (Robolectric's androidx.test) give their classes to target/test-classes.
 * Arguments: aar-classpath-file test-aar-classpath-file jetifier-dir target-dir manifest app-res framework-res.apk
 */
public class AarSetup {
    public static void main(String[] args) throws Exception {
        // Arguments are positional; fewer than seven throws ArrayIndexOutOfBoundsException before
        // any file is touched.
        Path aarList = Paths.get(args[0]), testAarList = Paths.get(args[1]), jetifierDir = Paths.get(args[2]);
        Path target = Paths.get(args[3]), manifest = Paths.get(args[4]), appRes = Paths.get(args[5]);
        String frameworkRes = args[6];
        Path classes = target.resolve("classes"), work = target.resolve("aar");
        Files.createDirectories(classes);
        deleteTree(target.resolve("app-src"));
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps packages sorted and unique, so the --extra-packages value is the same on
        // every run with the same inputs.
        Set<String> packages = new TreeSet<>();
        // Also sorted and unique, so an id declared by several libraries becomes one item in
        // ids.xml.
        Set<String> ids = new TreeSet<>();
        String list = Files.readString(aarList).trim();
        // Entries are split on the platform path separator (':' on Unix), so "a.aar:b.aar" gives
        // {a.aar, b.aar}; test archives in this set are skipped below, so their classes are copied
        // only once, into target/classes.
        Set<String> mainAars = new HashSet<>(Arrays.asList(list.split(File.pathSeparator)));
        for (String entry : Files.readString(testAarList).trim().split(File.pathSeparator)) {
            if (entry.isEmpty() || mainAars.contains(entry)) continue;
            // The test- prefix keeps this unpack folder apart from a main archive with the same
            // file name.
            Path dir = work.resolve("test-" + Paths.get(entry).getFileName());
            deleteTree(dir);
            unzip(Paths.get(entry), dir);
            // Only classes.jar is taken from a test archive, with no libs or res; it must exist,
            // since opening a missing jar throws NoSuchFileException.
            unzipClasses(dir.resolve("classes.jar"), target.resolve("test-classes"));
        }
        // The guard is needed because splitting "" yields one empty string, which would be taken
        // as an archive path.
        for (String entry : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            Path aar = Paths.get(entry);
            // Only a trailing .aar is cut, so "core-1.2.aar" becomes "core-1.2".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            deleteTree(dir);
            unzip(aar, dir);
            // The path test runs first, so archives under androidx or com/google are never scanned
            // or rewritten.
            if (!isAndroidx(aar) && usesSupportLibrary(dir.resolve("classes.jar"))) {
                Path jetified = work.resolve(name + "-jetified.aar");
                jetify(jetifierDir, aar, jetified);
                deleteTree(dir);
                // The jetified copy replaces the first extraction entirely, and every later step
                // reads only the rewritten files.
                unzip(jetified, dir);
            }
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // Jars are copied in list order with REPLACE_EXISTING, so the later jar wins when two
            // hold the same entry; classes.jar is checked here because it was added without a
            // test.
            for (Path jar : jars) {
                if (Files.exists(jar)) unzipClasses(jar, classes);
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Patching edits the unpacked copy, and ids are gathered from the patched text.
                patchRes(res, ids);
                resDirs.add(res);
            }
            Path rTxt = dir.resolve("R.txt");
            // A library adds its package to R generation only when its R.txt is non-empty.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        if (Files.isDirectory(appRes)) collectIds(appRes, ids);
        Path overlay = work.resolve("ids-overlay");
        Files.createDirectories(overlay.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each collected name becomes an id item, e.g. "title" gives <item type="id"
        // name="title"/>, so every id referenced anywhere is declared once.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(overlay.resolve("values/ids.xml"), sb.append("</resources>\n").toString());

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites outputs, -m creates package folders under -J, -I names the framework
        // resources to link against, and --auto-add-overlay lets later -S folders add resources
        // not found earlier.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", frameworkRes));
        // aapt takes the first -S folder holding a resource, so app res overrides libraries,
        // earlier libraries override later ones, and the ids overlay comes last.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-S", overlay.toString()));
        // aapt already writes R for the manifest's own package, so it is removed; the rest are
        // joined with ':', e.g. {a.b, c.d} gives "a.b:c.d".
        packages.remove(manifestPackage(manifest));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.apk").toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build and
        // reports the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /** androidx and Google's own libraries keep some android.support names on purpose (AIDL, media compat). */
    static boolean isAndroidx(Path aar) {
        // Backslashes become '/' so Windows paths match too; the test looks for a whole androidx
        // or com/google folder in the repository path.
        String path = aar.toString().replace('\\', '/');
        return path.contains("/androidx/") || path.contains("/com/google/");
    }

    /**
     * Returns false when there is no classes.jar; otherwise it stops at the first .class entry
     * whose bytes contain "android/support/", the internal-name form that class references use.
     */
    static boolean usesSupportLibrary(Path jar) throws IOException {
        if (!Files.exists(jar)) return false;
        byte[] needle = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().endsWith(".class") && indexOf(in.readAllBytes(), needle) >= 0) return true;
            }
        }
        return false;
    }

    /**
     * First-match byte search that returns the match offset or -1; if the needle is longer than
     * hay the loop never runs. E.g. hay "xxab" with needle "ab" gives 2.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Rewrites an AAR from the old support library to androidx with jetifier-processor (jars in jetifierDir). */
    static void jetify(Path jetifierDir, Path in, Path out) throws Exception {
        // Every file in jetifierDir goes on the classpath of a child loader whose parent is this
        // class's loader.
        List<URL> urls = new ArrayList<>();
        try (Stream<Path> s = Files.list(jetifierDir)) {
            for (Path p : s.collect(Collectors.toList())) urls.add(p.toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), AarSetup.class.getClassLoader());
        Class<?> parser = loader.loadClass("com.android.tools.build.jetifier.core.config.ConfigParser");
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> configClass = loader.loadClass("com.android.tools.build.jetifier.core.config.Config");
        Class<?> processorClass = loader.loadClass("com.android.tools.build.jetifier.processor.Processor");
        Object companion = processorClass.getField("Companion").get(null);
        Method create = companion.getClass().getMethod("createProcessor3", configClass, boolean.class, boolean.class,
                boolean.class, boolean.class, boolean.class, String.class);
        // The six arguments after config are positional and must match createProcessor3's
        // parameter order above.
        Object processor = create.invoke(companion, config, false, false, true, false, false, null);
        Class<?> mapping = loader.loadClass("com.android.tools.build.jetifier.processor.FileMapping");
        Object fileMapping = mapping.getConstructor(File.class, File.class).newInstance(in.toFile(), out.toFile());
        processorClass.getMethod("transform2", Set.class, boolean.class, boolean.class)
                .invoke(processor, Set.of(fileMapping), true, false);
    }

    /**
     * Matches only self-closing <id name="x"/> tags, which become the <item type="id"> form.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Drops a format attribute before or after an android: name, e.g. <attr format="color"
     * name="android:textColor"/> becomes <attr name="android:textColor"/>, keeping the rest of the
     * tag.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /** Debian's aapt (v1) does not read some newer forms of values files. */
    static void patchRes(Path res, Set<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                String patched = text;
                // Tag rewriting is limited to folders whose name starts with values, such as
                // values-v21; layouts are only scanned for ids.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    patched = ID_TAG.matcher(patched).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    patched = ANDROID_ATTR_FORMAT.matcher(patched).replaceAll("<attr $1");
                }
                if (!patched.equals(text)) Files.writeString(f, patched);
                collect(patched, ids);
            }
        }
    }

    static void collectIds(Path res, Set<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) collect(Files.readString(f), ids);
        }
    }

    static void collect(String text, Set<String> ids) {
        // Dots become underscores, so "@+id/a.b" adds "a_b"; a name found several times is stored
        // once by the set.
        Matcher m = NEW_ID.matcher(text);
        while (m.find()) ids.add(m.group(1).replace('.', '_'));
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Returns the first package attribute value, or "" when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path leaves dir, such as ../x, are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created because an archive may list a file without its
                    // folder entry.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Folder entries and everything under META-INF are skipped, so manifests and
                // signatures of different jars don't pile up; any other entry is copied, class or
                // not.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before parents (a/b/c, a/b, a), so each folder is empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
