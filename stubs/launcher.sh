#!/bin/sh
# Stand-in for the engine process: runs the Java stand-in (engine.jar) from this script's folder.
dir=$(cd "$(dirname "$0")" && pwd)
java=java
if [ -n "$JAVA_HOME" ] && [ -x "$JAVA_HOME/bin/java" ]; then java="$JAVA_HOME/bin/java"; fi
exec "$java" -Djava.awt.headless=true -jar "$dir/engine.jar" "$@"
