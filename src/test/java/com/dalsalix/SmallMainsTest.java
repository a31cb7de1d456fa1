/*
 * Runs three main methods while System.out is redirected into a UTF-8 buffer, then compares the
 * whole captured text against the expected lines.
 */
package com.dalsalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalsalix.agent.transform.AsmVisitor;
import com.dalsalix.common.db.Sample;
import com.dalsalix.common.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * 수동 확인용 main 들이 이 머신에서 끝까지 실행된다 (ClientTest, NettyTest 는 ExampleRunIT).
 */
class SmallMainsTest {

	@Test
	void mainsRunToTheirEnd() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush is set to true so each println reaches the buffer before the comparison.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			AsmVisitor.main(new String[0]);
			HashUtil.main(new String[0]);
			Sample.main(new String[0]);
		} finally {
			// System.out is restored in finally so later tests print normally even if a main
			// throws.
			System.setOut(out);
		}
		// The trailing empty element makes the join end with a line separator, matching the last
		// println. The two hash lines are computed when the test runs, not fixed in advance.
		assertEquals(String.join(System.lineSeparator(),
				"com.dalsalix.agent.transform.visitor.mybatis.StatementHandlerVisitor",
				"[org/apache/ibatis/executor/statement/RoutingStatementHandler, org/apache/ibatis/executor/statement/PreparedStatementHandler]",
				"true",
				Integer.toString("hello world".hashCode()),
				Integer.toString(HashUtil.hash("hello world")),
				"same key value111==> 1", "same key value111==> 3", "same key value111==> 4", "same key value111==> 2", ""),
				captured.toString("UTF-8"));
	}
}
