#!/usr/bin/env bash
# Starts the example TV app (the README's start command). Extra -D options are passed to java,
# e.g. -Dexample.seconds=120; type QUIT and Enter to stop.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native "$@" \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.hpplay.sdk.sink.example.TvApp
