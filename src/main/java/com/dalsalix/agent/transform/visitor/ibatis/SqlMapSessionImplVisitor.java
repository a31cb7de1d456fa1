/*
 * Rewrites the iBATIS SqlMapSessionImpl class as it is loaded, so that each method named close
 * also fetches the DataContext singleton and calls reset on it. visitMethod lets the next visitor
 * create the method writer first. If TsUtil allows METHOD-range transforms and the name matches,
 * it wraps that writer in InterceptorAdaptorTryCatch with an insertAfter hook that emits the call.
 */
package com.dalsalix.agent.transform.visitor.ibatis;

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

public class SqlMapSessionImplVisitor extends ClassVisitor implements Opcodes {
    /**
     * Internal, slash-separated class names this visitor targets; the list is filled once in the
     * static block and stays public and mutable.
     */
    public static List<String> target = new ArrayList<String>();
    /**
     * Index 0 is the range kind handed to TsUtil.isTransformMethod, and index 1 is the method name
     * to match.
     */
    public static final String[] DEFAULT_RANGE;
    private static final String CONTEXT_CLASS = "com/dalsalix/agent/common/DataContext";
    private static final String DESC = "()Lcom/dalsalix/agent/common/DataContext;";
    private String className;

    static {
        target.add("com/ibatis/sqlmap/engine/impl/SqlMapSessionImpl");
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "close"};
    }

    public SqlMapSessionImplVisitor(ClassVisitor cv, String className) {
        super(Opcodes.ASM5, cv);
        this.className = className;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exes) {
        MethodVisitor methodVisitor = super.visitMethod(access, name, desc, sig, exes);
        if (TsUtil.isTransformMethod(DEFAULT_RANGE[0])) {
            // The match is on name only, so every close overload is wrapped whatever its
            // descriptor.
            if (DEFAULT_RANGE[1].equals(name)) {
                methodVisitor = new InterceptorAdaptorTryCatch(new Interceptor() {
                    @Override
                    public void insertAfter(AdviceAdapter adapterMethod, MethodVisitor mv, ClassStructure structure) {
                        // Stack trace: instance pushes one DataContext, then reset (descriptor
                        // ()DataContext) consumes it and pushes its own return value, which the
                        // POP below removes.
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, SqlMapSessionImplVisitor.CONTEXT_CLASS
                                , "instance", DESC, false);
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, SqlMapSessionImplVisitor.CONTEXT_CLASS
                                , "reset", DESC, false);
                        // reset 이 돌려주는 참조는 쓰지 않으므로 스택에서 버린다.
                        mv.visitInsn(Opcodes.POP);
                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
