/*
 * Unpacks the AAR archives under target/aar into class files, a linked resource table and
 * generated R sources for the build and the Robolectric tests. main walks the AARs once: it
 * unpacks their jars into the class output dirs and, for main AARs only, collects a cleaned copy
 * of each res dir and each library R.txt. It then compiles every res dir with aapt2 and links
 * twice through link2. The first link only yields real resource names from an aapt dump. The
 * second link pins each committed app id that matched a name and writes the full R.txt, which
 * feeds both the id check and writeLibR. Every tool goes through run, so any non-zero exit stops
 * the build.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time helper run by exec-maven-plugin (java build/AndroidRes.java BASEDIR) in generate-sources.
 * 1. explodes target/aar/{main,test}/*.aar (put there by dependency:copy-dependencies)
 * 2. extracts each AAR's classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test-only)
 * 3. copies each AAR's res/, leaving out configs that framework-res (API 29) cannot link
 * 4. aapt2 compile, link pass 1 (no pins) -> real resource names (aapt dump)
 * 5. writes the stable-ids file pinning every resource of the committed app R.java that is defined
 * 6. aapt2 link pass 2 -> target/resources.ap_ + full R.txt
 * 7. library R classes (from each AAR's R.txt, ids from the full R.txt) -> target/generated-sources/aapt
 * 8. target/test-classes/com/android/tools/test_config.properties for Robolectric
 */
public class AndroidRes {
  /**
   * Assigned at the start of main and read by link2 and replacedByStub, so those helpers need main
   * to have set them first.
   */
  static Path base, target;
  /**
   * Each default can be overridden by a system property; bare tool names are looked up on PATH by
   * ProcessBuilder.
   */
  static String appPkg = System.getProperty("app.package", "com.valtavo.iprovpn");
  static String frameworkRes = System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk");
  static String aapt = System.getProperty("aapt", "aapt");
  static String aapt2 = System.getProperty("aapt2", "aapt2");

