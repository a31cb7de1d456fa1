/*
 * For each target class of each visitor in the transformer's list, loads the class bytes from the
 * test classpath and runs them through transform. It asserts that the output differs from the
 * input and that CheckClassAdapter reports no problems. A second test checks the local-slot
 * arithmetic when arguments are long or double.
 */
package com.dalsalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalsalix.agent.transform.AsmVisitor;
import com.dalsalix.agent.util.AsmUtil;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.CheckClassAdapter;

/**
 * 예제 앱이 쓰는 라이브러리 버전(MyBatis 3.4.6, iBatis 2.3.4.726, servlet-api 3.1.0)의 대상 클래스를
 * 변환기로 바꾸고, 바뀐 바이트코드를 ASM 의 CheckClassAdapter 로 검증한다 (고정 지역변수 슬롯 포함).
 */
class VisitorsVerifyTest {

	@Test
	void everyTargetClassIsRewrittenAndVerifies() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		HyperSpaceAgentTransFormer transformer = new HyperSpaceAgentTransFormer();
		int count = 0;
		for (AsmVisitor av : HyperSpaceAgentTransFormer.tfAsm) {
			for (String className : av.target) {
				byte[] original;
				// Target names are in slash-separated internal form, so appending .class gives the
				// resource path. A class missing from the classpath leaves in null.
				try (InputStream in = loader.getResourceAsStream(className + ".class")) {
					original = in.readAllBytes();
				}
				byte[] rewritten = transformer.transform(loader, className, null, null, original);
				assertFalse(Arrays.equals(original, rewritten), className);
				StringWriter problems = new StringWriter();
				// With dump set to false, only problems are written, so an empty writer means the
				// class verified.
				CheckClassAdapter.verify(new ClassReader(rewritten), loader, false, new PrintWriter(problems));
				assertEquals("", problems.toString(), className);
				count++;
			}
		}
		// 13 pins the total number of targets across all visitors; adding or removing a target
		// means changing this number.
		assertEquals(13, count);
	}

	@Test
	void longAndDoubleArgumentsTakeTwoSlots() {
		// Slot 0 is taken by this, the long uses slots 1 and 2, the String uses slot 3, and the
		// double uses 4 and 5, so the next free slot is 6.
		Type[] args = Type.getArgumentTypes("(JLjava/lang/String;D)V");
		assertEquals(6, AsmUtil.newLocalIdx(args));
		MethodNode mn = new MethodNode();
		assertEquals(6, AsmUtil.argumentsPush(mn, args));
		// The instruction at index 1 loads the String from slot 3; the one at index 2 loads the
		// double from slot 4.
		assertEquals(3, ((VarInsnNode) mn.instructions.get(1)).var);
		assertEquals(4, ((VarInsnNode) mn.instructions.get(2)).var);
	}
}
