#!/usr/bin/env python3
"""Groups the errors of tools/compile-all.sh by the parts of the code (PARTS below): OUT/errors-<part>.txt, and a count a part."""
import collections, os, re, sys

out, want = sys.argv[1], (sys.argv[2] if len(sys.argv) > 2 else "")
V = "com/coloros/videoeditor/"
PARTS = [  # (part, path prefixes relative to src/main/java), longest prefix wins
    ("uikit", ["com/heytap/nearx/uikit", "com/garberex", "androidx/dynamicanimation"]),
    ("track", ["com/heytap/nearx/track", "com/heytap/statistics", "com/oplus/nearx", "com/coloros/statistics", "com/heytap/kernel"]),
    ("media", ["com/heytap/heymedia", "com/heytap/mediascanner", "com/dorderex", "com/soldalix", "com/calvetix", "com/daltedor", "com/oppo", "com/coloros/decoder", "com/coloros/effect"]),
    ("services", ["com/pribelio", "com/heytap/webview", "com/heytap/msp", "com/platform", "com/heytap/opnearmesdk", "com/heytap/browser", "com/heytap/speechassist", "com/oplus/splitscreen", "com/oplus/smartenginehelper", "com/coloros/aicaptions"]),
    ("common", ["com/coloros/common"]),
    ("engine", ["com/meicam", V + "engine"]),
    ("data", [V + d for d in "resource drafts base util update user story repository cache ws".split()]),
    ("editor", [V + d for d in "editor caption captiontemplate".split()]),
    ("effects", [V + d for d in "music threedcartoon sticker background portrait cartoon videofx filter textRead faceSticker mask enhancement".split()]),
    ("templates", [V + d for d in "template templateoperation templateexport theme themevideo voice ugcTemplate voiceassistant".split()]),
    ("gallery", [V + d for d in "gallery camera picker".split()] + ["com/coloros/cameratemplate"]),
    ("screens", [V, "com/coloros/oversea"]),
]


def part_of(rel):
    best, blen = "other", -1
    for part, prefixes in PARTS:
        for p in prefixes:
            if (rel.startswith(p + "/") or rel == p or (p.endswith("/") and rel.startswith(p))) and len(p) > blen:
                best, blen = part, len(p)
    return best


def rel_of(path):
    for marker in ("/src-in/", "/stubs/", "/generated-sources/aapt/"):
        if marker in path:
            return path.split(marker, 1)[1]
    return path


errors = collections.defaultdict(list)
# kotlinc: "path:line:col: error: msg"; javac: "path:line: error: msg" followed by context lines
for log in ("kotlinc.log", "javac.log"):
    p = os.path.join(out, log)
    if not os.path.exists(p):
        continue
    cur = None
    for line in open(p, encoding="utf-8", errors="replace"):
        m = re.match(r"^(\S+\.(?:java|kt)):(\d+)(?::\d+)?: error: (.*)", line)
        if m:
            rel = rel_of(m.group(1))
            cur = errors[part_of(rel)]
            cur.append(f"{rel}:{m.group(2)}: {m.group(3)}\n")
        elif cur is not None and (line.startswith("  ") or line.startswith("\t")) and "error:" not in line:
            if "symbol:" in line or "location:" in line:
                cur[-1] = cur[-1].rstrip("\n") + "  [" + line.strip() + "]\n"
        elif re.match(r"^error: ", line):
            errors["other"].append(line)
for part, errs in errors.items():
    with open(os.path.join(out, f"errors-{part}.txt"), "w") as f:
        f.writelines(errs)
files = {part: len({e.split(":", 1)[0] for e in errs}) for part, errs in errors.items()}
print("errors by part (errors / files with errors):")
for part, _ in PARTS + [("other", [])]:
    if part in errors:
        print(f"  {part:10} {len(errors[part]):6} / {files[part]}")
if want:
    print(f"{want}'s errors: {out}/errors-{want}.txt")
