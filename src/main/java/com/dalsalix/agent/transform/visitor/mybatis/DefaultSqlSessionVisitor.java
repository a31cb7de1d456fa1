/*
 * Rewrites MyBatis DefaultSqlSession so that each method named close also calls reset on the
 * HyperSpaceContext singleton, through an insertAfter hook of InterceptorAdaptorTryCatch. The
 * class visitor only decides which methods to wrap. The downstream method writer is returned
 * unchanged for methods that do not match, or when TsUtil disables METHOD-range transforms.
 */
package com.dalsalix.agent.transform.visitor.mybatis;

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

public class DefaultSqlSessionVisitor extends ClassVisitor implements Opcodes {
    /**
     * Internal, slash-separated class names this visitor targets, added once in the static block.
     */
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;
    private static final String CONTEXT_CLASS = "com/dalsalix/agent/common/HyperSpaceContext";
    private static final String DESC = "()Lcom/dalsalix/agent/common/HyperSpaceContext;";
    private String className;

    static {
        target.add("org/apache/ibatis/session/defaults/DefaultSqlSession");
        // Index 0 is the range kind checked through TsUtil, and index 1 is the method name
        // compared with equals, so every close overload matches.
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "close"};
    }

    public DefaultSqlSessionVisitor(ClassVisitor cv, String className) {
        super(Opcodes.ASM5, cv);
        // Kept only to build the ClassStructure handed to the adaptor for each wrapped method.
        this.className = className;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exes) {
        MethodVisitor methodVisitor = super.visitMethod(access, name, desc, sig, exes);
        if (TsUtil.isTransformMethod(DEFAULT_RANGE[0])) {
            if (DEFAULT_RANGE[1].equals(name)) {
                methodVisitor = new InterceptorAdaptorTryCatch(new Interceptor() {
                    @Override
                    public void insertAfter(AdviceAdapter adapterMethod, MethodVisitor mv, ClassStructure structure) {
                        // HyperSpaceContext.instance().reset(), result discarded
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, DefaultSqlSessionVisitor.CONTEXT_CLASS
                                , "instance", DESC, false);
                        // The reset descriptor returns a HyperSpaceContext, so one reference stays
                        // on the stack after this call and must be popped to keep the stack
                        // balanced.
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, DefaultSqlSessionVisitor.CONTEXT_CLASS
                                , "reset", DESC, false);
                        mv.visitInsn(Opcodes.POP);
                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
