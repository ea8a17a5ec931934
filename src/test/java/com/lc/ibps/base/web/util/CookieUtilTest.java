/*
 * Specifies CookieUtil against Spring's servlet mocks. It covers how addCookie picks max age,
 * domain and path, and shows that delCookie writes an expiring empty cookie. It also covers how
 * getValueByName and isExistByName match, by name alone or by name with domain and path. The
 * request, response and page-context overloads are all exercised.
 */
package com.lc.ibps.base.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class CookieUtilTest {

	/**
	 * Helper for cookies that carry a domain and path, which the Cookie constructor does not take.
	 */
	private static Cookie cookie(String name, String value, String domain, String path) {
		Cookie cookie = new Cookie(name, value);
		cookie.setDomain(domain);
		cookie.setPath(path);
		return cookie;
	}

	@Test
	public void addCookieTakesDomainAndPathWhenSetElseContextPath() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/ibps");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// An explicit domain and path win over the context path /ibps.
		CookieUtil.addCookie("token", "abc", 3600, "example.com", "/other", request, response);
		Cookie cookie = response.getCookie("token");
		assertEquals("abc", cookie.getValue());
		assertEquals(3600, cookie.getMaxAge());
		assertEquals("example.com", cookie.getDomain());
		assertEquals("/other", cookie.getPath());

		request.setContextPath("");
		response = new MockHttpServletResponse();
		// No max age gives -1, a session cookie; the blank domain is dropped to null; the empty
		// context path yields path "/".
		CookieUtil.addCookie("token", "abc", " ", null, request, response);
		cookie = response.getCookie("token");
		assertEquals(-1, cookie.getMaxAge());
		assertNull(cookie.getDomain());
		assertEquals("/", cookie.getPath());
	}

	@Test
	public void addCookieFromPageContext() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/ibps");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The page context supplies the request, so the path comes from its context path /ibps.
		CookieUtil.addCookie("lang", "zh", 60, new MockPageContext(new MockServletContext(), request, response));
		Cookie cookie = response.getCookie("lang");
		assertEquals("zh", cookie.getValue());
		assertEquals(60, cookie.getMaxAge());
		assertEquals("/ibps", cookie.getPath());
	}

	@Test
	public void delCookieWritesEmptyValueWithMaxAgeZero() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Deletion is a write with value "" and max age 0, carrying the given domain and path so
		// it overrides the matching cookie.
		CookieUtil.delCookie("token", "example.com", "/app", new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response));
		Cookie cookie = response.getCookie("token");
		assertEquals("", cookie.getValue());
		assertEquals(0, cookie.getMaxAge());
		assertEquals("example.com", cookie.getDomain());
		assertEquals("/app", cookie.getPath());
	}

	@Test
	public void getValueByName() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A request with no cookies gives null, but a null request gives the empty string.
		assertNull(CookieUtil.getValueByName("a", request));
		assertEquals("", CookieUtil.getValueByName("a", (HttpServletRequest) null));
		// Two cookies are named a; the first in order is the one returned.
		request.setCookies(new Cookie("a", "1"), new Cookie("a", "2"), cookie("b", "3", "example.com", "/ibps"));
		assertEquals("1", CookieUtil.getValueByName("a", request));
		assertNull(CookieUtil.getValueByName("c", request));
		assertEquals("3", CookieUtil.getValueByName("b", "example.com", "/ibps", request));
		// The domain-and-path form needs both to match; / does not match /ibps.
		assertNull(CookieUtil.getValueByName("b", "example.com", "/", request));
		// With null domain and path, cookie a, which has neither, is still found.
		assertEquals("1", CookieUtil.getValueByName("a", null, null, request));
	}

	@Test
	public void isExistByName() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertFalse(CookieUtil.isExistByName("a", request));
		request.setCookies(new Cookie("a", "1"), cookie("b", "3", "example.com", "/ibps"));
		assertTrue(CookieUtil.isExistByName("a", request));
		assertFalse(CookieUtil.isExistByName("c", request));
		assertTrue(CookieUtil.isExistByName("b", "example.com", "/ibps", request));
		// A null domain does not match cookie b's example.com.
		assertFalse(CookieUtil.isExistByName("b", null, "/ibps", request));
	}
}
