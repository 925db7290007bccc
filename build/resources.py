#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the Android libraries that maven-dependency-plugin copied to target/libs (AAR classes and
plain jars into target/classes, test AARs into target/test-classes), links their resources and
src/main/res with Debian's aapt2 so that every id in the first commit's R.java and
androidx/cardview/R.java is the id the resource gets (fails where one differs), writes the
libraries' R classes, Robolectric's test_config.properties and the stand-ins' TLS files.
Argument: the android-all jar, read for the platform symbols newer than framework-res.apk.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.getcwd()
TARGET = os.path.join(BASE, "target")
AAPT = os.path.join(TARGET, "aapt")
APP_PACKAGE = "me.melvinor.smsgateway"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
R_SOURCES = [("src/main/java/me/melvinor/smsgateway/R.java", APP_PACKAGE),
             ("src/main/java/androidx/cardview/R.java", "androidx.cardview")]
TYPE_IDS = {"array": 0x03, "attr": 0x04, "color": 0x06, "dimen": 0x07, "drawable": 0x08,
            "id": 0x09, "layout": 0x0c, "mipmap": 0x0d, "plurals": 0x0e, "raw": 0x0f,
            "string": 0x10, "style": 0x11, "xml": 0x13}


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                continue
            if name.endswith("module-info.class"):
                continue
            jar.extract(name, dest)


def unpack_aar(path, classes, res_dir):
    """Returns (package, R.txt lines) of the AAR; its compiled resources go to res_dir."""
    with zipfile.ZipFile(path) as aar:
        names = aar.namelist()
        for name in names:
            if name == "classes.jar" or name.startswith("libs/") and name.endswith(".jar"):
                with aar.open(name) as data:
                    unpack_jar(data, classes)
        manifest = aar.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        symbols = aar.read("R.txt").decode().splitlines() if "R.txt" in names else []
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res:
            name = os.path.basename(path)[:-4]
            tmp = os.path.join(AAPT, "src", name)
            shutil.rmtree(tmp, ignore_errors=True)
            for n in res:
                aar.extract(n, tmp)
            out = os.path.join(res_dir, name + ".zip")
            run("aapt2", "compile", "--dir", os.path.join(tmp, "res"), "-o", out)
            return package, symbols, out
    return package, symbols, None