  public static void main(String[] args) throws Exception {
    // Normalizing here keeps every path derived from base normalized, which the startsWith check
    // in unzip relies on, since it normalizes only the entry path.
    base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    target = base.resolve("target");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appR = base.resolve("src/main/java/" + appPkg.replace('.', '/') + "/R.java");

    List<Path> mainAars = list(target.resolve("aar/main"), ".aar");
    // Matching is by file name: an AAR in both aar/main and aar/test counts as main only, so its
    // classes go to target/classes once.
    Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    List<Path> testOnlyAars = list(target.resolve("aar/test"), ".aar").stream()
        .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

    Path classes = Files.createDirectories(target.resolve("classes"));
    Path testClasses = Files.createDirectories(target.resolve("test-classes"));
    Path exploded = target.resolve("aar/x");
    Path resCopies = target.resolve("aar/res");
    // copyTree only adds and overwrites, so wiping first keeps files from an earlier run, such as
    // version dirs fixRes removed, out of each copy.
    deleteTree(resCopies);
    List<Path> libResDirs = new ArrayList<>();
    // Sorted by package so the R classes come out in a stable order; a package seen twice keeps
    // the later AAR's R.txt.
    Map<String, Path> libRTxt = new TreeMap<>(); // package -> R.txt
    for (Path aar : concat(mainAars, testOnlyAars)) {
      boolean main = mainNames.contains(aar.getFileName().toString());
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = exploded.resolve(name);
      deleteTree(dir);
      // The AAR is re-exploded from scratch each run with every entry kept.
      unzip(aar, dir, e -> true);
      Path out = main ? classes : testClasses;
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      jars.addAll(list(dir.resolve("libs"), ".jar"));
      // All jars of one kind unpack into a shared dir where same-named entries overwrite each
      // other, so jar manifests, module-info and classes that replacedByStub matches are left out.
      for (Path jar : jars)
        unzip(jar, out, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class") && !replacedByStub(e));
      // Test-only AARs contribute classes only; their resources are not linked and no R class is
      // generated for them.
      if (!main) continue;
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
        Path copy = resCopies.resolve(name);
        copyTree(res, copy);
        // Runs on the copy, so the exploded AAR keeps its full res tree.
        fixRes(copy);
        libResDirs.add(copy);
      }
      Path rtxt = dir.resolve("R.txt");
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // The app package is skipped because the app keeps its committed R.java; an empty or absent
      // R.txt gives no R class.
      if (pkg != null && !pkg.equals(appPkg) && Files.exists(rtxt) && Files.size(rtxt) > 0) libRTxt.put(pkg, rtxt);
    }
    log("AARs: " + mainAars.size() + " main, " + testOnlyAars.size() + " test-only; res dirs: " + libResDirs.size());

    // pass 1: link without pins, to learn the real names (dots) of all resources
    Path aaptDir = Files.createDirectories(target.resolve("aapt"));
    Path pass1 = aaptDir.resolve("pass1.ap_");
    List<Path> flats = new ArrayList<>();
    Path flatDir = aaptDir.resolve("flat");
    deleteTree(flatDir);
    Files.createDirectories(flatDir);
    for (Path d : libResDirs) {
      // Each library compiles to its own zip named after the AAR, in the sorted AAR order that
      // then becomes the -R overlay order.
      Path z = flatDir.resolve(d.getFileName() + ".zip");
      run(List.of(aapt2, "compile", "--dir", d.toString(), "-o", z.toString()), false);
      flats.add(z);
    }
    Path appZip = flatDir.resolve("zz-app.zip");
    run(List.of(aapt2, "compile", "--dir", appRes.toString(), "-o", appZip.toString()), false);
    flats.add(appZip); // last -R overlay wins: the app overrides the libraries
    // Neither stable ids nor a symbols file here; this link exists only for the dump below.
    link2(manifest, flats, pass1, null, null);
    Map<String, String> realName = new HashMap<>(); // "type/mangled" -> "name"
    // A dump line such as "spec resource 0x7f0e0001 pkg:style/Theme.App: ..." gives key
    // "style/Theme_App" and real name "Theme.App", matching the underscored field names in R.java.
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ [^:]+:(\\w+)/([^:]+):");
    for (String l : run(List.of(aapt, "dump", "resources", pass1.toString()), true).split("\n")) {
      Matcher m = spec.matcher(l);
      if (m.find()) realName.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(2));
    }

    Map<String, Integer> committed = parseCommittedR(appR); // "type/field" -> id
    int pinned = 0; List<String> undefined = new ArrayList<>();
    Path apk = target.resolve("resources.ap_");
    // --stable-ids: "pkg:type/name = 0x7f......"; aapt2 honours any type id (attr need not be 0x01)
    StringBuilder ids = new StringBuilder();
    // Each committed entry whose key has a real name becomes a line such as "pkg:style/Theme.App =
    // 0x7f0e0001"; entries with no match are recorded as undefined and stay unpinned.
    for (Map.Entry<String, Integer> e : committed.entrySet()) {
      String n = realName.get(e.getKey());
      if (n == null) { undefined.add(e.getKey()); continue; }
      String type = e.getKey().substring(0, e.getKey().indexOf('/'));
      ids.append(String.format("%s:%s/%s = 0x%08x\n", appPkg, type, n, e.getValue()));
      pinned++;
    }
    Path stable = aaptDir.resolve("stable-ids.txt");
    Files.writeString(stable, ids);
    log("stable-ids: pinned " + pinned + " of " + committed.size() + " committed R ids; " + undefined.size() + " not defined in any res");
    // Passing aaptDir makes aapt2 write the full R.txt there, which parseRTxt reads next.
    link2(manifest, flats, apk, stable, aaptDir);
    Files.write(aaptDir.resolve("undefined-committed-ids.txt"), undefined);
    Map<String, String> full = parseRTxt(aaptDir.resolve("R.txt"));

