/*
 * Holds the settings for one bytecode transformation: which internal class names to instrument,
 * whether to instrument every class, and the ClassReader and ClassWriter option flags. Each
 * constructor calls setClazz, which reflectively reads the public static field named target from
 * the given visitor class. The list held here is therefore that class's own static list, and
 * addClass and isClass act directly on it. The visitor name starts as the visitor class's fully
 * qualified name and can be replaced through setVisitor.
 */
package com.dalsalix.agent.transform;

import com.dalsalix.agent.transform.visitor.mybatis.StatementHandlerVisitor;

import java.lang.reflect.Field;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * @project hyperspace
 * @package com.dalsalix.agent.transform
 */
public class AsmVisitor implements IAsmVisitor, Opcodes {

	/**
	 * 트랜스포밍할 클래스 전체패키지명 (.이 아닌 /)<br>
	 * javap java/lang/String<br>
	 * 	- java.lang.String
	 */
	public List<String> target;
	/**
	 * 바이트코드를 쓰는 ClassWriter의 옵션타입
	 */
	private int writerType = ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS;

	/**
	 * 바이트코드를 읽는 ClassReader의 옵션타입
	 */
	private int readerType = ClassReader.EXPAND_FRAMES;

	/**
	 * target에 설정한것 이외의 클래스를 트랜스포밍 여부
	 */
	private boolean isAll;

	private String visitorName;
	
	private String className;

	// class의 static 영역의 target necessary!!
	public AsmVisitor(Class clazz) {
		setClazz(clazz);
	}
	
	public AsmVisitor(Class clazz, boolean isAll) {
		setClazz(clazz);
		this.isAll = isAll;
	}
	
	/**
	 * The default writer flags COMPUTE_FRAMES | COMPUTE_MAXS and reader flag EXPAND_FRAMES hold
	 * unless a constructor like this one replaces them.
	 */
	public AsmVisitor(Class clazz, int writerType, int readerType) {
		setClazz(clazz);
		this.writerType = writerType;
		this.readerType = readerType;
	}
	
	public AsmVisitor(Class clazz, int writerType, int readerType, boolean isAll) {
		setClazz(clazz);
		this.writerType = writerType;
		this.readerType = readerType;
		this.isAll = isAll;
	}

	/**
	 * getField finds only public fields, and get(null) needs the field to be static. If either
	 * fails, the exception is printed and target stays null, so later addClass or isClass calls
	 * would throw.
	 */
	private void setClazz(Class clazz) {
		this.visitorName = clazz.getName();
		try {
			Field field = clazz.getField("target");
			target = (List<String>)field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean addClass(String className) {
		// Adds to the visitor class's static list, so every AsmVisitor built from that class sees
		// the new name. Duplicates are not rejected here.
		return this.target.add(className);
	}

	@Override
	public boolean isAll() {
		return this.isAll;
	}
	
	@Override
	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	@Override
	public void setVisitor(String visitorName) {
		this.visitorName = visitorName;
	}

	@Override
	public String getVisitor() {
		return this.visitorName;
	}

	@Override
	public boolean isClass(String className) {
		// Compares exact internal names written with slashes, as in main, so a dotted name such as
		// java.lang.String does not match.
		return this.target.contains(className);
	}

	@Override
	public void setWriterType(int writerType) {
		this.writerType = writerType;
	}
	
	@Override
	public void setReaderType(int readerType) {
		this.readerType = readerType;
	}

	@Override
	public int getWriterType() {
		return this.writerType;
	}
	
	@Override
	public int getReaderType() {
		return this.readerType;
	}

	/**
	 * Prints the visitor name, the target list read by reflection and one membership check,
	 * showing what setClazz picked up.
	 */
	public static void main(String[] args) {
		AsmVisitor av = new AsmVisitor(StatementHandlerVisitor.class);
		System.out.println(av.visitorName);
		System.out.println(av.target);
		System.out.println(av.isClass("org/apache/ibatis/executor/statement/RoutingStatementHandler"));
	}
}
