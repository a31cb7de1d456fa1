/*
 * Seeds an in-memory H2 table with three rows, then builds a MyBatis SqlSessionFactory and an
 * iBatis SqlMapClient from XML config files on the classpath. The constructor must finish before
 * any query method runs, because each of those methods takes a session opened from one of the two
 * public clients. main runs one select and one update through each library and then calls init()
 * on the servlet. The iBatis update sets row 3 back to the name it was seeded with, after the
 * MyBatis update renamed it.
 */
package com.dalsalix.example;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * 에이전트를 붙여 실행하는 예제 호스트 앱: H2 메모리 DB 위에서 MyBatis 와 iBatis 로 조회/수정하고
 * 서블릿을 init() 한다. 그 뒤에는 에이전트의 TCP 명령 포트가 JVM 을 살려 둔다.
 */
public class ExampleApp {

	/**
	 * DB_CLOSE_DELAY=-1 keeps this named in-memory database alive for the life of the JVM. Without
	 * it, the seeded table would vanish once the seeding connection closes.
	 */
	public static final String URL = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";

	public final SqlSessionFactory mybatis;
	public final SqlMapClient ibatis;

	public ExampleApp() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
			// "if not exists" lets the constructor run again in the same JVM without failing on an
			// existing table.
			st.execute("create table if not exists users(id int primary key, name varchar(50))");
			// merge with key(id) upserts, so a second run overwrites the three rows instead of
			// hitting duplicate primary keys.
			st.execute("merge into users key(id) values (1, 'kim'), (2, 'park'), (3, 'choi')");
		}
		try (Reader r = Resources.getResourceAsReader("example/mybatis-config.xml")) {
			mybatis = new SqlSessionFactoryBuilder().build(r);
		}
		try (Reader r = Resources.getResourceAsReader("example/sqlmap-config.xml")) {
			ibatis = SqlMapClientBuilder.buildSqlMapClient(r);
		}
	}

	/** MyBatis: Map 파라미터로 조회 */
	public Map<String, Object> findUser(SqlSession session, int id, String name) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("name", name);
		// MyBatis selectOne returns null when no row matches and throws when more than one row
		// matches.
		return session.selectOne("user.selectByIdAndName", param);
	}

	/** MyBatis: 이름 수정 */
	public int renameUser(SqlSession session, int id, String name) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("name", name);
		return session.update("user.updateName", param);
	}

	/** iBatis: cacheModel 을 쓰는 조회 */
	public User findUserIbatis(SqlMapSession session, int id) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		// The cast holds only if the iBatis statement's result mapping produces User objects.
		return (User) session.queryForObject("User.findById", param);
	}

	/** iBatis: 이름 수정 */
	public int renameUserIbatis(SqlMapSession session, int id, String name) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("name", name);
		return session.update("User.updateName", param);
	}

	public static void main(String[] args) throws Exception {
		ExampleApp app = new ExampleApp();
		// openSession(true) turns on auto-commit, so the update persists with no explicit commit
		// before the session closes.
		try (SqlSession session = app.mybatis.openSession(true)) {
			System.out.println("example: mybatis select " + app.findUser(session, 1, "kim"));
			System.out.println("example: mybatis update " + app.renameUser(session, 3, "lee"));
		}
		SqlMapSession session = app.ibatis.openSession();
		try {
			System.out.println("example: ibatis select " + app.findUserIbatis(session, 2));
			System.out.println("example: ibatis update " + app.renameUserIbatis(session, 3, "choi"));
		} finally {
			// The iBatis session has no try-with-resources here, so it is closed in finally, even
			// when a query throws.
			session.close();
		}
		new ExampleServlet().init();
		System.out.println("example: ready");
	}
}
