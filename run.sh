#!/usr/bin/env bash
# Starts SQL Edge: builds the bundle, lays out an Equinox 3.3 configuration of the Eclipse 3.3
# bundles from the local Maven repository, and runs the workbench (under Xvfb when there is no DISPLAY).
# The configuration area (connections, providers, relations) and the workspace data stay in
# $SQLEDGE_HOME (default ~/.sqledge) across builds.
# The exit code is 0 even when the application fails: the log (console, and data/.metadata/.log)
# tells; look for "!ENTRY ... 4".
set -e
cd "$(dirname "$0")"
ROOT=$PWD
RUN=${SQLEDGE_HOME:-$HOME/.sqledge}
M2=${M2_REPO:-$HOME/.m2/repository}

[ -n "$SKIP_BUILD" ] || mvn -q -B package -DskipTests

# The runtime bundles (groupId:artifactId:version); the first is the framework itself.
FRAMEWORK=org.eclipse:osgi:3.3.0-v20070530
BUNDLES="
org.eclipse.equinox:common:3.3.0-v20070426
org.eclipse.equinox:registry:3.3.0-v20070522
org.eclipse.equinox:preferences:3.2.100-v20070522
org.eclipse.equinox:app:1.0.0-v20070606
org.eclipse.core:runtime:3.3.100-v20070530
org.eclipse.core:jobs:3.3.0-v20070423
org.eclipse.core:contenttype:3.2.100-v20070319
org.eclipse.core:commands:3.3.0-I20070605-0010
org.eclipse.core:expressions:3.3.0-v20070606-0010
org.eclipse.core.runtime.compatibility:auth:3.2.100-v20070502
org.eclipse:swt:3.3.0-v3346
org.eclipse.swt.gtk.linux:x86_64:3.3.0-v3346
org.eclipse:jface:3.3.0-I20070606-0010
org.eclipse:ui:3.3.0-I20070614-0800
org.eclipse.ui:workbench:3.3.0-I20070608-1100
org.eclipse:help:3.3.0-v20070524
org.eclipse.jface:databinding:1.1.0-I20070606-0010
org.eclipse.core:databinding:1.0.0-I20070606-0010
org.eclipse:draw2d:3.2.100-v20070529
org.eclipse:gef:3.2.100-v20070620
org.eclipse:text:3.3.0-v20070606-0010
org.eclipse.jface:text:3.3.0-v20070606-0010
org.eclipse.ui.workbench:texteditor:3.3.0-v20070606-0010
org.eclipse.core:filesystem:1.1.0-v20070606
org.eclipse.ui:editors:3.3.0-v20070606-0010
org.eclipse.ui:ide:3.3.0-I20070620
org.eclipse.core:resources:3.3.0-v20070604
org.eclipse.core:filebuffers:3.3.0-v20070606-0010
org.eclipse.ui:views:3.2.100-I20070319-0010
org.eclipse.ui:forms:3.3.0-v20070511
org.eclipse.ui.views.properties:tabbed:3.3.0-I20070605-0010
org.eclipse.update:configurator:3.2.100-v20070615
org.eclipse.update:core:3.2.100-v20070615
org.eclipse.update:ui:3.2.100-v20070615
org.eclipse.core:net:1.0.0-I20070531
org.eclipse.emf:common:2.3.0-v200706262000
org.eclipse.emf:ecore:2.3.0-v200706262000
org.eclipse.emf.ecore:change:2.3.0-v200706262000
org.eclipse.emf:edit:2.3.0-v200706262000
org.eclipse.emf.ecore:edit:2.3.0-v200706262000
org.eclipse.emf:validation:1.1.0-v200706071520
org.eclipse.emf:transaction:1.1.0-v200706131240
org.eclipse.gmf.runtime:notation:1.0.100-v20070621-0000
"

# Path of an artifact in the local repository, fetched first when it is not there.
jar_of() {
  IFS=: read -r g a v <<< "$1"
  local f=$M2/${g//.//}/$a/$v/$a-$v.jar
  [ -f "$f" ] || mvn -q -B dependency:get -Dartifact="$1" -Dtransitive=false >&2
  echo "$f"
}

mkdir -p "$RUN/configuration"
# icu4j 3.4.4 is a plain jar: give a copy the bundle manifest that the workbench imports it by.
ICU=$RUN/com.ibm.icu_3.4.4.jar
if [ ! -f "$ICU" ]; then
  cp "$(jar_of com.ibm.icu:icu4j:3.4.4)" "$ICU"
  printf '%s\n' 'Bundle-ManifestVersion: 2' 'Bundle-SymbolicName: com.ibm.icu' 'Bundle-Version: 3.4.4' \
    'Export-Package: com.ibm.icu.impl;version="3.4.4",com.ibm.icu.impl.data;version="3.4.4",com.ibm.icu.lang;version="3.4.4",com.ibm.icu.math;version="3.4.4",com.ibm.icu.text;version="3.4.4",com.ibm.icu.util;version="3.4.4"' \
    > "$RUN/icu.mf"
  (cd "$RUN" && jar ufm "$ICU" icu.mf && rm icu.mf)
fi

LIST=reference\\:file\\:$ICU
for b in $BUNDLES; do
  f=$(jar_of "$b")
  case $b in org.eclipse.core:runtime:*) f="$f@start" ;; esac
  LIST="$LIST,reference\\:file\\:$f"
done
LIST="$LIST,reference\\:file\\:$ROOT/target/com.prisavik.sqledge-1.0.0.jar"

cat > "$RUN/configuration/config.ini" <<EOF
osgi.bundles=$LIST
osgi.bundles.defaultStartLevel=4
osgi.java.profile=JavaSE-1.6.profile
osgi.parentClassloader=ext
osgi.ws=gtk
eclipse.application=com.prisavik.sqledge.application
eclipse.product=com.prisavik.sqledge.product
EOF

# GTK 2 asks its print backends for printers when a text editor opens, and with no print server it
# hangs there: then load none. With a server (CUPS on port 631) its printers and the file printer show.
if (: > /dev/tcp/localhost/631) 2>/dev/null; then
  echo 'gtk-print-backends = "cups,file"' > "$RUN/gtkrc"
else
  echo 'gtk-print-backends = ""' > "$RUN/gtkrc"
fi
export GTK2_RC_FILES=$RUN/gtkrc
# SWT 3.3's Printer frees the paper size of a print dialog's choice with g_free, while GTK 2 takes
# it from GLib's slice allocator: with slices from plain malloc, printing does not abort the JVM.
export G_SLICE=always-malloc

CMD=(java -Dosgi.noShutdown=false -Dosgi.compatibility.bootdelegation=true -jar "$(jar_of $FRAMEWORK)" -configuration "$RUN/configuration"
     -data "$RUN/data" -consoleLog -clean "$@")
if [ -z "$DISPLAY" ]; then
  xvfb-run -a "${CMD[@]}"
else
  "${CMD[@]}"
fi
