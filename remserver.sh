#!/bin/sh
# Starts the program (com.sap.vmc.remserver.RemServer) from the build's output; build first with `mvn verify`.
# JVM options (-D settings) may be passed in JAVA_OPTS.
cd "$(dirname "$0")" || exit 1
exec java --add-exports jdk.jdi/com.sun.tools.example.debug.expr=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED \
  --add-exports java.base/sun.security.action=ALL-UNNAMED \
  $JAVA_OPTS -cp "target/classes:$(cat target/classpath.txt)" com.sap.vmc.remserver.RemServer "$@"
