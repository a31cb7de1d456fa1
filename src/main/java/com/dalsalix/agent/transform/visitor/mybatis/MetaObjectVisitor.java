/*
 * Rewrites MyBatis MetaObject so that setValue passes a property name and a value to
 * SqlTracking.evictionValue. The hook reads local slots 3 and 2 directly, so it depends on the
 * local variable layout of the compiled setValue. The wrapping and the TsUtil check follow the
 * same pattern as the other visitors in this package.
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

public class MetaObjectVisitor extends ClassVisitor implements Opcodes {
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;

    private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
    private static final String END_METHOD = "evictionValue";
    /**
     * Takes a String and then an Object, and returns void, so the stack is left unchanged.
     */
    private static final String END_DESC = "(Ljava/lang/String;Ljava/lang/Object;)V";
    private String className;

    static {
        target.add("org/apache/ibatis/reflection/MetaObject");
        // The match is on name only, so every overload of setValue is wrapped.
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "setValue"};
    }

    public MetaObjectVisitor(ClassVisitor cv, String className) {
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
                        // Slot 3 must hold a PropertyTokenizer at the insertion point, since
                        // getName is invoked on it virtually; its String result becomes the first
                        // argument.
                        mv.visitVarInsn(Opcodes.ALOAD, 3);
                        mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/apache/ibatis/reflection/property/PropertyTokenizer", "getName", "()Ljava/lang/String;", false);
                        // Slot 2 supplies the second, Object-typed argument, which is only a
                        // reference and is not cast.
                        mv.visitVarInsn(Opcodes.ALOAD, 2);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, END_METHOD, END_DESC, false);
                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
