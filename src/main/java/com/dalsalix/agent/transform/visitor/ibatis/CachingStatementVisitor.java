/*
 * Instruments iBATIS CachingStatement so that cached query results can be tracked. For the
 * five-argument executeQueryForList and the four-argument executeQueryForObject, a first wrapper
 * marks DataContext as using the cache and reports the statement's parameter mappings, parameter
 * object, id and SQL text to SqlTracking.catchCache. A second wrapper, chosen by name alone, then
 * wraps the first, making it the outermost adaptor in the chain. Its insertAfter code turns
 * CacheModel.NULL_OBJECT into null before returning a local.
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
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

/**
 * @project hyperspace
 * @package com.dalsalix.agent.transform.visitor.ibatis
 */
public class CachingStatementVisitor extends ClassVisitor implements Opcodes {

	/** class name봐서 catch */
	public static List<String> target = new ArrayList<String>();

	static {
		target.add("com/ibatis/sqlmap/engine/mapping/statement/CachingStatement");
	}

	public static final String[] DEFAULT_RANGE = new String[]{
		CtRange.METHOD,					// order
		"executeQueryForList",
		"executeQueryForObject"			// method name
	};

	private static final String CONTEXT_CLASS = "com/dalsalix/agent/common/DataContext";
	private static final String TRANS_CLASS = "com/ibatis/sqlmap/engine/mapping/statement/CachingStatement";
	private static final String TRACKER_CLASS = "com/dalsalix/agent/tracking/SqlTracking";
	private static final String START_METHOD = "catchCache";
	private static final String START_DESC = "(Ljava/lang/Object;[Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Z)V";

	/**
	 * 타겟 클래스명
	 */
	private String className;

