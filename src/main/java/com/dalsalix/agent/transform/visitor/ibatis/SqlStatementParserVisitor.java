/*
 * Rewrites the iBATIS SqlStatementParser class so that parseGeneralStatement calls
 * SqlTracking.getCacheApplyNamespaceList with two values read straight from its local variables.
 * The downstream method writer is always created first. It is replaced by an
 * InterceptorAdaptorTryCatch only when TsUtil enables METHOD-range transforms and the method name
 * matches.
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

public class SqlStatementParserVisitor extends ClassVisitor implements Opcodes {
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;

    private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
    private static final String START_METHOD = "getCacheApplyNamespaceList";
    /**
     * Two String parameters and a void return, so the injected call leaves nothing on the stack.
     */
    private static final String START_DESC = "(Ljava/lang/String;Ljava/lang/String;)V";
    private String className;

    static {
        target.add("com/ibatis/sqlmap/engine/builder/xml/SqlStatementParser");
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "parseGeneralStatement"};
    }

    public SqlStatementParserVisitor(ClassVisitor cv, String className) {
        super(Opcodes.ASM5, cv);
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
                        // Slot 9 becomes the first argument and slot 4 the second. Both numbers
                        // are tied to the compiled local layout of the target method, so if either
                        // slot holds no reference where the code is inserted, the class fails
                        // verification.
                        mv.visitVarInsn(Opcodes.ALOAD, 9);
                        mv.visitVarInsn(Opcodes.ALOAD, 4);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, START_METHOD, START_DESC, false);

                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
