#!/usr/bin/env python3
"""Links the app's and the unpacked AARs' resources with Debian's aapt.

Makes R for the app, for com.ts.base and for each library package with resources, the
resource package Robolectric reads, and the test_config.properties that points Robolectric
at it. Also unpacks each AAR's classes.jar where the class paths see it.
Usage: aapt.py AAR_DIR TEST_AAR_DIR R_DIR FRAMEWORK_APK
"""
import glob, os, re, subprocess, sys, zipfile

aar_dir, test_aar_dir, r_dir, framework = sys.argv[1:5]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")

for copied, classes in ((aar_dir, "classes"), (test_aar_dir, "test-classes")):
    for aar in glob.glob(os.path.join(copied, "*.aar")):
        lib = aar[:-len(".aar")]
        if not os.path.isdir(lib):
            with zipfile.ZipFile(aar) as z:
                z.extractall(lib, [n for n in z.namelist() if n in ("classes.jar", "AndroidManifest.xml") or n.startswith("res/")])
        if os.path.exists(os.path.join(lib, "classes.jar")):
            with zipfile.ZipFile(os.path.join(lib, "classes.jar")) as z:
                z.extractall(os.path.join(target, classes))


def fix_library_res(res):
    """aapt 1 refuses a few things newer tools accept; mend the unpacked copies only."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)

        def dedupe(styleable):
            seen = set()

            def once(attr):
                name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
                if name in seen:
                    return ""
                seen.add(name)
                return attr.group(0)
            return re.sub(r"<attr [^>]*/>", once, styleable.group(0))

        new = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, new, flags=re.S)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    for path in glob.glob(os.path.join(res, "layout*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


libraries, packages = [], ["com.ts.base"]
for lib in sorted(glob.glob(os.path.join(aar_dir, "*"))):
    res = os.path.join(lib, "res")
    if lib.endswith(".aar"):
        continue
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    package = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml")).read()).group(1)
    fix_library_res(res)
    libraries += ["-S", res]
    if package != "androidx.cardview":  # its R.java is the project's own, with its numeric ids
        packages.append(package)

os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
subprocess.run(["aapt", "package", "-f", "-m", "-J", r_dir,
                "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
                "-S", os.path.join(root, "src/main/res"), *libraries,
                "-A", os.path.join(root, "src/main/assets"),
                "-I", framework, "--auto-add-overlay",
                "--extra-packages", ":".join(packages), "-F", apk], check=True)

config_dir = os.path.join(target, "generated-test-resources/com/android/tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as config:
    config.write(f"android_resource_apk={apk}\n"
                 f"android_merged_manifest={os.path.join(root, 'src/main/AndroidManifest.xml')}\n"
                 f"android_merged_assets={os.path.join(root, 'src/main/assets')}\n"
                 "android_custom_package=com.ixretra.wordaily.word.chanllenge\n")
