#!/bin/sh
# Starts the program (com.sap.vmc.remserver.RemServer) from the build's output; build first with `mvn verify`.
# JVM options (-D settings) may be passed in JAVA_OPTS.
# target/patch-classes holds the VM stand-ins of package sun.misc, patched into module jdk.unsupported;
# java.lang and java.util are opened for the monitors that walk the fields of shared objects.
cd "$(dirname "$0")" || exit 1
# The RFC handlers' table: the file RFM_DEF_FILE names, the one that ships with the program by default, unless
# JAVA_OPTS names another. RFM_DEF_FILE empty (RFM_DEF_FILE= ./remserver.sh): no table, the dispatcher then serves
# the built-ins and the functions bound by deployed applications.
RFM_DEF_FILE=${RFM_DEF_FILE-target/classes/rfm_definition.properties}
case "$JAVA_OPTS" in
  *-Dvmc.rfccontainer.rfmDefFile=*) ;;
  *) [ -z "$RFM_DEF_FILE" ] || JAVA_OPTS="-Dvmc.rfccontainer.rfmDefFile=$RFM_DEF_FILE $JAVA_OPTS" ;;
esac
# The component repositories of the applications (as the kernel sets them): the system's deployment database.
case "$JAVA_OPTS" in
  *-DAPP.REPOSITORIES=*) ;;
  *) JAVA_OPTS="-DAPP.REPOSITORIES=vmcdb: $JAVA_OPTS" ;;
esac
exec java --add-exports jdk.jdi/com.sun.tools.example.debug.expr=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED \
  --add-exports java.base/sun.security.action=ALL-UNNAMED \
  --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
  --patch-module jdk.unsupported=target/patch-classes \
  $JAVA_OPTS -cp "target/classes:$(cat target/classpath.txt)" com.sap.vmc.remserver.RemServer "$@"
