#!/bin/sh
# Builds the war and runs it on App Engine's dev server at http://localhost:8080.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
sdk=target/appengine-java-sdk-1.9.98
if [ ! -d "$sdk" ]; then
    mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
        -Dartifact=com.google.appengine:appengine-java-sdk:1.9.98:zip -DoutputDirectory=target
    chmod +x "$sdk"/bin/*.sh
fi
# The dev server reaches into these JDK packages, which Java 17 keeps closed.
export JDK_JAVA_OPTIONS="--add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.security=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED --add-opens java.base/sun.net.www.protocol.http=ALL-UNNAMED --add-opens java.base/sun.net.www.protocol.https=ALL-UNNAMED --add-opens java.base/jdk.internal.loader=ALL-UNNAMED"
exec "$sdk/bin/dev_appserver.sh" --disable_update_check --port=8080 target/admin-1.0
