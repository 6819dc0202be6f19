#!/bin/sh
# Builds the program, starts the content and billing stand-in server, then the phone
# (MicroEmulator) running unnamed.JJMIDlet. Without an X display it starts Xvfb on :99.
cd "$(dirname "$0")"
mvn -q -DskipTests package || exit 1
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emu.cp || exit 1
java -cp target/classes server.ContentServer stubs/server/content.properties 18080 &
SERVER=$!
if [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 1024x768x24 -nolisten tcp &
  XVFB=$!
  export DISPLAY=:99
  sleep 1
fi
java -cp "$(cat target/emu.cp):target/classes" org.microemu.app.Main --logCallLocation false \
  unnamed.JJMIDlet --propertiesjad DiceGames.jad "$@"
kill $SERVER ${XVFB:-} 2>/dev/null