def platform_stub(android_all):
    """A resource package named android declaring the API 31+ symbols that libraries use."""
    symbols = []
    for cls, pattern in (("android.R$attr", r"lStar|windowSplashScreen\w+"),
                         ("android.R$color", r"system_(?:accent[123]|neutral[12])_\d+")):
        out = subprocess.run(["javap", "-constants", "-cp", android_all, cls],
                             capture_output=True, text=True, check=True).stdout
        for name, value in re.findall(r"int (%s) = (\d+);" % pattern, out):
            symbols.append((cls[-5:].strip("$"), name, int(value)))
    stub = os.path.join(AAPT, "android-stub")
    os.makedirs(os.path.join(stub, "res", "values"), exist_ok=True)
    with open(os.path.join(stub, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    lines = ["<resources>"]
    for kind, name, value in symbols:
        lines.append('<attr name="%s" format="reference|color|float|integer"/>' % name if kind == "attr"
                     else '<color name="%s">#ff000000</color>' % name)
        lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    with open(os.path.join(stub, "res", "values", "public.xml"), "w") as f:
        f.write("\n".join(lines + ["</resources>"]) + "\n")
    run("aapt2", "compile", "--dir", os.path.join(stub, "res"), "-o", stub + ".zip")
    run("aapt2", "link", "--manifest", os.path.join(stub, "AndroidManifest.xml"), "-o", stub + ".apk",
        stub + ".zip")
    return stub + ".apk"


def declared_ids():
    """(type, resource name) -> id for every int field of the first commit's R classes."""
    ids = {}
    for path, _ in R_SOURCES:
        kind = None
        for line in open(os.path.join(BASE, path)):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
            if m and kind != "styleable":
                name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
                ids[(kind, name)] = int(m.group(2))
    return ids


def read_symbols(path):
    """aapt2's R.txt as {(type, name): value text}."""
    symbols = {}
    for line in open(path):
        m = re.match(r"(int|int\[\]) (\w+) (\w+) (.*)", line.strip())
        if m:
            symbols[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return symbols


def write_library_r(package, symbols, final):
    kinds = {}
    for line in symbols:
        m = re.match(r"(int|int\[\]) (\w+) (\w+) ", line)
        if m and (m.group(2), m.group(3)) in final:
            kinds.setdefault(m.group(2), set()).add(m.group(3))
    out = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(kinds):
        out.append("    public static final class %s {" % kind)
        for name in sorted(kinds[kind]):
            java_type, value = final[(kind, name)]
            if java_type == "int[]":
                value = value.strip()
                out.append("        public static final int[] %s = %s;" % (name, value))
            else:
                out.append("        public static final int %s = %s;" % (name, value))
        out.append("    }")
    out.append("}")
    path = os.path.join(TARGET, "generated-sources", "r", *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(out) + "\n")


def tls():
    """The stand-ins' certificate for localhost, and a trust store holding it for the test JVM."""
    folder = os.path.join(TARGET, "tls")
    store, trust = os.path.join(folder, "localhost.p12"), os.path.join(folder, "truststore.p12")
    if os.path.exists(trust):
        return
    os.makedirs(folder, exist_ok=True)
    common = ["-storetype", "PKCS12", "-storepass", "changeit", "-noprompt"]
    run("keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
        "-keystore", store, *common)
    run("keytool", "-exportcert", "-alias", "localhost", "-keystore", store, "-file",
        os.path.join(folder, "localhost.cer"), *common)
    run("keytool", "-importcert", "-alias", "localhost", "-file", os.path.join(folder, "localhost.cer"),
        "-keystore", trust, *common)


def main():
    android_all = sys.argv[1]
    classes, test_classes = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-classes")
    libs_res = os.path.join(AAPT, "libs")
    shutil.rmtree(AAPT, ignore_errors=True)
    shutil.rmtree(os.path.join(TARGET, "generated-sources", "r"), ignore_errors=True)
    os.makedirs(libs_res)
    libraries, zips = [], []
    for path in sorted(glob.glob(os.path.join(TARGET, "libs", "*"))):
        if path.endswith(".jar"):
            unpack_jar(path, classes)
        else:
            package, symbols, res = unpack_aar(path, classes, libs_res)
            libraries.append((package, symbols))
            if res:
                zips.append(res)
    for path in glob.glob(os.path.join(TARGET, "test-libs", "*.aar")):
        unpack_aar(path, test_classes, libs_res)

    ids = declared_ids()
    stable = os.path.join(AAPT, "stable-ids.txt")
    with open(stable, "w") as f:
        for (kind, name), value in sorted(ids.items()):
            f.write("%s:%s/%s = 0x%08x\n" % (APP_PACKAGE, kind, name, value))
    app_zip = os.path.join(AAPT, "app.zip")
    run("aapt2", "compile", "--dir", os.path.join(BASE, "src", "main", "res"), "-o", app_zip)
    # Material overlays appcompat and the rest; the app comes last so that it overlays them all.
    zips.sort(key=lambda z: ("material" in os.path.basename(z), z))
    link = ["aapt2", "link", "-I", FRAMEWORK_RES, "-I", platform_stub(android_all),
            "--manifest", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
            "--warn-manifest-validation", "--auto-add-overlay", "--stable-ids", stable,
            "--output-text-symbols", os.path.join(AAPT, "R.txt"), "-o", os.path.join(TARGET, "resources.ap_")]
    for z in zips + [app_zip]:
        link += ["-R", z]
    run(*link)

    final = read_symbols(os.path.join(AAPT, "R.txt"))
    wrong = ["%s/%s: R.java %d, aapt2 %s" % (k, n, v, final[(k, n)][1]) for (k, n), v in sorted(ids.items())
             if (k, n.replace(".", "_")) in final and int(final[(k, n.replace(".", "_"))][1], 16) != v]
    if wrong:
        sys.exit("Resource ids differ from R.java:\n" + "\n".join(wrong))
    done = {APP_PACKAGE, "androidx.cardview"}
    merged = {}
    for package, symbols in libraries:
        if package not in done:
            merged.setdefault(package, []).extend(symbols)
    for package, symbols in merged.items():
        write_library_r(package, symbols, final)

    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)
    tls()


if __name__ == "__main__":
    main()