    // verify committed ids
    int bad = 0;
    for (Map.Entry<String, Integer> e : committed.entrySet()) {
      // Turns "style/Theme_App" into "int style Theme_App", the key form parseRTxt builds;
      // undefined entries give null and are not counted, so only a changed value fails the build.
      String v = full.get("int " + e.getKey().replace('/', ' '));
      if (v != null && Integer.decode(v).intValue() != e.getValue()) { bad++; log("MISMATCH " + e.getKey() + " " + v); }
    }
    if (bad > 0) throw new IllegalStateException(bad + " committed R ids differ from the linked APK");

    // library R classes
    Path gen = target.resolve("generated-sources/aapt");
    // Wiped first so R classes of packages no longer among the AARs do not remain.
    deleteTree(gen);
    int missing = 0;
    for (Map.Entry<String, Path> e : libRTxt.entrySet()) missing += writeLibR(gen, e.getKey(), e.getValue(), full);
    log("library R classes: " + libRTxt.size() + " packages (" + missing + " R.txt symbols absent from the table, skipped)");

    // Robolectric build-system config
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toString());
    p.setProperty("android_resource_apk", apk.toString());
    p.setProperty("android_custom_package", appPkg);
    try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "written by build/AndroidRes.java"); }
    log("wrote " + apk + " and " + cfg);
  }

  /**
   * Builds one aapt2 link command; stableIds and symbolsDir are optional, and the flats are passed
   * as -R overlays in list order.
   */
  static void link2(Path manifest, List<Path> flats, Path out, Path stableIds, Path symbolsDir) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "--auto-add-overlay", "--no-version-vectors",
        "--manifest", manifest.toString(), "-I", frameworkRes, "-o", out.toString()));
    if (stableIds != null) cmd.addAll(List.of("--stable-ids", stableIds.toString()));
    Path assets = base.resolve("src/main/assets");
    // Assets are packaged only when the directory exists.
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    if (symbolsDir != null) cmd.addAll(List.of("--output-text-symbols", symbolsDir.resolve("R.txt").toString()));
    for (Path f : flats) { cmd.add("-R"); cmd.add(f.toString()); }
    // Saved before running, so the exact command is on disk even when linking fails; target/aapt
    // must already exist.
    Files.writeString(target.resolve("aapt/" + out.getFileName() + ".cmd"), String.join(" ", cmd) + "\n");
    run(cmd, false);
  }

  /** framework-res is API 29: configs for API 30+ reference framework symbols it lacks. */
  static void fixRes(Path res) throws IOException {
    try (Stream<Path> s = Files.list(res)) {
      for (Path d : s.collect(Collectors.toList())) {
        // Removes dirs whose name carries a two-digit version qualifier from 30 to 99:
        // "values-v31" and "layout-v30-land" go, while "values-v29" and "values-v300" stay.
        if (d.getFileName().toString().matches(".*-v(3\\d|[4-9]\\d)(-.*)?")) deleteTree(d);
      }
    }
  }

  /**
   * Scans line by line with type set by the latest nested class header; styleable fields are
   * skipped, decimal or hex values go through Integer.decode, and a repeated key keeps the last
   * value.
   */
  static Map<String, Integer> parseCommittedR(Path r) throws IOException {
    Map<String, Integer> out = new TreeMap<>();
    String type = null;
    Pattern cls = Pattern.compile("public static final class (\\w+)");
    Pattern fld = Pattern.compile("public static (?:final )?int (\\w+) = (-?\\d+|0x[0-9a-fA-F]+);");
    for (String l : Files.readAllLines(r)) {
      Matcher c = cls.matcher(l);
      if (c.find()) { type = c.group(1); continue; }
      Matcher f = fld.matcher(l);
      if (f.find() && type != null && !type.equals("styleable")) out.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
    }
    return out;
  }

  /**
   * Splits into at most four tokens: "int[] styleable Foo { 0x7f010001, 0x7f010002 }" gives key
   * "int[] styleable Foo" and value "{ 0x7f010001, 0x7f010002 }"; shorter lines are dropped.
   */
  static Map<String, String> parseRTxt(Path p) throws IOException {
    Map<String, String> m = new HashMap<>(); // "int attr foo" -> value, "int[] styleable X" -> "{ ... }"
    for (String l : Files.readAllLines(p)) {
      String[] t = l.split(" ", 4);
      if (t.length == 4) m.put(t[0] + " " + t[1] + " " + t[2], t[3]);
    }
    return m;
  }

  /**
   * The library's own R.txt decides which symbols exist, while every value comes from the full
   * table; symbols absent from it are counted, skipped and returned.
   */
  static int writeLibR(Path gen, String pkg, Path rtxt, Map<String, String> full) throws IOException {
    Map<String, List<String>> byType = new TreeMap<>();
    int missing = 0;
    for (String l : Files.readAllLines(rtxt)) {
      String[] t = l.split(" ", 4);
      if (t.length < 3) continue;
      String v = full.get(t[0] + " " + t[1] + " " + t[2]);
      if (v == null) { missing++; continue; }
      // Arrays reuse the brace text from the full table as an initializer and are not final; plain
      // ints are final.
      String decl = t[0].equals("int[]")
          ? "public static int[] " + t[2] + " = new int[] " + v + ";"
          : "public static final int " + t[2] + " = " + v + ";";
      byType.computeIfAbsent(t[1], k -> new ArrayList<>()).add(decl);
    }
    StringBuilder sb = new StringBuilder("/* generated by build/AndroidRes.java from R.txt */\npackage " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, List<String>> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n");
      // Duplicate declarations collapse to one and keep their first order; type classes come out
      // sorted by the TreeMap.
      for (String d : new LinkedHashSet<>(e.getValue())) sb.append("    ").append(d).append('\n');
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb);
    return missing;
  }

  /**
   * Returns the first package="..." value found anywhere in the file, or null when the file or the
   * attribute is absent.
   */
  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  /**
   * Stderr is merged into stdout and read fully before waitFor, so a tool's output cannot fill an
   * unread pipe; a non-zero exit prints that output and throws with the first two command words,
   * such as "aapt2 link".
   */
  static String run(List<String> cmd, boolean capture) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    Process pr = pb.start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    if (rc != 0) { System.err.println(out); throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd.subList(0, 2))); }
    if (!capture && !out.isBlank()) System.out.print(out);
    return out;
  }

  /**
   * Entries are filtered by name and skipped when their normalized path falls outside dest;
   * existing files are replaced, so later archives win.
   */
  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (!keep.test(e.getName())) continue;
        Path o = dest.resolve(e.getName()).normalize();
        if (!o.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(o); continue; }
        Files.createDirectories(o.getParent());
        Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** A library class that a stand-in in stubs/android replaces (e.g. GoBackend, which needs a TUN device) stays out. */
  static boolean replacedByStub(String entry) {
    if (!entry.endsWith(".class")) return false;
    // "a/b/C$D.class" becomes "a/b/C", which matches when stubs/android/a/b/C.java exists, so
    // nested classes follow their top-level class.
    String top = entry.substring(0, entry.length() - 6).replaceFirst("\\$.*", "");
    return Files.exists(base.resolve("stubs/android/" + top + ".java"));
  }

  static List<Path> list(Path dir, String suffix) throws IOException {
    // A missing directory gives an empty list; results are sorted so the processing order is
    // stable.
    if (!Files.isDirectory(dir)) return new ArrayList<>();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
    }
  }

  static <T> List<T> concat(List<T> a, List<T> b) { List<T> r = new ArrayList<>(a); r.addAll(b); return r; }

  static void copyTree(Path from, Path to) throws IOException {
    // Files.walk yields a directory before its contents, so each parent exists before files are
    // copied into it.
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path o = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(o); else Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes children before their parents, which Files.delete requires; an
      // absent path is a no-op.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void log(String s) { System.out.println("[android-res] " + s); }
}
