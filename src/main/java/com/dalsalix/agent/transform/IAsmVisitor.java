package com.dalsalix.agent.transform;

/**
 * @project hyperspace
 * @package com.dalsalix.agent.transform
 */
public interface IAsmVisitor {

	/**
	 * Name of the ClassVisitor class handling the target classes. AsmVisitor starts it as that
	 * class's dotted binary name.
	 */
	public String getVisitor();

	public void setVisitor(String name);

	/**
	 * 클래스 추가
	 * @param className
	 * @return
	 */
	public boolean addClass(String className);

	/**
	 * ClassVisitor의 클래스인지 여부
	 * @param className
	 * @return
	 */
	public boolean isClass(String className);
	
	/**
	 * 모든클래스
	 * @return
	 */
	public boolean isAll();

	public void setAll(boolean isAll);

	/**
	 * 바이트코드를 쓰는 ClassWriter의 옵션타입
	 * @param writerType
	 */
	public void setWriterType(int writerType);

	/**
	 * 바이트코드를 쓰는 ClassWriter의 옵션타입
	 * @return
	 */
	public int getWriterType();

	/**
	 * 바이트코드를 읽는 ClassReader의 옵션타입
	 * @param readerType
	 */
	public void setReaderType(int readerType);

	/**
	 * Returns the ClassReader option flags set by setReaderType or the constructor.
	 */
	public int getReaderType();
}
