package com.dalsalix.example;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 예제 서블릿. init() 은 GenericServlet 의 것을 그대로 쓴다.
 */
public class ExampleServlet extends GenericServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void service(ServletRequest req, ServletResponse res) throws IOException {
		res.getWriter().println("example");
	}
}
