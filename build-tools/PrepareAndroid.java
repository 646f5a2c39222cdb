/*
 * Reads two lists of AAR paths and works through them in one fixed order: it unpacks classes and
 * resources, builds a merged manifest, runs aapt, then patches the generated R sources. All steps
 * write into one output tree under the build dir. Classes are unpacked once per AAR, guarded by a
 * stamp file, while the res tree and the generated R sources are wiped and rebuilt on every run.
 * Library manifests feed two outputs: the permission list and the application children, which
 * mergeSameNamed folds before they go into the app manifest. Libraries that ship a non-blank R.txt
 * become aapt extra packages, and their R classes are then rewritten as subclasses of the app's.
 * The backend step runs last; it makes new key material only when the set of host names found in
 * the sources changes or the trust store is missing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven in generate-sources (pom.xml, exec "prepare-android").
 * Maven puts no AAR on a class path and cannot compile Android resources, so this:
 * 1. unpacks each AAR: its classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes), its res into target/android/res/NAME with the fix-ups aapt v1 needs
 *    (the old support libraries: classes only);
 * 2. merges the libraries' permissions and application children into the app manifest;
 * 3. runs aapt into target/generated-sources/r and target/android/resources.ap_;
 * 4. writes the backend stand-in's hosts file (every host name in the code's URLs, mapped to
 *    127.0.0.1) and its server key and trust store, made with keytool for those names.
 * Arguments: project dir, build dir, framework-res.apk, target SDK.
 */
