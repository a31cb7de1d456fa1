package com.dalsalix.agent.util;

import com.dalsalix.agent.transform.ClassStructure;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * ASM helpers for emitting bytecode. Implementing Opcodes lets the opcode and access-flag
 * constants be used without qualification.
 */
public class AsmUtil implements Opcodes {
	/**
	 * 클래스의 접근 권한(access)에 따른 static 여부
	 * @param access
	 * @return
	 */
	public static boolean isStatic(int access) {
		if ((access & ACC_STATIC) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 클래스의 접근 권한(access)에 따른 interface 여부
	 * @param access
	 * @return
	 */
	public static boolean isInterface(int access) {
		if ((access & ACC_INTERFACE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 특정 메소드의 수정불가 여부
	 * @param name
	 * @return
	 */
	public static boolean isSpecial(String name) {
		// True for names containing "$", names starting with "<" (such as "<init>" and
		// "<clinit>"), or names starting with "_orig_".
		if (name.indexOf("$") < 0 && !name.startsWith("<") && !name.startsWith("_orig_")) {
			return false;
		}
		return true;
	}

	/**
	 * 새로운 지역변수를 사용하단 설정을 한다.
	 * @param argumentTypes
	 * @return
	 */
	public static int newLocalIdx(Type[] argumentTypes) {
		// Counts each argument's slots (long and double take two) and adds one for slot 0, so
		// (int, String) gives 3 and (long, String) gives 4.
		int slotCount = 0;
		for (Type argumentType : argumentTypes) {
			slotCount += argumentType.getSize();
		}
		return slotCount + 1;
	}

	/**
	 * 지역변수를 스택에 올리는 메소드
	 * @param mv
	 * @param argumentTypes
	 * @param argIdx
	 * @return
	 */
	public static int argumentsPush(MethodVisitor mv, Type[] argumentTypes, int argIdx) {
		// Arguments are loaded from argIdx on, a long or double taking two slots. The return
		// value is the next slot: (int, String) from argIdx 1 loads slots 1 and 2 and returns 3.
		int length = argumentTypes.length;
		int returnIdx = argIdx;

		for (int i = 0; i < length; i++){
			argumentsPush(mv, argumentTypes[i], returnIdx);
			returnIdx += argumentTypes[i].getSize();
		}

		return returnIdx;
	}

	/**
	 * 지역변수를 스택에 올리는 메소드
	 * @param mv
	 * @param argumentTypes
	 * @param isStatic
	 * @return
	 */
	public static int argumentsPush(MethodVisitor mv, Type[] argumentTypes, boolean isStatic){
		// Static methods have no receiver, so arguments start at slot 0. Instance methods start at
		// slot 1, after this.
		return argumentsPush(mv, argumentTypes, isStatic? 0 : 1);
	}

	/**
	 * 지역변수를 스택에 올리는 메소드
	 * @param mv
	 * @param argumentTypes
	 * @return
	 */
	public static int argumentsPush(MethodVisitor mv, Type[] argumentTypes){
		// Assumes an instance method, so slot 0 is skipped.
		return argumentsPush(mv, argumentTypes, 1);
	}

	/**
	 * 지역변수를 스택에 올리는 메소드
	 * @param mv
	 * @param type
	 * @param argumentIdx
	 */
	public static void argumentsPush(MethodVisitor mv, Type type, int argumentIdx){
		// boolean, char, short and byte are int-typed locals in the JVM, so they use ILOAD.
		// Objects and arrays fall through to ALOAD.
		switch (type.getSort()){
			case Type.BOOLEAN:mv.visitVarInsn(ILOAD,argumentIdx);break;
			case Type.CHAR:mv.visitVarInsn(ILOAD,argumentIdx);break;
			case Type.INT:mv.visitVarInsn(ILOAD,argumentIdx);break;
			case Type.SHORT:mv.visitVarInsn(ILOAD,argumentIdx);break;
			case Type.BYTE:mv.visitVarInsn(ILOAD,argumentIdx);break;
			case Type.LONG:mv.visitVarInsn(LLOAD,argumentIdx);break;
			case Type.DOUBLE:mv.visitVarInsn(DLOAD,argumentIdx);break;
			case Type.FLOAT:mv.visitVarInsn(FLOAD,argumentIdx);break;
			default: mv.visitVarInsn(ALOAD,argumentIdx);
		}
	}

	/**
	 * 숫자를 int 타입 스택에 올리는 메소드
	 * @param mv
	 * @param value
	 */
	public static void setInt(MethodVisitor mv, int value) {
		// ICONST_M1 to ICONST_5 are consecutive opcodes, so -1 maps to ICONST_M1. Larger values
		// use the smallest form that fits: BIPUSH for signed byte, SIPUSH for signed short,
		// otherwise an LDC constant.
		if (value >= -1 && value <= 5) {
			mv.visitInsn(ICONST_0 + value);
		} else if (value >= -128 && value <= 127) {
			mv.visitIntInsn(BIPUSH, value);
		} else if (value >= -32768 && value <= 32767) {
			mv.visitIntInsn(SIPUSH, value);
		} else {
			mv.visitLdcInsn(new Integer(value));
		}
	}

	/**
	 * byte 배열에서 메타데이터를 읽을 수 있도록하는 ClassReader 생성
	 * @param classfileBuffer
	 * @param cs
	 * @return
	 */
	public static ClassReader getClassReader(byte[] classfileBuffer, ClassStructure cs) {
		ClassReader crs = new ClassReader(classfileBuffer);
		// A pass with flags 0 that only records the class header into cs. The returned reader can
		// still be accepted again for the real transform.
		crs.accept(new ClassVisitor(Opcodes.ASM5) {
			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				cs.setClassDesc(access, name, signature, superName, interfaces);
				super.visit(version, access, name, signature, superName, interfaces);
			}
		}, 0);
		return crs;
	}

	/**
	 * 수정된 ClassVisitor, ClassWriter로 부터 class byteArray를 생성한다.
	 * @param writer
	 * @param clazz
	 * @param writerOpts
	 * @param className
	 * @param classfileBuffer
	 * @return
	 * @throws Exception
	 */
	public static byte[] getByteArrayClassWriter(ClassWriter writer, Class clazz, int[] writerOpts, String className, byte[] classfileBuffer)
			throws Exception {
		// clazz needs a public constructor taking (ClassVisitor, String). The writer is passed in
		// as the delegate, so the result is whatever the visitor forwards to it.
		Constructor<?> constructor = clazz.getConstructor(ClassVisitor.class, String.class);
		Object[] constructorParameterObjects = { writer, className };

		ClassReader cr = new ClassReader(classfileBuffer);
		ClassVisitor visitor = (ClassVisitor) constructor.newInstance(constructorParameterObjects);
		// Only writerOpts[1] is used here, as the ClassReader parsing flags.
		cr.accept(visitor, writerOpts[1]);
		return writer.toByteArray();
	}

	public static void redefineClasses(Instrumentation instrumentation, Class clazz, byte[] classfileBuffer)
			throws Exception {
		// Redefines one class through Instrumentation. This fails if the JVM does not support
		// redefinition.
		ClassDefinition[] cd = new ClassDefinition[1];
		cd[0] = new ClassDefinition(clazz, classfileBuffer);
		instrumentation.redefineClasses(cd);
	}
}
