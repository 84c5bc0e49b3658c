#!/usr/bin/env bash
# Builds the plug-in and starts it in an Eclipse 4.32 workbench assembled from Maven Central.
#   ./run-workbench.sh [--no-build] [more Eclipse arguments]
# --no-build: use target/ as the last `mvn package` left it. EXTRA_BUNDLES: more bundles for
# osgi.bundles (comma-separated paths); WORKBENCH_DATA: folder of configuration and workspace
# (default target/workbench). Both are used by the workbench test.
set -eu
cd "$(dirname "$0")"

need=()
dpkg -s libgtk-3-0 >/dev/null 2>&1 || need+=(libgtk-3-0)
[ -n "${DISPLAY:-}" ] || command -v Xvfb >/dev/null || need+=(xvfb)
if [ ${#need[@]} -gt 0 ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq && DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq "${need[@]}" >/dev/null
fi

if [ "${1:-}" = --no-build ]; then shift; else mvn -B -q -DskipTests package; fi

wb=$PWD/target/workbench
p=$wb/plugins
d=$(realpath -m "${WORKBENCH_DATA:-$wb}")

# org.eclipse.e4.ui.css.core requires a bundle org.apache.batik.css; Central serves plain jars.
if ls "$p"/batik-*.jar >/dev/null 2>&1; then
  rm -rf "$wb/batik" && mkdir -p "$wb/batik"
  for j in "$p"/batik-*.jar "$p"/xml-apis-ext-*.jar "$p"/xmlgraphics-commons-*.jar; do
    (cd "$wb/batik" && jar xf "$j") && rm "$j"
  done
  rm -rf "$wb/batik/META-INF"
  {
    printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\n'
    printf 'Export-Package: '
    (cd "$wb/batik" && find . -name '*.class' -printf '%h\n' | sort -u | sed 's#^\./##; s#/#.#g') |
      awk '{ printf "%s%s;version=\"%s\"", (NR > 1 ? ",\n " : ""), $0, ($0 ~ /^org\.w3c\.css\.sac/ ? "1.3.0" : "1.17.0") }'
    printf '\n'
  } > "$wb/batik.mf"
  jar cfm "$p/org.apache.batik.css-1.17.0.jar" "$wb/batik.mf" -C "$wb/batik" .
fi

# commons-jxpath imports servlet, jdom and beanutils packages that no bundle here exports: optional.
jx=$(ls "$p"/commons-jxpath-*.jar)
if [ "$jx" -nt "$wb/jxpath.mf" ]; then
  rm -rf "$wb/jxpath" && mkdir -p "$wb/jxpath" && (cd "$wb/jxpath" && jar xf "$jx")
  tr -d '\r' < "$wb/jxpath/META-INF/MANIFEST.MF" | sed ':a;N;$!ba;s/\n //g' |
    sed -E '/^Import-Package:/s/(javax\.servlet[a-z.]*|org\.jdom[a-z.]*|org\.apache\.commons\.beanutils)(,|$)/\1;resolution:=optional\2/g' |
    awk 'NF { while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' > "$wb/jxpath.mf"
  rm "$wb/jxpath/META-INF/MANIFEST.MF"
  jar cfm "$jx" "$wb/jxpath.mf" -C "$wb/jxpath" . && touch "$wb/jxpath.mf"
fi

bundles=
for j in "$p"/*.jar $(ls target/com.md.mdcms-*.jar) $(echo "${EXTRA_BUNDLES:-}" | tr , " "); do
  case $(basename "$j") in
    org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start ;;
    org.eclipse.core.runtime-*) s=@start ;;
    *) s= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$(realpath "$j")$s"
done
mkdir -p "$d/configuration"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$bundles" > "$d/configuration/config.ini"
# the IBM i connection that a user of RDi defined for this machine (the RDi stand-in reads it): name host user password
[ -e "$d/configuration/rse-connections.txt" ] || echo "rse-standin 127.0.0.1 TESTER secret" > "$d/configuration/rse-connections.txt"

xvfb=
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 1400x900x24 >/dev/null 2>&1 &
  xvfb=$!
  export DISPLAY=:77
  sleep 1
fi

echo "Workbench on display $DISPLAY"
echo "Workspace:     $d/workspace"
echo "Eclipse log:   $d/workspace/.metadata/.log"
echo "Plug-in data:  $d/configuration/com.md.mdcms.{perm,work,save,compare}"
echo "Plug-in log:   $HOME/mdopen_logs"
# through the Equinox launcher, which ends the process when the workbench closes
java -Dosgi.framework="file:$(ls "$p"/org.eclipse.osgi-[0-9]*.jar)" -jar "$(ls "$p"/org.eclipse.equinox.launcher-*.jar)" \
  -clean -configuration "file:$d/configuration" -data "$d/workspace" \
  -product org.eclipse.platform.ide -application org.eclipse.ui.ide.workbench -consoleLog -nosplash "$@" &
trap "kill $! $xvfb 2>/dev/null || true" EXIT
wait $!
