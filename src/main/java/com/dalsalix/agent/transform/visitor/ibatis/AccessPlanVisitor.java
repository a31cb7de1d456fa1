/*
 * Rewrites setProperties in the two iBATIS access-plan classes. Through the interceptor's
 * insertAfter hook, it passes the plan's propertyNames array and the method's second argument to
 * SqlTracking.evictionValue. AsmVisitor reads the public static target list to route classes here,
 * and the method is changed only when TsUtil allows the METHOD order.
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
 * @project hyperspace
 * @package com.dalsalix.agent.transform.visitor.ibatis
 */
public class AccessPlanVisitor extends ClassVisitor implements Opcodes {
	
	/** class name봐서 catch */
	public static List<String> target = new ArrayList<String>();

	static {
		target.add("com/ibatis/sqlmap/engine/accessplan/PropertyAccessPlan");
		target.add("com/ibatis/sqlmap/engine/accessplan/MapAccessPlan");
	}

	public static final String[] DEFAULT_RANGE = new String[]{
		CtRange.METHOD,				// order
		"setProperties"				// method name
	};

	private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
	private static final String START_METHOD = "evictionValue";
	/**
	 * The descriptor is (String[], Object[])void, so the two pushed values must be a String array
	 * and then an Object array, in that order.
	 */
	private static final String START_DESC = "([Ljava/lang/String;[Ljava/lang/Object;)V";

	/**
	 * 타겟 클래스명
	 */
	private String className;

	public AccessPlanVisitor(ClassVisitor cv, String className) {
		super(Opcodes.ASM5, cv);
		this.className = className;
	}

	@Override
	public MethodVisitor visitMethod(int access
			, String name
			, String desc
			, String sig
			, String[] exes) {
		MethodVisitor mv = super.visitMethod(access, name, desc, sig, exes);
		if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[1].equals(name)) {
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertAfter(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					// Local 0 is this, since the field is read from an instance. The GETFIELD
					// owner is cs.getClassName(), so propertyNames is resolved from whichever of
					// the two target classes is being rewritten.
					mv.visitVarInsn(ALOAD, 0);	// this						
					mv.visitFieldInsn(GETFIELD, cs.getClassName(), "propertyNames", "[Ljava/lang/String;");
					// Local slot 2 is taken as the values array. It must hold an Object array to
					// satisfy the second parameter of evictionValue.
					mv.visitVarInsn(ALOAD, 2);	// values
					mv.visitMethodInsn(INVOKESTATIC, TRACKER_CLASS, START_METHOD, START_DESC, false);
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));	// super로 부터 받은 methodVisitor를 연결
		}

		return mv;
	}
}
