/*
 * Instruments javax/servlet/GenericServlet during class rewriting, only when TsUtil allows the
 * METHOD order. Methods named init get a static call to ServletInitTask.init() through the
 * interceptor's insertBefore hook. Methods named destroy are wrapped in the try/catch adaptor with
 * no added call. AsmVisitor reads the public static target list to route classes here, and every
 * other method passes through unchanged.
 */
package com.dalsalix.agent.transform.visitor;

import com.dalsalix.agent.common.CtRange;
import com.dalsalix.agent.intercept.Interceptor;
import com.dalsalix.agent.intercept.InterceptorAdaptorTryCatch;
import com.dalsalix.agent.transform.ClassStructure;
import com.dalsalix.agent.util.TsUtil;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;

/**
 * @project hyperspace
 * @package com.dalsalix.agent.transform.visitor
 */
public class GenericServletVisitor extends ClassVisitor implements Opcodes {
	
	/**
	 * Entries use slash-separated internal names, the form that AsmVisitor.isClass compares
	 * against.
	 */
	public static List<String> target = new ArrayList<String>();
	
	static {
		// .class전까지 /로 변경
		target.add("javax/servlet/GenericServlet");
	}
	
	/**
	 * order		메서드
	 * __order__ / 메서드명
	 */
	public static final String[] DEFAULT_RANGE = new String[]{
		CtRange.METHOD,		// order
		"init", "destroy"	// method
	};
	
	/**
	 * 타겟 클래스명
	 */
	private String className;
	
	private static final String SERVLET_INIT_CLASS = "com/dalsalix/agent/common/ServletInitTask";
	private static final String DESC = "()V";

	public GenericServletVisitor(ClassVisitor cv, String className) {
		super(Opcodes.ASM5, cv);
		this.className = className;
	}
	
	@Override
	public MethodVisitor visitMethod(
			int access
			, String name
			, String desc
			, String sig
			, String[] exes) {
		MethodVisitor mv = super.visitMethod(access, name, desc, sig, exes);
		
		// Matching is by name only, so every overload named init receives the inserted call,
		// whatever its descriptor. DEFAULT_RANGE[0] is the order key passed to TsUtil.
		if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[1].equals(name)) {
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertBefore(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					// ServletInitTask.init()
					mv.visitMethodInsn(INVOKESTATIC, SERVLET_INIT_CLASS, DEFAULT_RANGE[1], DESC, false);
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));	// super로 부터 받은 methodVisitor를 연결
		
		} else if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[2].equals(name)) {
			// The empty anonymous Interceptor adds no calls of its own, so destroy only gets what
			// the try/catch adaptor itself emits.
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));
		}
		return mv;
	}
}
