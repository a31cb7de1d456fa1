package com.dalsalix.agent.transform;

import java.util.Arrays;

import org.objectweb.asm.ClassVisitor;

/**
 * @project hyperspace
 * @package com.dalsalix.agent.transform
 */
public class ClassStructure {

	/**
	 * Despite the class name, the other fields describe one visited method. className is the class
	 * that declares it.
	 */
	private String className;
	/**
	 * The method's access flags (see {@link Opcodes}). This parameter also indicates if 
	 * the method is synthetic and/or deprecated.
	 */
	private int access;
	/**
	 * The method's name.
	 */
	private String name;

	private String rename;
	/**
	 * The method's descriptor (see {@link Type}).
	 */
	private String desc;
	/**
	 * The method's signature. May be <tt>null</tt>.
	 */
	private String sig;
	/**
	 * The internal names of the method's exception classes (see 
	 * {@link Type#getInternalName() getInternalName}). May be <tt>null</tt>.
	 */
	private String[] exes;
	/**
	 * NewLocal 변수중 참조변수가 입력되는 위치
	 */
	private int newLocalIdx;

	private int[] arrNewLocalIdx;
	
	/**
	 * Stays -1 until setNewLocalErrIdx is called.
	 */
	private int newLocalErrIdx = -1;

	/**
	 * ClassVisitor
	 */
	private ClassVisitor cv;

	/**
	 * Gives className "" with access 0 and null name, desc, sig and exes. cv and arrNewLocalIdx
	 * also start null and newLocalIdx starts at 0.
	 */
	public ClassStructure() {
		this("", 0, null, null, null, null);
	}

	public ClassStructure(String className) {
		this(className, 0, null, null, null, null);
	}

	public ClassStructure(String className, int access, String name, String desc, String sig, String[] exes) {
		this.className = className;
		this.access = access;
		this.name = name;
		this.desc = desc;
		this.sig = sig;
		this.exes = exes;
	}

	public int getNewLocalErrIdx() {
		return newLocalErrIdx;
	}

	public void setNewLocalErrIdx(int newLocalErrIdx) {
		this.newLocalErrIdx = newLocalErrIdx;
	}
	
	/**
	 * NewLocal 변수중 참조변수가 입력되는 위치
	 * @return
	 */
	public int getNewLocalIdx() {
		return newLocalIdx;
	}

	/**
	 * NewLocal 변수중 참조변수가 입력되는 위치 set
	 * @param newLocalIdx
	 */
	public void setNewLocalIdx(int newLocalIdx) {
		this.newLocalIdx = newLocalIdx;
	}
	
	/**
	 * NewLocal 변수의 배열위치
	 * @return
	 */
	public int[] getArrNewLocalIdx() {
		return arrNewLocalIdx;
	}

	/**
	 * NewLocal 변수배열의 위치 set
	 * @param arrNewLocalIdx
	 */
	public void setArrNewLocalIdx(int[] arrNewLocalIdx) {
		this.arrNewLocalIdx = arrNewLocalIdx;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * The method's access flags (see {@link Opcodes}). This parameter also indicates if 
	 * the method is synthetic and/or deprecated.
	 * @return
	 */
	public int getAccess() {
		return access;
	}

	/**
	 * The method's access flags (see {@link Opcodes}). This parameter also indicates if 
	 * the method is synthetic and/or deprecated.
	 * @param access
	 */
	public void setAccess(int access) {
		this.access = access;
	}

	/**
	 * The method's name.
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * The method's name.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The method's name prefixed with "__orig$".
	 * @return
	 */
	public String getRename() {
		// Built from the current name on each call, e.g. "init" gives "__orig$init". With a null
		// name, concat throws NullPointerException.
		return "__orig$".concat(getName());
	}

	/**
	 * The method's descriptor (see {@link Type}).
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * The method's descriptor (see {@link Type}).
	 * @param desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The method's signature. May be <tt>null</tt>.
	 * @return
	 */
	public String getSig() {
		return sig;
	}

	/**
	 * The method's signature. May be <tt>null</tt>.
	 * @param sig
	 */
	public void setSig(String sig) {
		this.sig = sig;
	}

	/**
	 * The internal names of the method's exception classes (see 
	 * {@link Type#getInternalName() getInternalName}). May be <tt>null</tt>.
	 * @return
	 */
	public String[] getExes() {
		return exes;
	}

	/**
	 * The internal names of the method's exception classes (see 
	 * {@link Type#getInternalName() getInternalName}). May be <tt>null</tt>.
	 * @param exes
	 */
	public void setExes(String[] exes) {
		this.exes = exes;
	}

	public ClassVisitor getCv() {
		return cv;
	}

	public void setCv(ClassVisitor cv) {
		this.cv = cv;
	}

	/**
	 * Replaces all method fields at once but leaves className, cv and the local indices untouched.
	 */
	public void setClassDesc(int access, String name, String desc, String sig, String[] exes) {
		setAccess(access);
		setName(name);
		setDesc(desc);
		setSig(sig);
		setExes(exes);
	}
	
	/**
	 * Multi-line text for logging. sig and exes print "null" when unset.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("ClassStructure {").append("\t\n");
		sb.append("\tclassName = ").append(className).append(",\n");
		sb.append("\taccess = ").append(access).append(",\n");
		sb.append("\tname = ").append(name).append(",\n");
		sb.append("\tdesc = ").append(desc).append(",\n");
		sb.append("\tsig = ").append(sig).append(",\n");
		sb.append("\texes = ").append(Arrays.toString(exes)).append("\n");
		sb.append("}").append("\n");

		return sb.toString();
	}
}
