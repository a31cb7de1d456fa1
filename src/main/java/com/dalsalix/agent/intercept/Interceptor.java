/*
 * Base class whose hooks all do nothing. InterceptorAdaptorTryCatch calls the three-argument
 * insertBefore at method entry, insertAfter before each normal return, and insertCatch inside its
 * catch-all handler. Subclasses override these hooks to emit bytecode through the given visitor.
 */
package com.dalsalix.agent.intercept;

import com.dalsalix.agent.transform.ClassStructure;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.AdviceAdapter;

public class Interceptor {

	public void insertBefore(MethodVisitor mv, String fnName) {
	}

	public void insertBefore(MethodVisitor mv, ClassStructure structer) {
	}

	public void insertBefore(AdviceAdapter adapter, MethodVisitor mv, ClassStructure structer) {
	}
	public void insertAfter(MethodVisitor mv, String fnName) {
	}

	public void insertAfter(MethodVisitor mv, ClassStructure structer) {
	}

	public void insertAfter(AdviceAdapter adapter, MethodVisitor mv, ClassStructure structer) {
	}
	
	/**
	 * By the time this is called, the caught Throwable is already stored in the local whose index
	 * was set on the ClassStructure.
	 */
	public void insertCatch(AdviceAdapter adapter, MethodVisitor mv, ClassStructure structer) {
	}
}
