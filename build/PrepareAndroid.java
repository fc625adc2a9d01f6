/*
 * Prepares an Android library project for a JDK-only build. main first sets the shared base and
 * target paths, then walks the AARs in target/aar-files in sorted order, expanding each one only
 * when its .expanded stamp is missing or older than the archive. Classes of every expanded AAR are
 * copied loose into a class directory. Only non-test AARs add their jars, resource directories and
 * manifest packages to the three list files. Those lists feed one aapt run, after which assets are
 * merged into the resource apk, the Robolectric properties are written and any native stubs are
 * compiled. A failing external command stops the run with an exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun in generate-sources (JDK only, single-file launch):
 * expands the AARs that maven-dependency copied to target/aar-files into target/aars/NAME and their
 * classes onto the class path (target/classes; androidx.test's into target/test-classes), makes R.java
 * and the resource table with Debian's aapt, writes Robolectric's test_config.properties and builds the
 * native stand-in library from stubs/native/*.c when there is one.
 */
public class PrepareAndroid {
    /**
     * Project directory and its target directory, set at the start of main; every other method
     * resolves its paths against them, so main must run first.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // The first argument is the project directory, else the current one; it is made absolute
        // and normalised so the startsWith checks in the unzip methods compare like with like.
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        // Sorted set: duplicate packages merge, and --extra-packages comes out in the same order
        // on every run.
        Set<String> packages = new TreeSet<>();
        List<String> jars = new ArrayList<>();
        Path aarFiles = target.resolve("aar-files");
        if (Files.isDirectory(aarFiles)) {
            List<Path> aars = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarFiles, "*.aar")) { ds.forEach(aars::add); }
            // Sorted so the jar list and the -S order given to aapt stay the same between runs.
            Collections.sort(aars);
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = target.resolve("aars").resolve(name);
                Path stamp = dir.resolve(".expanded");
                // Every AAR whose name starts with androidx., androidx.test ones included, counts
                // as test: its classes go to test-classes and it adds no jars, resources or
                // packages.
                boolean test = name.startsWith("androidx.test") || name.startsWith("androidx.");
                // Re-expanded when the stamp is missing or older than the AAR; a newer copy
                // overwrites the expanded files, but files it no longer contains are left in
                // place.
                if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                    unzip(aar, dir);
                    Path out = target.resolve(test ? "test-classes" : "classes");
                    List<Path> inner = new ArrayList<>();
                    if (Files.exists(dir.resolve("classes.jar"))) inner.add(dir.resolve("classes.jar"));
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(inner::add); }
                    }
                    // All inner jars unpack into the same directory, so a later jar's entry
                    // overwrites an earlier one with the same name.
                    for (Path j : inner) unzipClasses(j, out);
                    // Written last, so an expansion that throws leaves no stamp and is redone on
                    // the next run.
                    Files.write(stamp, new byte[0]);
                }
                // Runs whether or not the AAR was just expanded, so the lists are rebuilt from the
                // expanded directories on every run.
                if (!test) {
                    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar").toString());
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(p -> jars.add(p.toString())); }
                    }
                    Path res = dir.resolve("res");
                    // A res tree with only subdirectories is skipped, and a package is read only
                    // for libraries that contribute resources, so aapt makes R classes only for
                    // those.
                    if (Files.isDirectory(res) && hasFiles(res)) {
                        resDirs.add(res.toString());
                        String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                        if (pkg != null) packages.add(pkg);
                    }
                }
            }
        }
        Files.createDirectories(target);
        Files.write(target.resolve("aar-classpath.txt"), String.join(File.pathSeparator, jars).getBytes());
        Files.write(target.resolve("aar-res.txt"), String.join("\n", resDirs).getBytes());
        // A fixed package is added on every run, so --extra-packages is never empty.
        packages.add("garralin.tdtlibrary");
        Files.write(target.resolve("aar-packages.txt"), String.join(":", packages).getBytes());
        aapt(target.resolve("generated-sources/r"), target.resolve("resources.ap_"), resDirs, packages);
        testConfig();
        nativeStub();
    }

    /** One aapt call: R for the app and each library package from one table, and the resource apk. */
    static void aapt(Path rDir, Path apk, List<String> resDirs, Set<String> packages) throws Exception {
        Files.createDirectories(rDir);
        // -f overwrites existing output, -m places R.java under package directories in rDir, and
        // --auto-add-overlay lets later -S directories add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", rDir.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        // The app's own res is passed first; aapt gives the leftmost -S directory precedence, so
        // app resources win over library resources of the same name.
        if (Files.isDirectory(base.resolve("src/main/res"))) { cmd.add("-S"); cmd.add(base.resolve("src/main/res").toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()));
        run(cmd);
        packAssets(apk, base.resolve("src/main/assets"));
    }

    /** Adds src/main/assets to the resource apk as assets/... (aapt's -A refuses the non-ASCII names the code uses). */
    static void packAssets(Path apk, Path assets) throws IOException {
        if (!Files.isDirectory(assets)) return;
        // The merged zip is built in a sibling .tmp file and moved over the apk only after both
        // copy loops finish.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry is rewritten with only its name, so it is recompressed with
                // ZipOutputStream's default deflate method.
                out.putNextEntry(new ZipEntry(e.getName()));
                in.transferTo(out);
                out.closeEntry();
            }
            List<Path> files = new ArrayList<>();
            try (java.util.stream.Stream<Path> s = Files.walk(assets)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
            for (Path f : files) {
                // Zip names need '/', so the platform separator is replaced; a file
                // html/demo/a.html under assets becomes assets/html/demo/a.html.
                out.putNextEntry(new ZipEntry("assets/" + assets.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void testConfig() throws IOException {
        // Robolectric reads com/android/tools/test_config.properties from the test class path, and
        // writing it under test-classes puts it there.
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        // Points Robolectric at the app manifest, at the resource apk made by aapt, and at the
        // package to use as the app's own.
        String props = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.garralin.cloudquery_cqhxjs\n";
        Files.write(dir.resolve("test_config.properties"), props.getBytes());
    }

    /** Builds target/native/lib<name>.so from each stubs/native/<name>.c (the map engine's stand-in). */
    static void nativeStub() throws Exception {
        Path src = base.resolve("stubs/native");
        if (!Files.isDirectory(src)) return;
        Path out = target.resolve("native");
        Files.createDirectories(out);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(src, "*.c")) {
            for (Path c : ds) {
                String name = c.getFileName().toString().replaceAll("\\.c$", "");
                // Each .c file becomes its own shared library; stubs/native/foo.c gives
                // target/native/libfoo.so. gcc must be on the PATH.
                run(Arrays.asList("gcc", "-shared", "-fPIC", "-O2", "-o", out.resolve("lib" + name + ".so").toString(), c.toString()));
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to the build log; a non-zero exit throws with the full
        // command line, which fails the build step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True when a regular file exists at any depth.
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." attribute anywhere in the manifest text; a missing file or
        // attribute gives null, and that library then gets no R class.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entry names are resolved against dir and normalised; a name that leads outside
                // dir, for example through .., is skipped.
                Path to = dir.resolve(e.getName()).normalize();
                if (!to.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(to); continue; }
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path out) throws IOException {
        Files.createDirectories(out);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories and META-INF are skipped, so manifests and signature files from the
                // many jars do not end up in the class directory.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path to = out.resolve(e.getName()).normalize();
                if (!to.startsWith(out)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
