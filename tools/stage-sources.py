#!/usr/bin/env python3
"""Stages the sources that the build compiles: every file under src/main/java except those matched by the
path patterns in tools/excluded/*.txt (one pattern a line, relative to src/main/java, '#' comments;
'dir/**' matches everything below dir). The staged tree is made of symbolic links, so javac and kotlinc
see no left-out file, not even through -sourcepath.
  usage: stage-sources.py SRC_DIR OUT_DIR EXCLUDES_DIR [--all]"""
import fnmatch, os, shutil, sys

src, out, excl_dir = sys.argv[1:4]
take_all = "--all" in sys.argv[4:]
patterns = []
if not take_all and os.path.isdir(excl_dir):
    for name in sorted(os.listdir(excl_dir)):
        if name.endswith(".txt"):
            for line in open(os.path.join(excl_dir, name), encoding="utf-8"):
                line = line.split("#", 1)[0].strip()
                if line:
                    patterns.append(line)


def excluded(rel):
    for p in patterns:
        if p.endswith("/**"):
            if rel.startswith(p[:-2]):
                return True
        elif fnmatch.fnmatchcase(rel, p):
            return True
    return False


shutil.rmtree(out, ignore_errors=True)
kept = left = 0
for root, _, files in os.walk(src):
    for f in files:
        if not f.endswith((".java", ".kt")):
            continue
        path = os.path.join(root, f)
        rel = os.path.relpath(path, src)
        if excluded(rel):
            left += 1
            continue
        dest = os.path.join(out, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(os.path.abspath(path), dest)
        kept += 1
print(f"stage-sources: {kept} files staged, {left} left out ({len(patterns)} patterns)")
