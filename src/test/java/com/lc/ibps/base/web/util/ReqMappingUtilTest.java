/*
 * Checks ReqMappingUtil against Example's UserController. A URL matches only as the class path
 * plus a method path. getUrl rebuilds the query string from every parameter value and
 * percent-encodes it.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.web.example.Example.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ReqMappingUtilTest {

	@Test
	public void annotationScanMatchesClassPathPlusMethodPath() throws Exception {
		Object obj = new UserController();
		assertTrue(ReqMappingUtil.annotationScan("/user/list", obj));
		// A query string is ignored when matching.
		assertTrue(ReqMappingUtil.annotationScan("/user/get?id=1", obj));
		assertFalse(ReqMappingUtil.annotationScan("/user/save", obj));
		// The method path alone, without /user, does not match.
		assertFalse(ReqMappingUtil.annotationScan("/list", obj));
	}

	@Test
	public void getUrlAppendsEveryParameterValue() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertEquals("/user/list", ReqMappingUtil.getUrl("/user/list", request));
		request.addParameter("a", "1", "2");
		request.addParameter("b", "x");
		assertEquals("/user/list?a=1&a=2&b=x", ReqMappingUtil.getUrl("/user/list", request));
		request.removeAllParameters();
		request.addParameter("q", "a&b=c d中");
		// The characters & and = are escaped, space becomes %20 rather than +, and non-ASCII text
		// becomes UTF-8 percent-escapes.
		assertEquals("/user/list?q=a%26b%3Dc%20d%E4%B8%AD", ReqMappingUtil.getUrl("/user/list", request));
	}
}
