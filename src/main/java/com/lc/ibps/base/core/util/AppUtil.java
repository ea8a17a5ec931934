/*
 * Keeps the injected ApplicationContext in a static field so static calls anywhere can look up
 * beans.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 取得Spring容器中的bean。本类须作为bean注册到容器中，容器会把自身交给它。
 */
public class AppUtil implements ApplicationContextAware {

	/**
	 * Null until the container calls setApplicationContext, so getBean before that throws
	 * NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	public static Object getBean(String beanId) {
		return context.getBean(beanId);
	}

	public static <T> T getBean(Class<T> beanClass) {
		return context.getBean(beanClass);
	}
}
