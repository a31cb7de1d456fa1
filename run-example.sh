#!/usr/bin/env bash
# 수집서버/매니저 대역(stubs/)을 띄우고, 에이전트를 붙인 예제 앱을 실행한다. Ctrl-C 로 모두 멈춘다.
# PORT: 매니저 TCP 포트이자 수집서버 UDP 포트 (기본 8901), HS_HOME: hyperspace.home (기본 target/example-home)
set -e
cd "$(dirname "$0")"
[ -f target/hyperspace-agent.jar ] && [ -f target/example.classpath ] || mvn -q -B package -DskipTests
PORT=${PORT:-8901}
HS_HOME=${HS_HOME:-target/example-home}
DEPS=$(cat target/example.classpath)
trap 'kill $(jobs -p) 2>/dev/null; wait' EXIT INT TERM
java -cp "target/classes:target/test-classes:$DEPS" com.dalsalix.stubs.CollectorStub "$PORT" &
java -cp "target/classes:target/test-classes:$DEPS" com.dalsalix.stubs.ManagerStub "$PORT" stubs/manager &
for i in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.2; done
java -javaagent:target/hyperspace-agent.jar -Ddb.cache.enable=true \
	-Dhyperspace.home="$HS_HOME" -Dhyperspace.agent.name=example \
	-Dmananger.server.tcp.host=127.0.0.1 -Dmananger.server.tcp.port="$PORT" \
	-cp "target/test-classes:$DEPS" com.dalsalix.example.ExampleApp &
wait $!
