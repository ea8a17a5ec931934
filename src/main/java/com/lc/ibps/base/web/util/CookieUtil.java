package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Cookie操作工具类。
 * 
 */
public class CookieUtil {
	
	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param page
	 */
	public static void addCookie(String cookieName, String cookieValue, PageContext page){
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		addCookie(cookieName, cookieValue, -1, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param cookieDomain
	 * @param cookiePath
	 * @param page
	 */
	public static void addCookie(String cookieName, String cookieValue, String cookieDomain, String cookiePath, PageContext page){
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		addCookie(cookieName, cookieValue, -1, cookieDomain, cookiePath, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param cookieMaxAge
	 * @param page
	 */
	public static void addCookie(String cookieName, String cookieValue, int cookieMaxAge, PageContext page){
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		addCookie(cookieName, cookieValue, cookieMaxAge, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param cookieMaxAge
	 * @param cookieDomain
	 * @param cookiePath
	 * @param page
	 */
	public static void addCookie(String cookieName, String cookieValue, int cookieMaxAge, String cookieDomain, String cookiePath, PageContext page){
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		addCookie(cookieName, cookieValue, cookieMaxAge, cookieDomain, cookiePath, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param request
	 * @param response
	 */
	public static void addCookie(String cookieName, String cookieValue, HttpServletRequest request, HttpServletResponse response) {
		addCookie(cookieName, cookieValue, -1,request, response);
	}
	

	/**
	 * 通过response设置CookieName和CookieValue
	 * 
	 * @param cookieName
	 * @param cookieValue
	 * @param cookieDomain
	 * @param cookiePath
	 * @param request
	 * @param response
	 */
	public static void addCookie(String cookieName, String cookieValue, String cookieDomain, String cookiePath, HttpServletRequest request, HttpServletResponse response) {
		addCookie(cookieName, cookieValue, -1, cookieDomain, cookiePath,request, response);
	}

	/**
	 * 设置cookie。
	 * @param cookieName cookie名称
	 * @param cookieValue cookie的值
	 * @param cookieMaxAge cookie的生命周期，以秒为单位
	 * @param request 请求
	 * @param response 响应
	 */
	public static void addCookie(String cookieName, String cookieValue, int cookieMaxAge, HttpServletRequest request, HttpServletResponse response) {
		addCookie(cookieName, cookieValue, cookieMaxAge, null, request.getContextPath(), request, response);
	}
	/**
	 * 设置cookie，路径为空时取自请求的上下文路径
	 * @param cookieName cookie名称
	 * @param cookieValue cookie的值
	 * @param cookieMaxAge cookie的生命周期，以秒为单位
	 * @param cookieDomain cookie的领域
	 * @param cookiePath cookie的路径
	 * @param request 请求
	 * @param response 响应
	 */
	public static void addCookie(String cookieName, String cookieValue, int cookieMaxAge, String cookieDomain, String cookiePath, HttpServletRequest request, HttpServletResponse response) {
		// Without a response there is nothing to write to, and the call is silently ignored.
		if (response == null)
			return;
		Cookie cookie = new Cookie(cookieName, cookieValue);
		
		// The domain is set only when non-blank; otherwise the browser scopes the cookie to the
		// host that set it.
		if(StringUtil.isNotBlank(cookieDomain)){
			cookie.setDomain(cookieDomain);
		}

		// 获取上下文的路径
		String contextPath = request.getContextPath().trim();
		// The path is the given one when not blank, else the request's context path after trimming,
		// or "/" when that is empty. For example, context "/ibps" gives path "/ibps". The request
		// must not be null here.
		String path = StringUtil.isNotBlank(cookiePath) ? cookiePath : (StringUtil.isNotEmpty(contextPath) ? contextPath : "/");
		cookie.setPath(path);
		// A negative max age, as the short overloads pass with -1, makes a session cookie that
		// lasts until the browser closes. A max age of 0 tells the browser to delete the cookie.
		cookie.setMaxAge(cookieMaxAge);// 保持时间
		response.addCookie(cookie);
	}
    
	/**
	 * 删除cookie。
	 * @param c_name cookie名
	 * @param page jsp页面对象
	 */
	public static void delCookie(String c_name, PageContext page) {
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		delCookie(c_name, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 删除cookie。
	 * @param cookieName cookie名
	 * @param cookieDomain 对应的cookie属性,需要保持一致
	 * @param cookiePath 对应的cookie属性，需要保持一致
	 * @param page jsp页面对象
	 */
	public static void delCookie(String cookieName, String cookieDomain, String cookiePath, PageContext page) {
		HttpServletResponse response = (HttpServletResponse)page.getResponse();
		delCookie(cookieName,cookieDomain,cookiePath, (HttpServletRequest)page.getRequest(), response);
	}
	
	/**
	 * 删除cookie。
	 * @param cookieName cookie名
	 * @param request 请求
	 * @param response 响应
	 */
	public static void delCookie(String cookieName, HttpServletRequest request,HttpServletResponse response) {
		// Deletion is an overwrite with an empty value and max age 0. The browser drops the cookie
		// only when name, domain and path match the one it holds.
		addCookie(cookieName, "", 0, request, response);
	}
	
	/**
	 * 删除cookie。
	 * @param cookieName cookie名
	 * @param cookieDomain 对应的cookie属性,需要保持一致
	 * @param cookiePath 对应的cookie属性，需要保持一致
	 * @param request 请求
	 * @param response 响应
	 */
	public static void delCookie(String cookieName,String cookieDomain,String cookiePath, HttpServletRequest request,HttpServletResponse response) {
		addCookie(cookieName, "", 0,cookieDomain,cookiePath,request,response);
	}
		
	/**
	 * 根据CookieName来找对应的CookieValue
	 * 
	 * @param cookieName
	 * @param page
	 */
	public static String getValueByName(String cookieName, PageContext page) {
		return getValueByName(cookieName, (HttpServletRequest)page.getRequest());
	}
	
	/**
	 * 根据CookieName来找对应的CookieValue(当存在多个cookie name相同)
	 * 
	 * @param cookieName
	 *        cookie名称
     * @param cookieDomain
     *        cookie对应的domain
     * @param cookiePath
     *        cookie对应的path 
     * @param page       
	 * @return  cookie名称对应的值
	 */
	public static String getValueByName(String cookieName, String cookieDomain, String cookiePath, PageContext page) {
		return getValueByName(cookieName, cookieDomain, cookiePath, (HttpServletRequest)page.getRequest());
	}
	/**
	 * 根据CookieName来找对应的CookieValue
	 * 
	 * @param cookieName
	 * @param request
	 */
	public static String getValueByName(String cookieName, HttpServletRequest request) {
		// A null request gives "", while a request with no cookies or no match gives null, so
		// callers should handle both.
		if (request == null) {
			return "";
		}
		String cook_val = null;
		Cookie[] cookies = request.getCookies();// 从Cookie数组中取值
		if (cookies == null)
			return null;
		// When several cookies share the name, the first one in the request wins.
		for (int i = 0; i < cookies.length; i++) {
			Cookie cook = cookies[i];
			String cook_name = cook.getName();
			if (cook_name.equals(cookieName)) {
				cook_val = cook.getValue();
				break;
			}
		}

		return cook_val;
	}
	/**
	 * 根据CookieName来找对应的CookieValue(当存在多个cookie name相同)
	 * 
	 * @param cookieName
	 *        cookie名称
     * @param cookieDomain
     *        cookie对应的domain
     * @param cookiePath
     *        cookie对应的path 
	 * @param request
	 * @return  cookie名称对应的值
	 */
	public static String getValueByName(String cookieName, String cookieDomain, String cookiePath, HttpServletRequest request) {
		if (request == null) {
			return "";
		}
		String cook_val = null;
		Cookie[] cookies = request.getCookies();// 从Cookie数组中取值
		if (cookies == null)
			return null;
		for (int i = 0; i < cookies.length; i++) {
			Cookie cook = cookies[i];
			String cookDomain = cook.getDomain();
			String cookPath = cook.getPath();
			String cook_name = cook.getName();
			// 请求中的cookie通常不带domain和path，这里按可为空比较
			if (Objects.equals(cookDomain, cookieDomain) && Objects.equals(cookPath, cookiePath) && cook_name.equals(cookieName)) {
				cook_val = cook.getValue();
				break;
			}
		}

		return cook_val;
	}
	
	/**
	 * 判断cookie是否存在
	 * 
	 * @param cookieName
	 * @param page
	 */
	public static boolean isExistByName(String cookieName, PageContext page) {
		return isExistByName(cookieName, (HttpServletRequest)page.getRequest());
	}
	
	/**
	 * 判断cookie是否存在
	 * @param cookieName cookie名称
     * @param cookieDomain cookie对应的domain
     * @param cookiePath cookie对应的path 
     * @param page jsp页面对象
	 */
	public static boolean isExistByName(String cookieName, String cookieDomain, String cookiePath, PageContext page) {
		return isExistByName(cookieName, cookieDomain, cookiePath, (HttpServletRequest)page.getRequest());
	}
	
	/**
	 * 判断cookie是否存在
	 * @param cookieName cookie名称
	 * @param request 请求
	 */
	public static boolean isExistByName(String cookieName, HttpServletRequest request) {
		// The request must not be null.
		boolean result = false;
		Cookie[] cookies = request.getCookies();// 从Cookie数组中取值
		if (cookies == null)
			return false;
		for (int i = 0; i < cookies.length; i++) {
			Cookie cook = cookies[i];
			String cook_name = cook.getName();
			if (cook_name.equals(cookieName)) {
				result = true;
				break;
			}
		}

		return result;
	}
	/**
	 * 判断cookie是否存在
	 * @param cookieName cookie名称
     * @param cookieDomain cookie对应的domain
     * @param cookiePath cookie对应的path 
	 * @param request 请求
	 */
	public static boolean isExistByName(String cookieName, String cookieDomain, String cookiePath, HttpServletRequest request) {
		boolean result = false;
		Cookie[] cookies = request.getCookies();// 从Cookie数组中取值
		if (cookies == null)
			return false;
		for (int i = 0; i < cookies.length; i++) {
			Cookie cook = cookies[i];
			String cookDomain = cook.getDomain();
			String cookPath = cook.getPath();
			String cook_name = cook.getName();
			// 请求中的cookie通常不带domain和path，这里按可为空比较
			if (Objects.equals(cookDomain, cookieDomain) && Objects.equals(cookPath, cookiePath) && cook_name.equals(cookieName)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