	public CachingStatementVisitor(ClassVisitor cv, String className) {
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
		// The argument count separates the overloads. Only a five-parameter executeQueryForList or
		// a four-parameter executeQueryForObject sets flag; a three-parameter descriptor, for
		// example, leaves it false.
		Type[] args = Type.getArgumentTypes(desc);
		boolean flag = false;
		if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[1].equals(name)
				&& args.length == 5) {
			flag = true;
		} else if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[2].equals(name)
				&& args.length == 4) {
			flag = true;
		}

		if(flag) {
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertBefore(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {

					//DataContext.instance().useCache(true);
					mv.visitMethodInsn(INVOKESTATIC, CONTEXT_CLASS, "instance", "()Lcom/dalsalix/agent/common/DataContext;", false);
					// ICONST_1 pushes true for useCache(boolean). POP then drops the DataContext
					// that useCache returns, keeping the stack balanced before the tracking
					// arguments are pushed.
					mv.visitInsn(ICONST_1);
					mv.visitMethodInsn(INVOKEVIRTUAL, CONTEXT_CLASS, "useCache", "(Z)Lcom/dalsalix/agent/common/DataContext;", false);
					mv.visitInsn(POP);

					//tracking
					mv.visitVarInsn(ALOAD, 1);	// statementScope
					// statementScope from local 1 is already on the stack as catchCache's first
					// argument. These calls build the second argument, the ParameterMapping array,
					// via getSql().getParameterMap(scope, parameterObject).getParameterMappings().
					mv.visitVarInsn(ALOAD, 0);	// self
					mv.visitMethodInsn(INVOKEVIRTUAL, TRANS_CLASS, "getSql", "()Lcom/ibatis/sqlmap/engine/mapping/sql/Sql;", false);
					mv.visitVarInsn(ALOAD, 1);	// statementScope
					mv.visitVarInsn(ALOAD, 3);	// parameterObject
					mv.visitMethodInsn(INVOKEINTERFACE, "com/ibatis/sqlmap/engine/mapping/sql/Sql", "getParameterMap", "(Lcom/ibatis/sqlmap/engine/scope/StatementScope;Ljava/lang/Object;)Lcom/ibatis/sqlmap/engine/mapping/parameter/ParameterMap;", true);
					mv.visitMethodInsn(INVOKEVIRTUAL, "com/ibatis/sqlmap/engine/mapping/parameter/ParameterMap", "getParameterMappings", "()[Lcom/ibatis/sqlmap/engine/mapping/parameter/ParameterMapping;", false);
					// parameterObject from local 3 becomes the third argument. getId supplies the
					// fourth, and getSql().getSql(scope, parameterObject) supplies the fifth, the
					// SQL string.
					mv.visitVarInsn(ALOAD, 3);	// parameterObject
					mv.visitVarInsn(ALOAD, 0);	// self
					mv.visitMethodInsn(INVOKEVIRTUAL, TRANS_CLASS, "getId", "()Ljava/lang/String;", false);
					mv.visitVarInsn(ALOAD, 0);	// self
					mv.visitMethodInsn(INVOKEVIRTUAL, TRANS_CLASS, "getSql", "()Lcom/ibatis/sqlmap/engine/mapping/sql/Sql;", false);
					mv.visitVarInsn(ALOAD, 1);	// statementScope
					mv.visitVarInsn(ALOAD, 3);	// parameterObject
					mv.visitMethodInsn(INVOKEINTERFACE, "com/ibatis/sqlmap/engine/mapping/sql/Sql", "getSql", "(Lcom/ibatis/sqlmap/engine/scope/StatementScope;Ljava/lang/Object;)Ljava/lang/String;", true);
					// Pushes true as the last argument, matching the trailing Z in START_DESC.
					mv.visitInsn(ICONST_1);
					mv.visitMethodInsn(INVOKESTATIC, TRACKER_CLASS, START_METHOD, START_DESC, false);
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));
		}

		// This check ignores the argument count, so every executeQueryForList overload gets the
		// null-object conversion. For the tracked overload, this adaptor wraps the one built
		// above.
		if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[1].equals(name)) {	// executeQueryForList
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertAfter(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					// Calls NULL_OBJECT.equals on local 7. Locals 7 and 8 are slots of the
					// original method body, so this code depends on the target's local layout
					// matching those indexes.
					mv.visitFieldInsn(GETSTATIC, "com/ibatis/sqlmap/engine/cache/CacheModel", "NULL_OBJECT", "Ljava/lang/Object;");
					mv.visitVarInsn(ALOAD, 7);	// list
					mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);

					Label l0 = new Label();
					// IFEQ jumps when equals returned false, leaving local 8 as it was. When local
					// 7 is NULL_OBJECT, null is stored into local 8 first.
					mv.visitJumpInsn(IFEQ, l0);		// skip unless CacheModel.NULL_OBJECT

					mv.visitInsn(ACONST_NULL);	// null
					mv.visitVarInsn(ASTORE, 8);

					mv.visitLabel(l0);

					mv.visitVarInsn(ALOAD, 8);

					// ARETURN ends the method with the value in local 8, so the original return
					// instruction is not reached from here.
					mv.visitInsn(ARETURN);		// ret
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));	// super로 부터 받은 methodVisitor를 연결

		} else if(TsUtil.isTransformMethod(DEFAULT_RANGE[0])
				&& DEFAULT_RANGE[2].equals(name)) {	// executeQueryForObject
			mv = new InterceptorAdaptorTryCatch(new Interceptor() {
				@Override
				public void insertAfter(AdviceAdapter aa, MethodVisitor mv, ClassStructure cs) {
					mv.visitFieldInsn(GETSTATIC, "com/ibatis/sqlmap/engine/cache/CacheModel", "NULL_OBJECT", "Ljava/lang/Object;");
					// The same conversion for executeQueryForObject, using local 6 for both the
					// test and the result. For example, a cached NULL_OBJECT in local 6 is
					// replaced by null, and null is returned.
					mv.visitVarInsn(ALOAD, 6);	// object
					mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);

					Label l0 = new Label();
					mv.visitJumpInsn(IFEQ, l0);		// skip unless CacheModel.NULL_OBJECT

					mv.visitInsn(ACONST_NULL);	// null
					mv.visitVarInsn(ASTORE, 6);	// object

					mv.visitLabel(l0);

					mv.visitVarInsn(ALOAD, 6);	// object

					mv.visitInsn(ARETURN);		// ret
				}
			}, mv, new ClassStructure(this.className, access, name, desc, sig, exes));
		}

		return mv;
	}
}