public class PrepareAndroid {
    /**
     * Used three ways: it replaces ${applicationId} in library manifests, it locates the generated
     * app R.java, and it is the package every library R class extends.
     */
    static final String APP_PACKAGE = "com.fenbevex.gocoaching";
    /**
     * Used with find(), so it takes the first package attribute in a manifest; group 1 is the
     * package name.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] to args[3] are read without a length check, so fewer than four arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        String targetSdk = args[3];
        Path out = target.resolve("android");
        Path gen = target.resolve("generated-sources/r");

        // Each list file holds paths joined by the platform path separator; a missing file gives
        // an empty list, and the loops below then do nothing.
        List<Path> runtime = readPaths(out.resolve("aar-runtime.txt"));
        List<Path> test = readPaths(out.resolve("aar-test.txt"));
        // An AAR named in both lists counts as runtime only, so its classes go to target/classes
        // and are not unpacked again into test-classes.
        test.removeAll(runtime);

        List<String> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        StringBuilder permissions = new StringBuilder();
        StringBuilder components = new StringBuilder();
        // Permission tags already written, compared as exact text; the same permission written
        // with other spacing or attributes is kept twice.
        Set<String> seen = new LinkedHashSet<>();

        Path appRes = out.resolve("res/app");
        // The whole res tree is rebuilt so a library that is no longer listed leaves no resources
        // behind; the app's own res is copied through fixXml too, because aapt reads the copy.
        deleteTree(out.resolve("res"));
        copyRes(project.resolve("src/main/res"), appRes);
        resDirs.add(appRes.toString());

        for (Path aar : runtime) {
            // The file name without .aar names both the res folder and the stamp, e.g. foo.aar
            // gives res/foo and stamps/foo; two AARs with the same file name share both.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                // Classes are unpacked before the support-library check, so those libraries still
                // reach the class path.
                unpackClasses(zip, target.resolve("classes"), out.resolve("stamps/" + name));
                // The old support libraries (for the image slider) come for their classes alone: their
                // resources and components stand again, under other formats, in AndroidX.
                if (aar.toString().replace('\\', '/').contains("/com/android/support/")) continue;
                Path res = out.resolve("res/" + name);
                unpackRes(zip, res);
                // unpackRes creates the folder only when the AAR has files under res/, so this
                // check keeps libraries without resources off aapt's -S list.
                if (Files.exists(res)) resDirs.add(res.toString());
                String manifest = entryText(zip, "AndroidManifest.xml");
                String rTxt = entryText(zip, "R.txt");
                if (manifest != null) {
                    Matcher m = PACKAGE.matcher(manifest);
                    // A package is added only when the library also has a non-blank R.txt;
                    // duplicates are dropped because one R class is written per package.
                    if (m.find() && rTxt != null && !rTxt.isBlank() && !extraPackages.contains(m.group(1))) {
                        extraPackages.add(m.group(1));
                    }
                    // Only ${applicationId} is substituted; any other placeholder stays as written
                    // in the merged manifest.
                    manifest = manifest.replace("${applicationId}", APP_PACKAGE);
                    // Only self-closing uses-permission tags match; one written with a separate
                    // closing tag is not copied.
                    Matcher p = Pattern.compile("<uses-permission\\b[^>]*/>").matcher(manifest);
                    while (p.find()) if (seen.add(p.group())) permissions.append("    ").append(p.group()).append('\n');
                    // Group 1 is everything up to the last </application>; the optional part keeps
                    // a self-closing <application .../> from matching, in which case the library
                    // adds no components.
                    Matcher a = Pattern.compile("<application\\b(?:[^>]*[^/])?>(.*)</application>", Pattern.DOTALL).matcher(manifest);
                    if (a.find()) components.append(a.group(1)).append('\n');
                }
            }
        }
        // Test-only AARs give classes alone, with no resources, manifest entries or R classes; the
        // test- stamp prefix keeps them apart from a runtime AAR of the same name.
        for (Path aar : test) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, target.resolve("test-classes"), out.resolve("stamps/test-" + name));
            }
        }

        String manifest = Files.readString(project.resolve("src/main/AndroidManifest.xml"));
        String merged0 = mergeSameNamed(components.toString());
        // Permissions go in just before the app's first <application tag, which keeps its leading
        // whitespace through $1; quoteReplacement stops $ or backslashes in permission text from
        // being read as group references.
        manifest = manifest.replaceFirst("(\\s*)<application\\b", Matcher.quoteReplacement("\n" + permissions) + "$1<application");
        // The app manifest must contain </application>; otherwise lastIndexOf gives -1 and
        // substring throws.
        int end = manifest.lastIndexOf("</application>");
        manifest = manifest.substring(0, end) + merged0 + manifest.substring(end);
        Path merged = out.resolve("AndroidManifest.xml");
        Files.writeString(merged, manifest);

        // Clearing gen removes R files of packages that are no longer in extraPackages.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes package folders under -J, and --auto-add-overlay lets later -S folders add new
        // resources instead of only overriding existing ones; the minimum SDK is fixed at 21.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "21", "--target-sdk-version", targetSdk, "-M", merged.toString(),
                "-I", frameworkRes, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString()));
        // One -S per folder: the app's first, then the libraries in runtime-list order.
        for (String dir : resDirs) { aapt.add("-S"); aapt.add(dir); }
        Path assets = project.resolve("src/main/assets");
        if (Files.exists(assets)) { aapt.add("-A"); aapt.add(assets.toString()); }
        // aapt also writes an R.java for each listed package; those files are overwritten below.
        if (!extraPackages.isEmpty()) { aapt.add("--extra-packages"); aapt.add(String.join(":", extraPackages)); }
        // A null dir runs aapt in the current working directory.
        run(aapt, null);

        // The app's R classes lose "final" so that each library's R can be an empty subclass of them.
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        // The names are read back from the edited text and kept in a TreeSet, so the list is
        // sorted and unique and holds only inner classes that lost their final.
        Matcher inner = Pattern.compile("public static class (\\w+)").matcher(r);
        Set<String> classes = new TreeSet<>();
        while (inner.find()) classes.add(inner.group(1));
        for (String pkg : extraPackages) {
            // E.g. with classes {id, layout} and package p, this writes p.R with id extending the
            // app's R.id and layout extending R.layout; static fields are inherited, so p.R.id.x
            // resolves to the app's field.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String c : classes) sb.append("    public static final class ").append(c).append(" extends ")
                    .append(APP_PACKAGE).append(".R.").append(c).append(" {}\n");
            sb.append("}\n");
            Files.writeString(gen.resolve(pkg.replace('.', '/') + "/R.java"), sb.toString());
        }

        backend(project, target.resolve("backend"));
    }

    static void backend(Path project, Path dir) throws Exception {
        Set<String> hosts = new TreeSet<>();
        Pattern url = Pattern.compile("https?://([A-Za-z0-9.-]+\\.[A-Za-z]+)");
        try (Stream<Path> files = Files.walk(project.resolve("src/main/java"))) {
            // Every .java file under src/main/java is scanned as plain text, so URLs inside
            // comments count too.
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = url.matcher(Files.readString(f));
                while (m.find()) hosts.add(m.group(1).toLowerCase());
            }
        }
        Files.createDirectories(dir);
        // TreeSet order makes the line identical from run to run while the set is unchanged, which
        // the check below relies on.
        String line = "127.0.0.1 localhost " + String.join(" ", hosts) + "\n";
        Path hostsFile = dir.resolve("hosts");
        // When the hosts line differs or the trust store is missing, a new key pair is made, so
        // the certificate changes whenever a host is added or removed.
        if (Files.exists(hostsFile) && Files.readString(hostsFile).equals(line) && Files.exists(dir.resolve("truststore.p12"))) return;
        Files.writeString(hostsFile, line);
        // Old files are deleted first because keytool fails when the alias already exists in a
        // store.
        for (String f : new String[]{"server.p12", "server.crt", "truststore.p12"}) Files.deleteIfExists(dir.resolve(f));
        // Uses the keytool of the JDK running this build, not one found on the PATH.
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String san = "SAN=ip:127.0.0.1,dns:localhost" + hosts.stream().map(h -> ",dns:" + h).collect(Collectors.joining());
        // Runs in dir so that the relative store and certificate names resolve there.
        run(List.of(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", san, "-keystore", "server.p12", "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit"), dir);
        // The export needs the key pair made just before it.
        run(List.of(keytool, "-exportcert", "-rfc", "-alias", "backend", "-file", "server.crt", "-keystore", "server.p12",
                "-storetype", "PKCS12", "-storepass", "changeit"), dir);
        // The import needs server.crt from the export, so the order of the three commands matters.
        run(List.of(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", "server.crt", "-keystore",
                "truststore.p12", "-storetype", "PKCS12", "-storepass", "changeit"), dir);
    }

    /** Components declared by several libraries under one name (Firebase's ComponentDiscoveryService) become one, holding all their children. */
    static String mergeSameNamed(String components) {
        // Group 1 is the tag, group 2 its attributes including android:name, group 3 the name and
        // group 5 the body. Comments are stripped first so commented-out components are not picked
        // up. Only these six tags with an android:name reach the output, and any other text in the
        // library application blocks is dropped.
        Matcher m = Pattern.compile("<(service|provider|receiver|activity|meta-data|uses-library)\\b([^>]*?android:name=\"([^\"]+)\"[^>]*?)(/>|>(.*?)</\\1>)",
                Pattern.DOTALL).matcher(components.replaceAll("(?s)<!--.*?-->", ""));
        // The first declaration of a name fixes its tag and attributes; later ones add only their
        // children, e.g. two services named S with one meta-data child each become one S holding
        // both.
        java.util.Map<String, String[]> byName = new java.util.LinkedHashMap<>();
        while (m.find()) {
            String[] seen = byName.get(m.group(3));
            String inner = m.group(5) == null ? "" : m.group(5);
            if (seen == null) byName.put(m.group(3), new String[]{m.group(1), m.group(2), inner});
            else seen[2] += inner;
        }
        StringBuilder sb = new StringBuilder();
        for (String[] c : byName.values()) {
            // Every entry is written with a separate closing tag, including ones that were
            // self-closing.
            sb.append("        <").append(c[0]).append(c[1]).append(">").append(c[2]).append("</").append(c[0]).append(">\n");
        }
        return sb.toString();
    }

    static List<Path> readPaths(Path file) throws IOException {
        List<Path> paths = new ArrayList<>();
        if (!Files.exists(file)) return paths;
        // Blank pieces, such as those left by a trailing separator, are skipped.
        for (String p : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!p.isBlank()) paths.add(Paths.get(p.trim()));
        }
        return paths;
    }

    static void unpackClasses(ZipFile aar, Path dest, Path stamp) throws IOException {
        // Once the stamp exists, nothing is unpacked again even if the AAR changed; the stamp is
        // written only after every jar is copied, so a run that fails partway retries next time.
        if (Files.exists(stamp)) return;
        Enumeration<? extends ZipEntry> entries = aar.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            String n = e.getName();
            // Matches classes.jar and any jar under libs/, including jars in subfolders.
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                // ZipFile opens only files, so the inner jar is first copied out to a temp file.
                Path tmp = Files.createTempFile("aar", ".jar");
                try (InputStream in = aar.getInputStream(e)) {
                    Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                }
                try (ZipFile jar = new ZipFile(tmp.toFile())) {
                    Enumeration<? extends ZipEntry> je = jar.entries();
                    while (je.hasMoreElements()) {
                        ZipEntry c = je.nextElement();
                        // Jar metadata under META-INF is not copied; a class found in two jars
                        // ends up as the copy from whichever is unpacked last.
                        if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                        Path to = dest.resolve(c.getName());
                        Files.createDirectories(to.getParent());
                        try (InputStream in = jar.getInputStream(c)) {
                            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                Files.delete(tmp);
            }
        }
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, "");
    }

    static void unpackRes(ZipFile aar, Path dest) throws IOException {
        Enumeration<? extends ZipEntry> entries = aar.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
            // substring(4) drops the leading res/, so res/values/x.xml lands at dest/values/x.xml.
            Path to = dest.resolve(e.getName().substring(4));
            Files.createDirectories(to.getParent());
            try (InputStream in = aar.getInputStream(e)) {
                if (e.getName().endsWith(".xml")) {
                    // The entry name keeps its res/ prefix, which is why fixXml's pattern allows
                    // an optional res/.
                    Files.writeString(to, fixXml(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                } else {
                    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyRes(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The path given to fixXml here has no res/ prefix, e.g. values/strings.xml.
                Path dest = to.resolve(from.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                if (f.toString().endsWith(".xml")) {
                    Files.writeString(dest, fixXml(from.relativize(f).toString(), Files.readString(f)));
                } else {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The fix-ups that aapt v1 needs on resources written for newer tools. */
    static String fixXml(String path, String xml) {
        // Backslashes become slashes so Windows-style relative paths also match.
        if (path.replace('\\', '/').matches("(res/)?values[^/]*/.*")) {
            // <id name="x"/> becomes <item type="id" name="x"/>; the next line handles the form
            // with an empty body.
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Drops format from attr declarations that name an android: attribute, whichever of
            // the two attributes comes first, e.g. <attr name="android:textSize"
            // format="dimension"/> becomes <attr name="android:textSize"/>.
            xml = xml.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            return xml;
        }
        // Outside values, every "@id/ reference becomes "@+id/, which declares the id if no
        // resource declares it.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        // Returns null when the entry is absent; callers check for that.
        if (e == null) return null;
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // A path sorts after its own prefix, so reverse order deletes children before their
            // parent and each directory is empty when its turn comes.
            for (Path p : files.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(List<String> command, Path dir) throws Exception {
        // The child's output goes to this console; a non-zero exit stops the build with the full
        // command in the message.
        ProcessBuilder pb = new ProcessBuilder(command).inheritIO();
        if (dir != null) pb.directory(dir.toFile());
        int code = pb.start().waitFor();
        if (code != 0) throw new IllegalStateException("failed (" + code + "): " + String.join(" ", command));
    }
}
