/*
 * Rewrites MyBatis XMLMapperBuilder so that configurationElement passes a value from local slot 2,
 * together with the cache child of the node in slot 1, to SqlTracking.getCacheApplyNamespaceList.
 * The wrapping and the TsUtil check follow the same pattern as the other visitors.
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

public class XMLMapperBuilderVisitor extends ClassVisitor implements Opcodes {
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;

    private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
    /**
     * Same method name as the one called from SqlStatementParserVisitor, but END_DESC differs, so
     * the two hooks resolve to different overloads of that method.
     */
    private static final String END_METHOD = "getCacheApplyNamespaceList";
    /**
     * Takes a String and then an Object, with a void return; the XNode returned by evalNode is
     * passed where Object is expected.
     */
    private static final String END_DESC = "(Ljava/lang/String;Ljava/lang/Object;)V";
    private String className;

    static {
        target.add("org/apache/ibatis/builder/xml/XMLMapperBuilder");
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "configurationElement"};
    }

    public XMLMapperBuilderVisitor(ClassVisitor cv, String className) {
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
                        // Slot 2 is pushed first so it becomes the String argument, and it must
                        // hold a reference at the insertion point.
                        mv.visitVarInsn(Opcodes.ALOAD, 2);
                        // Slot 1 is the receiver for evalNode, so it must hold an XNode. evalNode
                        // consumes it together with "cache" and pushes the resulting node as the
                        // second argument.
                        mv.visitVarInsn(Opcodes.ALOAD, 1);
                        mv.visitLdcInsn("cache");
                        mv.visitMethodInsn(INVOKEVIRTUAL, "org/apache/ibatis/parsing/XNode",
                                "evalNode", "(Ljava/lang/String;)Lorg/apache/ibatis/parsing/XNode;", false);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, END_METHOD, END_DESC, false);
                    }
                }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
            }
        }
        return methodVisitor;
    }
}
