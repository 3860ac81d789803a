#!/usr/bin/env python3
"""Finds the largest set of src/main/java files that compiles now, by compiling and leaving out the files with
errors until none is left (Kotlin first: javac runs only once kotlinc passes, so that a Kotlin error does not
also leave out the Java files that use Kotlin classes), and writes the left-out files as path patterns to tools/excluded/build.txt (a folder
whose every file is left out becomes 'folder/**'). Run it after `mvn compile` has made target/cp.txt (see
tools/compile-all.sh) and target/aar/main.txt.   usage: tools/fixpoint.py"""
import collections, os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
OUT = "target/fixpoint"
M2 = os.environ.get("MAVEN_REPO", os.path.expanduser("~/.m2/repository"))
KV = "2.1.21"
SRC = "src/main/java"
subprocess.run(["mkdir", "-p", OUT + "/aar"], check=True)
subprocess.run("cp target/aar/main.txt target/aar/test.txt %s/aar/" % OUT, shell=True, check=True)
extra = re.search(r"<app.extraPackages>(.*)</app.extraPackages>", open("pom.xml").read()).group(1)
r = subprocess.run(["bash", "tools/aar-prep.sh", os.path.abspath(OUT), os.path.abspath("src/main"), extra, "slim"],
                   capture_output=True, text=True)
if r.returncode:
    sys.exit("aapt failed:\n" + r.stdout[-3000:] + r.stderr[-3000:])
cp = open("target/cp.txt").read().strip() + ":" + os.path.abspath(OUT + "/classes")
kc = ":".join([f"{M2}/org/jetbrains/kotlin/kotlin-compiler/{KV}/kotlin-compiler-{KV}.jar",
               f"{M2}/org/jetbrains/kotlin/kotlin-stdlib/{KV}/kotlin-stdlib-{KV}.jar",
               f"{M2}/org/jetbrains/kotlin/kotlin-script-runtime/{KV}/kotlin-script-runtime-{KV}.jar",
               f"{M2}/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar",
               f"{M2}/org/jetbrains/annotations/13.0/annotations-13.0.jar",
               f"{M2}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar"])
allfiles = sorted(os.path.relpath(os.path.join(d, f), SRC) for d, _, fs in os.walk(SRC) for f in fs
                  if f.endswith((".java", ".kt")))
stubs = [os.path.join(d, f) for d, _, fs in os.walk("stubs") for f in fs if f.endswith((".java", ".kt"))]
gen = [os.path.join(d, f) for d, _, fs in os.walk(OUT + "/generated-sources/aapt") for f in fs if f.endswith(".java")]
out_set = set()
for rnd in range(1, 40):
    keep = [f for f in allfiles if f not in out_set]
    subprocess.run(["rm", "-rf", OUT + "/k", OUT + "/j"]); os.makedirs(OUT + "/k"); os.makedirs(OUT + "/j")
    srcs = [os.path.join(SRC, f) for f in keep] + stubs
    bad = set()
    kts = [s for s in srcs if s.endswith(".kt")]
    if kts:
        r = subprocess.run(["java", "-Xmx3g", "-cp", kc, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib",
                            "-no-reflect", "-jvm-target", "17", "-nowarn", "-cp", cp, "-d", OUT + "/k"] + srcs + gen,
                           capture_output=True, text=True)
        for m in re.finditer(r"^(\S+\.(?:kt|java)):\d+:\d+: error:", r.stdout + r.stderr, re.M):
            bad.add(m.group(1))
        if r.returncode and not bad:
            sys.exit("kotlinc failed:\n" + (r.stdout + r.stderr)[-3000:])
    if not bad:
        open(OUT + "/files.txt", "w").write("\n".join(s for s in srcs + gen if s.endswith(".java")))
        r = subprocess.run(["javac", "-J-Xmx3g", "-nowarn", "-proc:none", "-encoding", "UTF-8", "--release", "17",
                            "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "-implicit:none",
                            "-cp", cp + ":" + os.path.abspath(OUT + "/k"), "-d", OUT + "/j", "@" + OUT + "/files.txt"],
                           capture_output=True, text=True)
        before = len(bad)
        for m in re.finditer(r"^(\S+\.java):\d+: error:", r.stdout + r.stderr, re.M):
            bad.add(m.group(1))
        if r.returncode and len(bad) == before:
            sys.exit("javac failed:\n" + (r.stdout + r.stderr)[-3000:])
    bad_src = {os.path.relpath(b, SRC) for b in bad if b.startswith(SRC + "/")}
    other = {b for b in bad if not b.startswith(SRC + "/")}
    print(f"round {rnd}: {len(keep)} files, {len(bad_src)} with errors" + (f", errors outside src: {sorted(other)[:5]}" if other else ""), flush=True)
    if other:
        sys.exit("fix the errors in stubs/ or generated sources first")
    with open(f"{OUT}/round-{rnd}.txt", "w") as fh:  # what each round left out, to see why a file is out
        fh.write("\n".join(sorted(bad_src)) + "\n")
    if not bad_src:
        break
    out_set |= bad_src
# compress: a folder all of whose files (recursively) are out becomes folder/**
tree = collections.defaultdict(list)
for f in allfiles:
    parts = f.split("/")
    for i in range(1, len(parts)):
        tree["/".join(parts[:i])].append(f)
pats, covered = [], set()
for d in sorted(tree, key=lambda d: d.count("/")):
    if any(d.startswith(c + "/") for c in covered):
        continue
    if all(f in out_set for f in tree[d]):
        covered.add(d)
        pats.append(d + "/**")
for f in sorted(out_set):
    if not any(f.startswith(c + "/") for c in covered):
        pats.append(f)
with open("tools/excluded/build.txt", "w") as fh:
    fh.write("# Left out of the build because they do not compile yet (written by tools/fixpoint.py: the files with\n"
             "# errors of their own, then the files that need them). The list only shrinks.\n")
    fh.write("\n".join(pats) + "\n")
print(f"{len(allfiles) - len(out_set)} of {len(allfiles)} files compile; {len(pats)} patterns in tools/excluded/build.txt")
