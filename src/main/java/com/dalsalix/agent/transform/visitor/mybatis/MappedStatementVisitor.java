/*
 * Rewrites MyBatis MappedStatement so that getBoundSql reports to SqlTracking.catchCache. The hook
 * pushes five values, built from the statement itself and two local slots, and then makes one
 * static call. Only methods whose name equals the second DEFAULT_RANGE entry are wrapped, and only
 * while TsUtil enables METHOD-range transforms.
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

public class MappedStatementVisitor extends ClassVisitor implements Opcodes {
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;

    private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
    private static final String END_METHOD = "catchCache";
    /**
     * Arguments in order are Object, boolean, String, Object, Object, with a void return, so all
     * five pushed values are consumed.
     */
    private static final String END_DESC = "(Ljava/lang/Object;ZLjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)V";
    private String className;

    static {
        target.add("org/apache/ibatis/mapping/MappedStatement");
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "getBoundSql"};
    }

    public MappedStatementVisitor(ClassVisitor cv, String className) {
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

                        // The argument list is built in this order: slot 1, then this.isUseCache()
                        // as the boolean, then this.getId() as the String, then slot 2, then
                        // this.getResultMaps(), whose List fits the final Object parameter.
                        mv.visitVarInsn(Opcodes.ALOAD, 1);
                        // Slot 0 is this in an instance method. It is reloaded before each getter
                        // because INVOKEVIRTUAL consumes its receiver.
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/apache/ibatis/mapping/MappedStatement", "isUseCache", "()Z", false);
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/apache/ibatis/mapping/MappedStatement", "getId", "()Ljava/lang/String;", false);
                        // Slot 2 comes from the local layout of the compiled getBoundSql, so it
                        // must hold a reference at the insertion point or verification fails.
                        mv.visitVarInsn(Opcodes.ALOAD, 2);
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/apache/ibatis/mapping/MappedStatement", "getResultMaps", "()Ljava/util/List;", false);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, END_METHOD, END_DESC, false);

                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
