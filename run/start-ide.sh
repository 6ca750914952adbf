#!/usr/bin/env bash
# Starts the Eclipse IDE workbench (-application org.eclipse.ui.ide.workbench, via the Equinox launcher
# and EclipseStarter) from run/target/platform plus the built bundles
# com.vd.cc-eclipse-plugin/target/com.vd.cc-eclipse-plugin-*.jar, stubs/target/com.vd.jenerateit-eclipse-core-*.jar.
#   needs:  `mvn -B verify` (or `mvn -B -DskipTests verify`) at the repo root first; JDK 17+ (java on
#           PATH, or $JAVA); an X server in $DISPLAY; Debian packages libgtk-3-0 libxtst6.
#   usage:  run/start-ide.sh [Eclipse args...]      (from any directory; args are passed on)
#   files:  <repo>/target/workspace  workspace, <repo>/target/user  user area (both kept across starts;
#                                    deleted by `mvn clean` at the root)
#           <repo>/target/ide        configuration area + wrapped jars (regenerated on each start)
#   env:    CC_STANDIN_SETTINGS  -Dcc.standin.settings path (default <repo>/stubs/standin-projects.txt)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
JAVA=${JAVA:-java}
[ -n "${DISPLAY:-}${WAYLAND_DISPLAY:-}" ] || { echo "start-ide.sh: DISPLAY is not set (needs an X server, e.g. Xvfb)" >&2; exit 1; }
BUNDLES=()
for pat in "com.vd.cc-eclipse-plugin/target/com.vd.cc-eclipse-plugin-*.jar" "stubs/target/com.vd.jenerateit-eclipse-core-*.jar"; do
  jar=$(ls -t "$ROOT"/$pat 2>/dev/null | grep -v -- '-sources\.jar$' | head -n 1 || true)
  [ -n "$jar" ] || { echo "start-ide.sh: no $ROOT/$pat - build first: (cd '$ROOT' && mvn -B -DskipTests verify)" >&2; exit 1; }
  BUNDLES+=("$jar")
done
[ -d "$ROOT/run/target/platform" ] || { echo "start-ide.sh: no $ROOT/run/target/platform - build first: (cd '$ROOT' && mvn -B -DskipTests verify)" >&2; exit 1; }
RUNDIR=$ROOT/target/ide
rm -rf "$RUNDIR"
mkdir -p "$RUNDIR" "$ROOT/target/workspace"
# writes $RUNDIR/configuration/config.ini, wraps the non-OSGi jars, prints the org.eclipse.osgi jar
FRAMEWORK=$("$JAVA" "$ROOT/run/MakeConfig.java" "$ROOT/run/target/platform" "$RUNDIR" "${BUNDLES[@]}")
LAUNCHER=$(ls "$ROOT"/run/target/platform/org.eclipse.equinox.launcher-*.jar | head -n 1)
# launcher.Main, not EclipseStarter.main: that one forces osgi.noShutdown=true, the JVM outlives File > Exit
exec "$JAVA" --enable-native-access=ALL-UNNAMED \
  -Dcc.standin.settings="${CC_STANDIN_SETTINGS:-$ROOT/stubs/standin-projects.txt}" \
  -Dosgi.user.area="$ROOT/target/user" -Dosgi.framework="file:$FRAMEWORK" \
  -cp "$LAUNCHER" org.eclipse.equinox.launcher.Main -install "$RUNDIR" \
  -configuration "$RUNDIR/configuration" -data "$ROOT/target/workspace" \
  -application org.eclipse.ui.ide.workbench -consoleLog -clean "$@"
