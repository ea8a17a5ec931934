/*
 * Checks whether a URL starts with a controller path declared by @RequestMapping on classes loaded
 * by a given object's class loader, read through reflection. It also rebuilds a URL with the
 * request's parameters as an encoded query string.
 */
package com.lc.ibps.base.web.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.UriUtils;

/**
 * 请求映射相关的常用方法类
 */
public class ReqMappingUtil {
	/**
	 *  通过URL地址扫描所有加了注释@RequestMapping所在类RequestMapping里有指定请求地址的信息
	 * @param url 根据URL指定的内容扫描查看此URL地址是否存在
	 * @param obj 用于取得类加载器的对象
	 * @return URL地址是否存在
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings({ "unchecked"})
	public static boolean annotationScan(String url, Object obj) throws IllegalAccessException {
		try {
			// Reads the private "classes" field of ClassLoader, the Vector of classes this loader
			// has defined; classes from parent loaders are not scanned.
			Field classesField = ClassLoader.class.getDeclaredField("classes");
			classesField.setAccessible(true);
			Vector<Class<?>> classes = (Vector<Class<?>>) classesField.get(obj.getClass().getClassLoader());
			// The loop walks a copy, so classes loaded while it reads annotations do not change
			// the list being iterated.
			ArrayList<Class<?>> classList = new ArrayList<Class<?>>(classes);

			for (Class<?> cl : classList) {
				boolean hasAnnotation = cl.getAnnotation(RequestMapping.class) != null;//查看根据根目录URL下的@RequestMapping注释
				if (hasAnnotation) {
					RequestMapping reqMapping = cl.getAnnotation(RequestMapping.class);
					// path takes precedence over value, and only the first entry counts; classes
					// without either are skipped.
					String[] beforeUrls = reqMapping.path().length> 0?reqMapping.path():reqMapping.value();
					if (beforeUrls.length == 0) {
						continue;
					}
					String beforeUrl = beforeUrls[0];
					Method[] methods = cl.getDeclaredMethods();
					//循环判断函数的注释
					for (Method m : methods) {
						RequestMapping methodReqMapping = m.getAnnotation(RequestMapping.class);
						if(methodReqMapping == null){
							continue;
						}
						String[] afterUrls = methodReqMapping.path().length> 0?methodReqMapping.path():methodReqMapping.value();
						if(afterUrls.length == 0){
							continue;
						}
						String afterUrl = afterUrls[0];
						// Prefix match on class path plus method path: class "/platform" and
						// method "/user/list.htm" match "/platform/user/list.htm?id=1".
						if (url.startsWith(beforeUrl + afterUrl)) {
							return true;
						}
					}
				}
			}

		} catch (NoSuchFieldException e) {
			// If the field cannot be found, the stack trace is printed and the method returns
			// false.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取请求的URL地址及参数放到URL中
	 * @param url
	 * @param request
	 * @return 带参数的URL地址
	 */
	public static String getUrl(String url,HttpServletRequest request){
		Map<String,String[]> map = request.getParameterMap();
		Set<Map.Entry<String, String[]>> set = map.entrySet();
		Iterator<Map.Entry<String, String[]>> it = set.iterator();
		StringBuffer sb = new StringBuffer();
		String paramLine="";
		while(it.hasNext()){
			Map.Entry<String, String[]> entry = it.next();
			// The key is encoded once and reused for each of its values.
			String key = UriUtils.encode(entry.getKey(), StandardCharsets.UTF_8);
			String[] values = entry.getValue();
			// Every value of a key is appended, name and value URL-encoded in UTF-8. For example,
			// a=[1,2] and b=[x] give url?a=1&a=2&b=x. The trailing "&" is cut off, and with no
			// parameters the url is returned unchanged.
			for(String value:values){
				sb.append(key+"="+UriUtils.encode(value, StandardCharsets.UTF_8)+"&");
			}
		}
		paramLine = sb.toString();
		if(paramLine.length()>0){
			url=url+"?"+paramLine.substring(0,paramLine.lastIndexOf("&"));
		}
		return url;
	}
	
	
	
}
