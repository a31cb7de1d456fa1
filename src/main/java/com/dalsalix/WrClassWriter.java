package com.dalsalix;

import org.objectweb.asm.ClassWriter;

/**
 * 프레임 계산(getCommonSuperClass)시 변환 중인 클래스의 클래스로더로 타입을 찾는 ClassWriter
 */
public class WrClassWriter extends ClassWriter {

	private ClassLoader loader;

	public WrClassWriter(int flags, ClassLoader loader) {
		super(flags);
		this.loader = loader;
	}

	@Override
	protected ClassLoader getClassLoader() {
		return loader;
	}
}
