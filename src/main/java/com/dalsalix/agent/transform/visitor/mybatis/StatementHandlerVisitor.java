/*
 * Rewrites two MyBatis statement handler classes, with different code depending on which one is
 * being loaded. For PreparedStatementHandler, query gets an insertBefore hook that resets the
 * EvictionValue singleton. For any other class name, including RoutingStatementHandler, query and
 * update each get an insertBefore hook that records the current time with a numeric code in
 * AccumulationSchedule. The branch is chosen from the className given to the constructor, and
 * every wrapping is gated by TsUtil.isTransformMethod on the METHOD range.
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

public class StatementHandlerVisitor extends ClassVisitor implements Opcodes {
    /**
     * Order matters here. Index 1 is compared with className in visitMethod to pick the
     * PreparedStatementHandler branch, so reordering these adds changes which class gets which
     * hooks.
     */
    public static List<String> target = new ArrayList<String>();
    public static final String[] DEFAULT_RANGE;

    private static final String TRACKER_CLASS = "com/dalsalix/agent/schedule/AccumulationSchedule";
    private static final String GET_INSTANCE = "getInstance";
    private static final String GET_INSTANCE_DESC = "()Lcom/dalsalix/agent/schedule/AccumulationSchedule;";
    private static final String START_METHOD = "add";
    /**
     * Takes a long timestamp and an int code, with a void return.
     */
    private static final String START_DESC = "(JI)V";

    private static final String EVICTION_CLASS = "com/dalsalix/agent/common/EvictionValue";
    private static final String EVICTION_DESC = "()Lcom/dalsalix/agent/common/EvictionValue;";

    private String className;

    static {
        target.add("org/apache/ibatis/executor/statement/RoutingStatementHandler");
        target.add("org/apache/ibatis/executor/statement/PreparedStatementHandler");
        // Index 1 (query) is wrapped in both branches; index 2 (update) is wrapped only outside
        // the PreparedStatementHandler branch.
        DEFAULT_RANGE = new String[] {CtRange.METHOD, "query", "update"};
    }

    public StatementHandlerVisitor(ClassVisitor cv, String className) {
        super(Opcodes.ASM5, cv);
        this.className = className;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exes) {
        MethodVisitor methodVisitor = super.visitMethod(access, name, desc, sig, exes);

       // className must use the same slash-separated internal form as the target entries,
       // otherwise this equals check fails and the else branch runs.
       if (target.get(1).equals(className)) {
           if (TsUtil.isTransformMethod(DEFAULT_RANGE[0])) {
               if (DEFAULT_RANGE[1].equals(name)) {
                   methodVisitor = new InterceptorAdaptorTryCatch(new Interceptor() {
                       @Override
                       public void insertBefore(AdviceAdapter adapterMethod, MethodVisitor mv, ClassStructure structure) {
                           // EvictionValue.instance().reset(), result discarded
                           mv.visitMethodInsn(Opcodes.INVOKESTATIC, EVICTION_CLASS, "instance", EVICTION_DESC, false);
                           // reset returns an EvictionValue, so the POP below is needed to leave
                           // the stack as it was.
                           mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, EVICTION_CLASS, "reset", EVICTION_DESC, false);
                           mv.visitInsn(Opcodes.POP);
                       }
                   }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
               }
           }
        } else {
           // Reached for RoutingStatementHandler and for any other class name this visitor is
           // applied to.
           if (TsUtil.isTransformMethod(DEFAULT_RANGE[0])) {
               if (DEFAULT_RANGE[1].equals(name)) {
                   methodVisitor = new InterceptorAdaptorTryCatch(new Interceptor() {
                       @Override
                       public void insertBefore(AdviceAdapter adapterMethod, MethodVisitor mv, ClassStructure structure) {
                           // AccumulationSchedule.getInstance().add(System.currentTimeMillis(), 4)
                           mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, GET_INSTANCE, GET_INSTANCE_DESC, false);
                           // Stack trace: getInstance pushes one reference, currentTimeMillis
                           // pushes a long taking two stack slots, and the constant 4 pushes an
                           // int. add with descriptor (JI)V consumes all three, so the net change
                           // is zero.
                           mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
                           mv.visitLdcInsn(4);
                           mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, TRACKER_CLASS, START_METHOD, START_DESC, false);
                       }
                   }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
               } else if (DEFAULT_RANGE[2].equals(name)) {
                   methodVisitor = new InterceptorAdaptorTryCatch(new Interceptor() {
                       @Override
                       public void insertBefore(AdviceAdapter adapterMethod, MethodVisitor mv, ClassStructure structure) {
                           // AccumulationSchedule.getInstance().add(System.currentTimeMillis(), 5)
                           mv.visitMethodInsn(Opcodes.INVOKESTATIC, TRACKER_CLASS, GET_INSTANCE, GET_INSTANCE_DESC, false);
                           mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
                           // Code 5 marks update calls, while the query hook above passes 4.
                           mv.visitLdcInsn(5);
                           mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, TRACKER_CLASS, START_METHOD, START_DESC, false);
                       }
                   }, methodVisitor, new ClassStructure(className, access, name, desc, sig, exes));
               }
           }
       }

        return methodVisitor;
    }
}
