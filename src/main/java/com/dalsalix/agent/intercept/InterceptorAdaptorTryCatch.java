/*
 * Rewrites one method with ASM so that an Interceptor can add code at entry, before each normal
 * return and in a catch-all handler. visitCode runs insertBefore and then marks the start of the
 * protected range. onMethodExit runs insertAfter for return opcodes. visitMaxs closes the range,
 * registers the handler, stores the thrown value in a new local, runs insertCatch and rethrows the
 * value. The ClassStructure is shared with the hooks and carries that local's index.
 */
package com.dalsalix.agent.intercept;

import com.dalsalix.agent.transform.ClassStructure;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

public class InterceptorAdaptorTryCatch extends AdviceAdapter implements Opcodes {
	String name;
	ClassStructure cs;
	Interceptor mi;

	/**
	 * Extra slots added to the computed maxima in visitMaxs; both stay 0 when one of the shorter
	 * constructors is used.
	 */
	private int stackMax;
	private int localMax;
	
	public InterceptorAdaptorTryCatch(Interceptor mi, MethodVisitor mv, ClassStructure classStructure, int mStack, int mLocals) {
		this(mi, mv, classStructure);
		this.cs = classStructure;
		this.stackMax = mStack;
		this.localMax = mLocals;
	}
	
	public InterceptorAdaptorTryCatch(Interceptor mi, MethodVisitor mv, ClassStructure classStructure, int mStack) {
		this(mi, mv, classStructure);
		this.cs = classStructure;
		this.stackMax = mStack;
	}
	
	public InterceptorAdaptorTryCatch(Interceptor mi, MethodVisitor mv, ClassStructure classStructure) {
		this(mi, mv, classStructure.getAccess(), classStructure.getName(), classStructure.getDesc());
		this.cs = classStructure;
	}
	
	/**
	 * cs stays null if this constructor is called directly, and the hooks then receive null.
	 */
	public InterceptorAdaptorTryCatch(Interceptor mi, MethodVisitor mv, int access, String name, String desc) {
		super(Opcodes.ASM5, mv, access, name, desc);
		this.name = name;
		this.mi = mi;
	}
	
	private Label tryStart = new Label();
	private Label tryEnd = new Label();
	
	@Override
	public void visitCode() {
		mi.insertBefore(this, mv, cs);
		mv.visitLabel(tryStart);
		mv.visitCode();
	}
	
	@Override
	public void visitMaxs(int mStack, int mLocals) {
		// A null type catches any Throwable, and the handler begins at tryEnd, directly after the
		// protected range.
		mv.visitTryCatchBlock(tryStart, tryEnd, tryEnd, null);
		mv.visitLabel(tryEnd);	
		mv.visitInsn(Opcodes.DUP);
		catchBlock();
		// Example: computed maxima of 3 and 4 with stackMax 2 and localMax 1 give 5 and 5.
		mv.visitMaxs(mStack+stackMax, mLocals+localMax);
	}

	@Override
	protected void onMethodExit(int opcode) {
		// IRETURN through RETURN are the six return opcodes; ATHROW falls outside that range, so
		// insertAfter runs only on normal exits.
		if (opcode >= IRETURN && opcode <= RETURN) {
			onFinally(opcode);
		}
		mv.visitInsn(opcode);
	}
	
	
	private void onFinally(int opcode) {
		mi.insertAfter(this, mv, cs);
	}

	private void catchBlock() {		
		// newLocal allocates a fresh slot past the method's existing locals, so the stored
		// Throwable does not overwrite a variable.
		int errorIdx = newLocal(Type.getType(Throwable.class));
		mv.visitVarInsn(Opcodes.ASTORE, errorIdx);
		cs.setNewLocalErrIdx(errorIdx);
		mi.insertCatch(this, mv, cs);

		mv.visitVarInsn(Opcodes.ALOAD, errorIdx);
		mv.visitInsn(Opcodes.ATHROW);
	}
	
}
