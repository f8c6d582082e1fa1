// Build step run by Maven in generate-sources (java tools/PrepareAndroid.java <project dir> <build dir>).
// Unpacks the AAR dependencies, puts their classes.jar files on the class path (through a properties file that
// Maven reads next), links the app's and the AARs' resources with Debian's aapt into the resource APK that
// Robolectric loads, writes R for the app and for each library package, and writes Robolectric's test_config.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    /**
     * An AAR whose manifest names this package gets no R from writeLibraryR; the same value is
     * written to test_config as Robolectric's custom package.
     */
    static final String PACKAGE = "com.fennofen.autopilot.driver.partner.rider";
    /**
     * aapt links against this APK through -I, and frameworkAttributes reads from it the android:
     * attribute names that aapt can resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Both are made absolute in main before any other method runs, so the paths written into
     * aar-classpath.properties and test_config do not depend on the working directory of whoever
     * reads them.
     */
    static Path root, target;
    /**
     * Set at the start of linkResources and read by replaceUnknown; it stays null until then, so
     * the XML rewrite must not run earlier.
     */
    static Set<String> frameworkAttrs;

    public static void main(String[] args) throws Exception {
        // Exactly two arguments are read; with fewer, main fails before anything is written.
        root = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        // Each list holds AAR paths joined by the platform path separator; a missing or blank file
        // gives an empty list.
        List<Path> compileAars = readList(target.resolve("aars-compile.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        Map<Path, Path> unpacked = new LinkedHashMap<>();
        // Only the test list is unpacked, so jars finds a compile AAR's directory only when that
        // AAR is also listed in aars-test.txt; the linked map keeps list order for the class
        // paths.
        for (Path aar : testAars) unpacked.put(aar, unpack(aar));

        Properties props = new Properties();
        // The compile and test sets each become a class path joined by the path separator; the
        // test set is written again as aar.test.elements, joined by commas.
        props.setProperty("aar.compile.classpath", jars(compileAars, unpacked, File.pathSeparator));
        props.setProperty("aar.test.classpath", jars(testAars, unpacked, File.pathSeparator));
        props.setProperty("aar.test.elements", jars(testAars, unpacked, ","));
        try (Writer w = Files.newBufferedWriter(target.resolve("aar-classpath.properties"))) {
            props.store(w, null);
        }
        // Linking runs after the properties file is written, so a failing aapt run still leaves
        // the class path properties in place.
        linkResources(testAars, unpacked);
    }

    static List<Path> readList(Path file) throws IOException {
        // On Linux, for example, "a.aar:b.aar\n" trims to "a.aar:b.aar" and gives [a.aar, b.aar].
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static Path unpack(Path aar) throws IOException {
        // The directory is the AAR file name without its .aar suffix, so lib-1.0.aar unpacks to
        // aar/lib-1.0 under the build dir. Two AARs with the same file name share one directory,
        // and the second reuses the first's contents.
        Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        Path done = dir.resolve(".done");
        // The .done marker is written only after every entry is extracted, so an interrupted
        // unpack is redone on the next run. Once the marker exists, the AAR is not read again even
        // if it changed.
        if (Files.exists(done)) return dir;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Normalizing and then checking the prefix drops any entry whose name would land
                // outside dir through "..". Directory entries are skipped because each file's
                // parent is created as needed.
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Only the current entry's bytes are copied, since the zip stream ends at the
                // entry boundary; REPLACE_EXISTING lets a redone unpack overwrite earlier partial
                // files.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // An AAR with no file entries still gets its directory, so the marker can be written.
        Files.createDirectories(dir);
        Files.writeString(done, "");
        return dir;
    }

    static String jars(List<Path> aars, Map<Path, Path> unpacked, String sep) throws IOException {
        List<String> out = new ArrayList<>();
        for (Path aar : aars) {
            Path dir = unpacked.get(aar);
            // For each AAR, classes.jar comes first and then the jars in libs sorted by path. An
            // AAR with classes.jar, libs/b.jar and libs/a.jar gives classes.jar, a.jar, b.jar.
            // AARs follow list order, and an empty list gives an empty string.
            if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar").toString());
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(p -> out.add(p.toString()));
                }
            }
        }
        return String.join(sep, out);
    }

    static void linkResources(List<Path> aars, Map<Path, Path> unpacked) throws Exception {
        frameworkAttrs = frameworkAttributes();
        // fixedRes holds rewritten copies of the AARs' res trees, assets holds the merged assets,
        // rDir the generated R sources and symbols aapt's R.txt.
        Path fixedRes = target.resolve("aar-res");
        Path assets = target.resolve("merged-assets");
        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-symbols");
        // The three output trees are cleared on each run, so resources, assets or R classes of an
        // AAR no longer listed do not linger. symbols is kept, and aapt rewrites its R.txt.
        deleteTree(fixedRes);
        deleteTree(assets);
        deleteTree(rDir);
        Files.createDirectories(assets);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // The app's assets are copied first and each AAR's assets after them, overwriting. For the
        // same relative path, the last AAR in list order wins over the app and over earlier AARs.
        copyTree(root.resolve("src/main/assets"), assets);

        // aapt v1 treats the -S directories after the first as overlays, and the first match from
        // the left wins. The app's res, added here first, therefore overrides any AAR resource of
        // the same name, while --auto-add-overlay lets later directories add resources the app
        // lacks. -m writes R under package folders in rDir.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "--min-sdk-version", "26", "--target-sdk-version", "34",
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", target.resolve("resources.apk").toString(), "-J", rDir.toString(),
                "-A", assets.toString(), "--output-text-symbols", symbols.toString(),
                "-S", root.resolve("src/main/res").toString()));
        Map<String, List<Path>> libraryPackages = new TreeMap<>();
        for (Path aar : aars) {
            Path dir = unpacked.get(aar);
            copyTree(dir.resolve("assets"), assets);
            Path res = dir.resolve("res");
            // An AAR whose res is missing or holds only empty folders adds no -S.
            if (Files.isDirectory(res) && hasFiles(res)) {
                // The rewritten copy is named after the unpack directory, so each AAR keeps its
                // own tree.
                Path fixed = fixedRes.resolve(dir.getFileName());
                fixTree(res, fixed);
                cmd.add("-S");
                cmd.add(fixed.toString());
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only an AAR with both a manifest package and its own R.txt gets a library R. AARs
            // sharing a package have their R.txt files merged into one class, and the TreeMap
            // writes packages in name order.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && !pkg.equals(PACKAGE)) {
                libraryPackages.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build before
        // any library R or test_config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> finalIds = new HashMap<>();
        // Each R.txt line reads as field type, resource type, name and value, and the split is
        // limited to four so a styleable's "{ ... }" value stays whole. The key is resource type
        // plus name, so "int string app_name 0x7f0a0001" is stored under "string app_name".
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) finalIds.put(parts[1] + " " + parts[2], line);
        }
        for (Map.Entry<String, List<Path>> e : libraryPackages.entrySet()) {
            writeLibraryR(e.getKey(), e.getValue(), finalIds, rDir);
        }
        Path config = target.resolve("test-config/com/android/tools");
        Files.createDirectories(config);
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                        + "android_merged_assets=" + assets + "\n"
                        + "android_custom_package=" + PACKAGE + "\n");
    }

    // An R holding just the library's own symbols, with the ids that the link gave them.
    static void writeLibraryR(String pkg, List<Path> rTxts, Map<String, String> finalIds, Path rDir)
            throws IOException {
        // Outer keys are resource types and inner keys are field names, both sorted; a symbol
        // listed in several R.txt files of the package yields one field.
        Map<String, TreeMap<String, String>> byType = new TreeMap<>();
        for (Path rTxt : rTxts) {
            for (String line : Files.readAllLines(rTxt)) {
                String[] parts = line.split(" ", 4);
                // Blank or short lines are skipped.
                if (parts.length < 4) continue;
                String linked = finalIds.get(parts[1] + " " + parts[2]);
                // A symbol that the final link did not produce is left out, so the class refers
                // only to ids present in resources.apk.
                if (linked == null) continue;
                String[] l = linked.split(" ", 4);
                // Field type and value come from the linked line, not the library's. Array values
                // are stripped of braces and wrapped again, so "{0x1,0x2}" becomes "{ 0x1,0x2 }".
                String value = l[0].equals("int[]") ? "{ " + l[3].replaceAll("[{}]", "").trim() + " }" : l[3];
                byType.computeIfAbsent(parts[1], k -> new TreeMap<>())
                        .put(parts[2], "public static " + l[0] + " " + parts[2] + " = " + value + ";");
            }
        }
        // A package none of whose symbols were linked still gets an R with no inner classes.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String field : t.getValue().values()) sb.append("    ").append(field).append("\n");
            sb.append("  }\n");
        }
        sb.append("}\n");
        // The file goes under rDir in its package's folders, beside the R that aapt wrote for the
        // app.
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    static Set<String> frameworkAttributes() throws Exception {
        // Merging stderr into stdout lets the single read loop drain everything aapt prints, so
        // the process cannot stall on a full error pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // Matches the dump's lines that declare an android:attr spec and captures the attribute
        // name.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    /**
     * Rewritten to the long form: <id name="foo"/> becomes <item type="id" name="foo"/>.
     */
    static final Pattern ID_SHORTHAND = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * An unknown framework attribute listed in a declare-styleable becomes a local float attr.
     * <attr name="android:someAttr"/> turns into <attr name="android_someAttr" format="float"/>,
     * so the styleable keeps an entry that aapt can resolve.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
    /**
     * A style item that sets an unknown framework attribute is removed whole; the pattern only
     * covers items whose value holds no nested tag.
     */
    static final Pattern STYLE_ITEM = Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
    /**
     * An unknown android: attribute on an XML element is removed together with the whitespace
     * before it, so ' android:someAttr="1"' disappears.
     */
    static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");

    // aapt v1 rejects the <id/> shorthand and framework attributes newer than its framework-res.
    static void fixTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Keeps the relative layout: values/values.xml under from lands at
                // values/values.xml under to.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                // Non-XML files such as images are copied unchanged.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(f);
                text = ID_SHORTHAND.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                text = replaceUnknown(STYLEABLE_ATTR, text, m -> "<attr name=\"android_" + m.group(1) + "\" format=\"float\"/>");
                text = replaceUnknown(STYLE_ITEM, text, m -> "");
                text = replaceUnknown(XML_ATTR, text, m -> "");
                Files.writeString(out, text);
            }
        }
    }

    interface Replacement { String apply(Matcher m); }

    static String replaceUnknown(Pattern pattern, String text, Replacement replacement) {
        Matcher m = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // A match whose attribute name is in frameworkAttrs is kept as found. quoteReplacement
            // makes any $ or \ in the text literal rather than a group reference.
            String r = frameworkAttrs.contains(m.group(1)) ? m.group() : replacement.apply(m);
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        // Text after the last match is kept, or all of the text when nothing matched.
        m.appendTail(sb);
        return sb.toString();
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." in the manifest is used. A missing manifest or attribute gives
        // null, and that AAR then gets no library R.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // True when a regular file exists at any depth.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source is a no-op; existing files at the target are overwritten.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, such as a/b/c.txt before a/b
            // before a, so every folder is empty by the time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
