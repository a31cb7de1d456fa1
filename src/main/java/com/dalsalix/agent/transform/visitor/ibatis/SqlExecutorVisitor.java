/*
 * Counts iBATIS SQL executions by instrumenting SqlExecutor. After the query methods run, the
 * insertAfter hook calls AccumulationSchedule.getInstance().add with the current time and the int
 * 4; after the update methods, it makes the same call with 5. isQuery and isUpdate split the four
 * method names in DEFAULT_RANGE into those two groups. TsUtil's METHOD order check gates both
 * groups, and other methods pass through unmodified.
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

/**
 * statement, select, update, delete 등<br>
 * execute count
 * @project hyperspace
 * @package com.dalsalix.agent.transform.visitor.ibatis
 */
public class SqlExecutorVisitor extends ClassVisitor implements Opcodes {

	/** class name봐서 catch */
	public static List<String> target = new ArrayList<String>();

	static {
		target.add("com/ibatis/sqlmap/engine/execution/SqlExecutor");
	}

	public static final String[] DEFAULT_RANGE = new String[]{
		CtRange.METHOD,					// order
		"executeQuery", "executeUpdate",// method name
		"executeQueryProcedure", "executeUpdateProcedure"
	};

	private static final String TRACKER_CLASS = "com/dalsalix/agent/schedule/AccumulationSchedule";
	private static final String GET_INSTANCE = "getInstance";
	private static final String GET_INSTANCE_DESC = "()Lcom/dalsalix/agent/schedule/AccumulationSchedule;";
	private static final String START_METHOD = "add";
	private static final String START_DESC = "(JI)V";

	/**
	 * 타겟 클래스명
	 */
	private String className;

	public SqlExecutorVisitor(ClassVisitor cv, String className) {
		super(Opcodes.ASM5, cv);
		this.className = className;
	}

	/**
	 * Returns true only for executeQuery and executeQueryProcedure, indexes 1 and 3 of
	 * DEFAULT_RANGE. The descriptor is not checked, so any overload with those names matches.
	 */
	public boolean isQuery(String name) {
		if(DEFAULT_RANGE[1].equals(name)
				|| DEFAULT_RANGE[3].equals(name)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only for executeUpdate and executeUpdateProcedure, indexes 2 and 4. No name
	 * satisfies both predicates, so the else-if order in visitMethod does not change the outcome.
	 */
	public boolean isUpdate(String name) {
		if(DEFAULT_RANGE[2].equals(name)
				|| DEFAULT_RANGE[4].equals(name)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exes) {
		MethodVisitor mv = super.visitMethod(access, name, desc, sig, exes);

		if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& isQuery(name)) {
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertAfter(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					// AccumulationSchedule.getInstance().add(System.currentTimeMillis(), 4)
					mv.visitMethodInsn(INVOKESTATIC, TRACKER_CLASS, GET_INSTANCE, GET_INSTANCE_DESC, false);
					// The instance from getInstance, the long from currentTimeMillis and the int
					// pushed by LDC of an Integer match START_DESC (JI)V in that order.
					mv.visitMethodInsn(INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
					mv.visitLdcInsn(4);
					mv.visitMethodInsn(INVOKEVIRTUAL, TRACKER_CLASS, START_METHOD, START_DESC, false);
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));
		} else if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& isUpdate(name)) {
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertAfter(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					// AccumulationSchedule.getInstance().add(System.currentTimeMillis(), 5)
					mv.visitMethodInsn(INVOKESTATIC, TRACKER_CLASS, GET_INSTANCE, GET_INSTANCE_DESC, false);
					mv.visitMethodInsn(INVOKESTATIC, "java/lang/System", "currentTimeMillis", "()J", false);
					// The same sequence with 5, so update executions are added under a different
					// int than queries.
					mv.visitLdcInsn(5);
					mv.visitMethodInsn(INVOKEVIRTUAL, TRACKER_CLASS, START_METHOD, START_DESC, false);
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));
		}

		// Returns the wrapping adaptor for matched methods, otherwise the visitor obtained from
		// super.
		return mv;
	}
}
