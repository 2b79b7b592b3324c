/*
 * Runs as a program whose only argument is the project directory, and writes everything under that
 * directory's target folder. main clears the previously unpacked resources and walks the AARs
 * found in aars/test. Each AAR goes through unpackAar, which hands embedded jars to unpackJar and
 * rewrites resource XML with filter. Each AAR's res directory and manifest package are added to a
 * single aapt command. Only after aapt exits with 0 does main write the properties file that
 * points at the linked package and the app manifest.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: puts the classes of every AAR on the class path,
 * links the app's and the AARs' resources with Debian's aapt into R sources and a resource
 * package, and writes the config that Robolectric reads to find them.
 */
public class AndroidResources {
    /**
     * Passed with -I, so aapt resolves android: references against the framework resources without
     * copying them into the output package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures the value of a package="..." attribute; only the first match in a manifest is used.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path resRoot = target.resolve("aar-res");
        // Clears earlier output so each AAR's directory holds only files from the current AAR;
        // unpacking overwrites files but never removes them.
        deleteTree(resRoot);
        // Only used to decide whether an AAR's classes go to classes or to test-classes.
        Set<String> mainAars = new LinkedHashSet<>(list(target.resolve("aars/main")));
        Set<String> packages = new LinkedHashSet<>();
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", base.resolve("src/main/res").toString()));
        // The sorted test list drives the loop, which fixes the order of the -S directories aapt
        // receives.
        for (String name : list(target.resolve("aars/test"))) {
            boolean main = mainAars.contains(name);
            Path aar = target.resolve(main ? "aars/main" : "aars/test").resolve(name);
            Path classes = target.resolve(main ? "classes" : "test-classes");
            // The directory is named after the file, e.g. core-1.0.aar unpacks into
            // aar-res/core-1.0.
            Path res = resRoot.resolve(name.replace(".aar", ""));
            String manifest = unpackAar(aar, classes, res);
            Matcher m = PACKAGE.matcher(manifest);
            // The LinkedHashSet drops duplicate packages and keeps first-seen order for the
            // colon-joined --extra-packages list.
            if (m.find()) packages.add(m.group(1));
            // The directory exists only if the AAR had files under res/, so AARs without resources
            // add no empty -S.
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        Path apk = target.resolve("resources.ap_");
        // --extra-packages makes aapt also write an R class for each library package, and -J puts
        // the R sources under generated-sources/r.
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-F", apk.toString(),
                "-J", rSources.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build before the config is written, so Robolectric is never
        // pointed at a missing package.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Placed under test-classes so the file is on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.privobex.scanning_app\n");
    }

    /**
     * Returns bare file names, sorted; a missing directory gives an empty list, so a project
     * without AARs still links its own resources.
     */
    static List<String> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks the AAR's jars into classes and its res/ (filtered for aapt 1) into res; returns its manifest. */
    static String unpackAar(Path aar, Path classes, Path res) throws IOException {
        // Stays empty when the AAR has no manifest, so PACKAGE finds no match and no package is
        // added.
        String manifest = "";
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            // Each read on the stream consumes only the current entry, so readAllBytes and copy
            // take just that entry's bytes.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip, classes);
                } else if (n.startsWith("res/")) {
                    // Drops the "res/" prefix, e.g. res/values/values.xml becomes
                    // values/values.xml inside the AAR's directory.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    // Every XML entry, layouts included, is filtered; other files are copied byte
                    // for byte.
                    if (n.endsWith(".xml")) {
                        Files.writeString(out, filter(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
                    } else {
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return manifest;
    }

    /** aapt 1 rejects {@code <id name=".."/>} and does not know android:lStar (API 31) in API 29. */
    static String filter(String xml) {
        // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. The lStar
        // declaration becomes a local float attribute. Style items setting android:lStar are
        // dropped, and android:lStar="..." attributes are removed together with their leading
        // whitespace.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    /**
     * Reads the nested jar from the same stream, so the outer AAR loop can continue with its next
     * entry afterwards.
     */
    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Skipping the manifest keeps jar manifests out of classes; for other duplicates, the
            // jar unpacked last wins through REPLACE_EXISTING.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path before its parent, such as aar-res/x/a.xml before
            // aar-res/x, so every directory is already empty when it is deleted.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
