#!/usr/bin/env bash
# Compiles every file of src/main/java (none left out) with stubs/ and the aapt R classes, and prints the
# errors grouped by the code's parts (tools/group-errors.py), so that each part sees its own while the rest are still left out.
#   usage: tools/compile-all.sh [PART]      (PART: uikit, track, media, services, common, engine, data,
#                                            editor, effects, templates, gallery, screens)
# Writes target/all-<PART|every>/errors.txt (all errors) and errors-<part>.txt for each part. Needs one
# `mvn compile` (or generate-sources) before, for the AAR list and the dependency class path.
set -uo pipefail
cd "$(dirname "$0")/.."
PART=${1:-}
OUT=${OUT_DIR:-target/all-${PART:-every}}
M2=${MAVEN_REPO:-$HOME/.m2/repository}
KV=2.1.21
[ -f target/aar/main.txt ] || mvn -B -q generate-sources >/dev/null || exit 1
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null || exit 1
rm -rf "$OUT"; mkdir -p "$OUT/aar" "$OUT/kclasses" "$OUT/jclasses"
cp target/aar/main.txt target/aar/test.txt "$OUT/aar/"
bash tools/aar-prep.sh "$PWD/$OUT" "$PWD/src/main" "$(sed -n 's:.*<app.extraPackages>\(.*\)</app.extraPackages>.*:\1:p' pom.xml)" slim \
  >"$OUT/aapt.log" 2>&1 || { echo "aapt failed:"; tail -30 "$OUT/aapt.log"; exit 1; }
python3 tools/stage-sources.py src/main/java "$OUT/src-in" tools/excluded --all >/dev/null
CP="$(cat target/cp.txt):$PWD/$OUT/classes"
KC="$M2/org/jetbrains/kotlin/kotlin-compiler/$KV/kotlin-compiler-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar:$(ls $M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/*.jar)"
SRCS=("$OUT/src-in" stubs "$OUT/generated-sources/aapt")
echo "compile-all: kotlinc ..."
java -Xmx2500m -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -cp "$CP" -d "$OUT/kclasses" "${SRCS[@]}" >"$OUT/kotlinc.log" 2>&1
find "${SRCS[@]}" -name '*.java' >"$OUT/java-files.txt"
echo "compile-all: javac ..."
javac -J-Xmx2500m -nowarn -proc:none -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -implicit:none \
  -cp "$CP:$PWD/$OUT/kclasses" -d "$OUT/jclasses" @"$OUT/java-files.txt" >"$OUT/javac.log" 2>&1
python3 tools/group-errors.py "$OUT" "$PART"
