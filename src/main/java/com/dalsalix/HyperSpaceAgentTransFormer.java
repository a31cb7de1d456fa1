/*
 * Rewrites the bytecode of selected classes as they load. The static list tfAsm pairs each target
 * with a visitor class, and transform walks it in list order for every class handed to it; the
 * first AsmVisitor whose isClass accepts the class name wins. The class header is read into a
 * ClassStructure so that interfaces are skipped. The class is then rebuilt through a WrClassWriter
 * and the visitor by AsmUtil, and the resulting bytes are returned in place of the original.
 */
package com.dalsalix;

import com.dalsalix.agent.exception.AgentException;
import com.dalsalix.agent.transform.AsmVisitor;
import com.dalsalix.agent.transform.ClassStructure;
import com.dalsalix.agent.transform.visitor.GenericServletVisitor;
import com.dalsalix.agent.transform.visitor.ibatis.AccessPlanVisitor;
import com.dalsalix.agent.transform.visitor.ibatis.CachingStatementVisitor;
import com.dalsalix.agent.transform.visitor.ibatis.SqlExecutorVisitor;
import com.dalsalix.agent.transform.visitor.ibatis.SqlMapSessionImplVisitor;
import com.dalsalix.agent.transform.visitor.ibatis.SqlStatementParserVisitor;
import com.dalsalix.agent.transform.visitor.mybatis.DefaultSqlSessionVisitor;
import com.dalsalix.agent.transform.visitor.mybatis.MappedStatementVisitor;
import com.dalsalix.agent.transform.visitor.mybatis.MetaObjectVisitor;
import com.dalsalix.agent.transform.visitor.mybatis.StatementHandlerVisitor;
import com.dalsalix.agent.transform.visitor.mybatis.XMLMapperBuilderVisitor;
import com.dalsalix.agent.util.AsmUtil;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class HyperSpaceAgentTransFormer implements ClassFileTransformer,
		Opcodes {

	/**
	 * 변환 대상 클래스와 그 클래스에 적용할 Visitor 목록
	 */
	public static List<AsmVisitor> tfAsm = new ArrayList<AsmVisitor>();

	static {
		//mybatis
		tfAsm.add(new AsmVisitor(StatementHandlerVisitor.class));
		tfAsm.add(new AsmVisitor(MetaObjectVisitor.class));
		tfAsm.add(new AsmVisitor(MappedStatementVisitor.class));
		tfAsm.add(new AsmVisitor(XMLMapperBuilderVisitor.class));
		tfAsm.add(new AsmVisitor(DefaultSqlSessionVisitor.class));
		//ibatis
		tfAsm.add(new AsmVisitor(CachingStatementVisitor.class));
		tfAsm.add(new AsmVisitor(SqlStatementParserVisitor.class));	
		tfAsm.add(new AsmVisitor(AccessPlanVisitor.class));
		
		tfAsm.add(new AsmVisitor(SqlMapSessionImplVisitor.class));
		tfAsm.add(new AsmVisitor(SqlExecutorVisitor.class));
		
		//servlet
		tfAsm.add(new AsmVisitor(GenericServletVisitor.class));
		
	}

	/**
	 * Returning null means the class is left as loaded. Classes on the bootstrap loader, whose
	 * loader is null, are never rewritten.
	 */
	@Override
	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {
		
		/*
		 * 이 메소드는 java의 모든 클래스가 로딩될 때 호출 된다.
		 * 부트스트랩 클래스로더로 로딩되는 클래스와 hyperspace 관련 class를 제외 하고, 등록된 대상 클래스만 변환한다.
		 */

		if (loader == null)
			return null;		//지정된 클래스로더가 없으면 종료
						
		// className arrives in internal form with slashes, so this excludes every class in the
		// agent's own packages, including these visitors.
		if (className.startsWith("com/dalsalix/")) {
			return null;			//hyperspace로 시작하는 클래스 지정 종료
		}

		try {

			// Order matters: only the first matching entry is applied, so a class matched by two
			// entries gets only the earlier visitor.
			for (int i = 0; i < tfAsm.size(); i++) {
			
				AsmVisitor av = tfAsm.get(i);

				if (av.isClass(className)) {
					ClassStructure cs = new ClassStructure();
					AsmUtil.getClassReader(classfileBuffer, cs);
					// The header is parsed before any rewriting so that interfaces matching a
					// target name are left untouched.
					if (AsmUtil.isInterface(cs.getAccess())) {
						return null;
					}
					
					// Slot 0 holds the writer option and slot 1 the reader option; AsmUtil
					// receives both along with the writer that was built from slot 0.
					int[] writerOpts = {av.getWriterType(), av.getReaderType()};
					// creates a ClassWriter for the class under transformation
					ClassWriter writer = new WrClassWriter(writerOpts[0], loader);
					Class<?> clazz = Class.forName(av.getVisitor());
					return AsmUtil.getByteArrayClassWriter(writer, clazz, writerOpts, className,
							classfileBuffer);
				}
			}
			
		} catch (NoSuchMethodException nsme) {
			// A missing constructor is rethrown as an AgentException instead of being swallowed
			// like other failures.
			nsme.printStackTrace();
			throw new AgentException("HYPERSPACE[ERROR] - 해당 파라메터로 받는 생성자가 존재하지 않습니다.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Reached when nothing matched or a non-constructor error was printed; the unmodified
		// input bytes are returned.
		return classfileBuffer;
	}
	
}
