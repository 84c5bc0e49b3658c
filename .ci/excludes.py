#!/usr/bin/env python3
"""Recomputes the pom's list of files that do not compile yet.

Compiles every first-commit source (pieces A.N.java aside) with stubs/, without a source path,
drops each file that has an error, and repeats until the rest compiles cleanly; the dropped files
are written between the EXCLUDES-BEGIN/END markers of pom.xml. Needs target/cp.txt
(mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt).
Run from the project's root: python3 .ci/excludes.py
"""
import os, re, subprocess, sys, tempfile

PIECE = re.compile(r"\.\d+\.java$")
ERR = re.compile(r"^(/[^:]+\.java):\d+: error:", re.M)

def sources(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(".java") and not PIECE.search(f):
                yield os.path.abspath(os.path.join(d, f))

def main():
    cp = open("target/cp.txt").read().strip()
    pom = open("pom.xml").read()
    # files of the pom's "repeats" block stay out as copies; they are not compiled here either
    block = re.search(r"<!-- repeats:.*?(?=<!--)", pom, re.S)
    repeats = {os.path.abspath(os.path.join("src/main/java", p)) for p in re.findall(r"<exclude>([^<]+)</exclude>", block.group(0))} if block else set()
    main_src = sorted(set(sources("src/main/java")) - repeats)
    stubs = sorted(sources("stubs")) if os.path.isdir("stubs") else []
    left = set(main_src)
    out = tempfile.mkdtemp()
    while True:
        with tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as f:
            f.write("\n".join(sorted(left) + stubs))
        r = subprocess.run(["javac", "-d", out, "-cp", cp, "-encoding", "UTF-8", "--release", "17",
                            "-proc:none", "-implicit:none", "-nowarn", "-Xmaxerrs", "100000",
                            "-XDshould-stop.ifError=FLOW", "@" + f.name], capture_output=True, text=True)
        bad = set(ERR.findall(r.stdout + r.stderr))
        if r.returncode == 0:
            break
        if not bad & left:
            sys.exit("errors outside src/main/java:\n" + (r.stdout + r.stderr)[-5000:])
        left -= bad
        print(f"dropped {len(bad & set(main_src))}, {len(left)} left", file=sys.stderr)
    excluded = sorted(os.path.relpath(p, "src/main/java") for p in set(main_src) - left)
    lines = "".join(f"            <exclude>{p}</exclude>\n" for p in excluded)
    pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    print(f"{len(left)} of {len(main_src)} files compile; {len(excluded)} excluded")

main()
