#!/usr/bin/env python3
"""Resolve the Android (Google-published) dependency graph the way Gradle would
(highest version wins, AAR-ness taken from each POM's <packaging>) and write the
result as a flat, fully typed <dependencies> block into pom.xml between the
markers <!-- locked:begin --> and <!-- locked:end -->.

Why: Maven cannot resolve Google's POMs transitively on its own:
  * they name AAR dependencies without <type>aar</type> (Maven then looks for a .jar),
  * they pin siblings with hard ranges like [1.12.1] that conflict across libraries,
  * some import BOMs that the registry does not serve.
So every Google artifact is listed explicitly with <exclusions>*:*</exclusions>.
Plain-jar libraries (Kotlin, coroutines, OkHttp, ...) stay under Maven's own
transitive resolution.

Input: tools/deps.txt, lines  "g:a:v[:test]"   (roots; '#' comments).
POMs are fetched through Maven itself (a throw-away pom that depends on the POMs).
Dev-time tool: run it after changing deps.txt; build.sh does not need it.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
M2 = os.path.expanduser('~/.m2/repository')
GOOGLE = ('androidx.', 'com.google.android.', 'com.google.maps.android', 'com.android.', 'com.google.accompanist',
          'com.facebook.', 'com.airbnb.android', 'io.coil-kt', 'com.journeyapps', 'com.jakewharton.timber', 'dev.chrisbanes')

def is_google(g):
    return g.startswith(GOOGLE) or g in ('androidx',)

def vkey(v):
    out = []
    for p in re.split(r'[.\-]', v):
        out.append((1, int(p), '') if p.isdigit() else (0, 0, p))
    return out

def pom_path(g, a, v):
    return os.path.join(M2, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch_poms(coords):
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
        f'</exclusion></exclusions></dependency>' for g, a, v in coords)
    pom = ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
           '<groupId>tmp</groupId><artifactId>pomfetch</artifactId><version>1</version>'
           '<packaging>pom</packaging><dependencies>' + deps + '</dependencies></project>')
    with tempfile.TemporaryDirectory() as d:
        open(os.path.join(d, 'pom.xml'), 'w').write(pom)
        subprocess.run(['mvn', '-q', '-B', '-fae', 'dependency:resolve'], cwd=d,
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    for c in coords:
        if not os.path.exists(pom_path(*c)):
            print('WARNING: POM not served:', ':'.join(c), file=sys.stderr)

def strip_ns(root):
    for el in root.iter():
        if '}' in el.tag:
            el.tag = el.tag.split('}', 1)[1]
    return root

def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None
    root = strip_ns(ET.parse(p).getroot())
    packaging = (root.findtext('packaging') or 'jar').strip()
    deps = []
    dd = root.find('dependencies')
    if dd is not None:
        for d in dd.findall('dependency'):
            scope = (d.findtext('scope') or 'compile').strip()
            if scope in ('test', 'provided', 'system') or (d.findtext('optional') or '').strip() == 'true':
                continue
            dg, da = d.findtext('groupId').strip(), d.findtext('artifactId').strip()
            dv = (d.findtext('version') or '').strip()
            m = re.search(r'[\[(]?\s*([0-9][^,\])\s]*)', dv)
            if not m:
                continue  # unspecified / managed-only
            deps.append((dg, da, m.group(1)))
    cons = []
    dm = root.find('dependencyManagement/dependencies')
    if dm is not None:
        for d in dm.findall('dependency'):
            dv = (d.findtext('version') or '').strip()
            m = re.search(r'([0-9][^,\])\s]*)', dv)
            if m and (d.findtext('type') or '') != 'pom' and (d.findtext('scope') or '') != 'import':
                cons.append((d.findtext('groupId').strip(), d.findtext('artifactId').strip(), m.group(1)))
    CONSTRAINTS.extend(cons)
    return packaging, deps

CONSTRAINTS = []

def main():
    roots = []
    for line in open(os.path.join(HERE, 'deps.txt')):
        line = line.split('#', 1)[0].strip()
        if line:
            parts = line.split(':')
            roots.append((parts[0], parts[1], parts[2], len(parts) > 3 and parts[3] == 'test'))
    best = {}      # (g,a) -> version (max seen)
    edges = {}     # (g,a,v) -> deps
    packaging = {}
    seen = set()
    frontier = [(g, a, v) for g, a, v, _ in roots]
    while frontier:
        fetch_poms([c for c in frontier if is_google(c[0])])
        nxt = []
        for c in frontier:
            if c in seen:
                continue
            seen.add(c)
            g, a, v = c
            if is_google(g) and not os.path.exists(pom_path(g, a, v)):
                print('WARNING: skipping unserved', ':'.join(c), file=sys.stderr)
                continue
            if (g, a) not in best or vkey(v) > vkey(best[(g, a)]):
                best[(g, a)] = v
            if not is_google(g):
                continue  # plain jar world: Maven resolves it
            r = read_pom(g, a, v)
            if r is None:
                continue
            packaging[c], edges[c] = r
            nxt.extend(d for d in r[1] if d not in seen)
        if not nxt:
            # Gradle-style constraints (KMP POMs list their siblings in dependencyManagement):
            # they raise the version of a module that is in the graph anyway.
            bumps = [(g, a, v) for g, a, v in CONSTRAINTS
                     if (g, a) in best and vkey(v) > vkey(best[(g, a)]) and is_google(g)]
            fetch_poms(sorted(set(bumps)))
            for g, a, v in bumps:
                if os.path.exists(pom_path(g, a, v)) and vkey(v) > vkey(best[(g, a)]):
                    best[(g, a)] = v   # (a constraint to a version the registry lacks is ignored)
                    if (g, a, v) not in seen:
                        nxt.append((g, a, v))
        frontier = nxt
    # closure with the winning versions, separately for main and test roots
    def closure(rs):
        out, stack = set(), [(g, a) for g, a, v, t in rs]
        while stack:
            ga = stack.pop()
            if ga in out:
                continue
            out.add(ga)
            c = (ga[0], ga[1], best[ga])
            if c not in edges and is_google(ga[0]):
                fetch_poms([c]); r = read_pom(*c)
                if r:
                    packaging[c], edges[c] = r
                    for d in r[1]:
                        if (d[0], d[1]) not in best or vkey(d[2]) > vkey(best[(d[0], d[1])]):
                            best[(d[0], d[1])] = d[2]
            for d in edges.get(c, []):
                stack.append((d[0], d[1]))
        return out
    main_set = closure([r for r in roots if not r[3]])
    test_set = closure([r for r in roots if r[3]]) - main_set
    pomf = os.path.join(ROOT, 'pom.xml')
    handtxt = re.sub(r'<!-- locked:begin.*?<!-- locked:end -->', '', open(pomf).read(), flags=re.S)
    hand = set(re.findall(r'<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>', handtxt))
    lines = []
    google_groups = sorted({g for g, a in best if is_google(g)})
    excl_google = ''.join(f'<exclusion><groupId>{g}</groupId><artifactId>*</artifactId></exclusion>'
                          for g in google_groups)
    for scope_set, scope in ((main_set, None), (test_set, 'test')):
        for g, a in sorted(scope_set):
            v = best[(g, a)]
            c = (g, a, v)
            sc = f'<scope>{scope}</scope>' if scope else ''
            if is_google(g):
                pk = packaging.get(c, 'jar')
                # KMP umbrella artifact: real code lives in <a>-android; its own files are metadata only
                if pk == 'aar' and any(d[1] == a + '-android' for d in edges.get(c, [])):
                    continue
                if pk not in ('aar', 'jar'):
                    pk = 'jar'
                ty = '<type>aar</type>' if pk == 'aar' else ''
                lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                             f'<version>{v}</version>{ty}{sc}<exclusions><exclusion><groupId>*</groupId>'
                             f'<artifactId>*</artifactId></exclusion></exclusions></dependency>')
            else:
                if (g, a) in hand or g in ('org.jetbrains.kotlin', 'org.jetbrains.kotlinx'):
                    continue  # declared by hand in pom.xml (Kotlin/coroutines/serialization versions are chosen there)
                lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                             f'<version>{v}</version>{sc}<exclusions>{excl_google}</exclusions></dependency>')
    p = open(pomf).read()
    block = '    <!-- locked:begin (generated by tools/lockdeps.py from tools/deps.txt) -->\n' + \
            '\n'.join(lines) + '\n    <!-- locked:end -->'
    p = re.sub(r'    <!-- locked:begin.*?<!-- locked:end -->', lambda m: block, p, flags=re.S)
    open(pomf, 'w').write(p)
    print(f'{len(lines)} locked dependencies written', file=sys.stderr)

if __name__ == '__main__':
    main()
