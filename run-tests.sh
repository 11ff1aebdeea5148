#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric with the stub server (stubs/TutorServer.java)
# up on port 80. Extra arguments go to Maven, e.g. -Dtest=StartTest to run one test class.
cd "$(dirname "$0")"
# the stub's self-signed key for its HTTPS port; the test JVM trusts it (pom.xml's argLine)
if [ ! -f stubs/tls.p12 ]; then
	keytool -genkeypair -alias tutorserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
		-ext SAN=dns:api.example,dns:dev2.tutor.example -keystore stubs/tls.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
java stubs/TutorServer.java > stubs/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 60); do
	grep -q "listening" stubs/server.log 2>/dev/null && break
	sleep 1
done
mvn -B test "$@"
