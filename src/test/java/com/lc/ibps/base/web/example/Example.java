/*
 * Besides being runnable on its own, it supplies the fixtures that AbstractContextTest and
 * ReqMappingUtilTest reuse: its classes and springContext. springContext must run before any
 * AppUtil lookup, because the cache writers and the tests reach iCache and the key generator only
 * through AppUtil. Data flows from the setters into AbstractContext. The cache* overrides push
 * values into MapCache under a prefix plus the current account, passed through the registered
 * generator. The loaders resolve the user from the users map by access token, then read the org
 * and position off that user. main drives these pieces with Spring's servlet mocks and prints each
 * result.
 */
package com.lc.ibps.base.web.example;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.web.context.AbstractContext;
import com.lc.ibps.base.web.util.CookieUtil;
import com.lc.ibps.base.web.util.ReqMappingUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The README's example. It plays the library's caller: a Spring context with AppUtil, the shared
 * cache and its key generator, a subclass of AbstractContext, and a controller; then it runs every
 * job of CookieUtil, ReqMappingUtil and the context and prints what each returns.
 */
public class Example {

	/**
	 * The shared cache bean "iCache": a thread-safe map that the context's cache writers put into.
	 */
	public static class MapCache implements ICache<Object> {
		/**
		 * ConcurrentHashMap rejects null keys and values, so a cache writer called with null would
		 * throw NullPointerException here.
		 */
		private final Map<String, Object> map = new ConcurrentHashMap<String, Object>();

		@Override
		public boolean containKey(String key) {
			return map.containsKey(key);
		}

		@Override
		public Object getByKey(String key) {
			return map.get(key);
		}

		/**
		 * Not part of ICache; callers reach it by casting the iCache bean to MapCache.
		 */
		public void put(String key, Object value) {
			map.put(key, value);
		}

		public void clear() {
			map.clear();
		}
	}

	/**
	 * Its name is used only by toString, which is what main prints for orgs and positions.
	 */
	public static class Party implements PartyEntity {
		private final String name;

		public Party(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Extends AbstractPo to carry the ip; org and position are public so the loaders and tests can
	 * read them directly.
	 */
	public static class ExampleUser extends AbstractPo implements User {
		private final String userId, account, fullname;
		private final boolean isSuper;
		public final PartyEntity org, position;

		public ExampleUser(String userId, String account, String fullname, boolean isSuper, PartyEntity org, PartyEntity position) {
			this.userId = userId;
			this.account = account;
			this.fullname = fullname;
			this.isSuper = isSuper;
			this.org = org;
			this.position = position;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getAccount() {
			return account;
		}

		@Override
		public String getFullname() {
			return fullname;
		}

		@Override
		public boolean isSuper() {
			return isSuper;
		}
	}

	/**
	 * The loaders find the user by the current access token, and the org and position on that user;
	 * the writers put each value into iCache under the keys that AbstractContext reads.
	 */
	public static class ExampleContext extends AbstractContext {
		/** The users that this example holds, by access token. */
		public final Map<String, ExampleUser> users = new ConcurrentHashMap<String, ExampleUser>();

		/**
		 * Resolves the token to a user, stores it with setCurrentUser and returns it; a missing or
		 * unknown token stores and returns null. The null check is needed because
		 * ConcurrentHashMap.get(null) throws.
		 */
		@Override
		protected User updateCurrentUser() {
			String token = getCurrentAccessToken();
			ExampleUser user = token == null ? null : users.get(token);
			setCurrentUser(user);
			return user;
		}

		/**
		 * Takes the org from the current user, or null without one, and stores it before
		 * returning; the cast requires that user to be an ExampleUser.
		 */
		@Override
		protected PartyEntity updateCurrentOrg() {
			ExampleUser user = (ExampleUser) getCurrentUser();
			PartyEntity org = user == null ? null : user.org;
			setCurrentOrg(org);
			return org;
		}

		/**
		 * Same path as the org loader, reading the position instead.
		 */
		@Override
		protected PartyEntity updateCurrentPosition() {
			ExampleUser user = (ExampleUser) getCurrentUser();
			PartyEntity position = user == null ? null : user.position;
			setCurrentPosition(position);
			return position;
		}

		/**
		 * Key is the prefix plus the current account, passed through the generator: prefix
		 * "current.org:" with account admin gives "example:current.org:admin". Both beans are
		 * looked up on each call, so the latest springContext is used.
		 */
		private void cache(String keyPrefix, Object value) {
			CacheKey cacheKey = AppUtil.getBean(ICacheKeyGenerator.class).generate(keyPrefix + getCurrentUserAccount());
			((MapCache) AppUtil.getBean("iCache")).put(cacheKey.getDefKey(), value);
		}

		@Override
		protected void cacheCurrentUser(User user) {
			// AbstractContext reads no user from the cache: it loads it through updateCurrentUser.
		}

		@Override
		protected void cacheCurrentOrg(PartyEntity partyEntity) {
			cache("current.org:", partyEntity);
		}

		@Override
		protected void cacheCurrentPosition(PartyEntity partyEntity) {
			cache("current.position:", partyEntity);
		}

		/**
		 * The ip written here is what getCurrentUserIp later finds under current.ip: plus the
		 * account, as AbstractContextTest checks.
		 */
		@Override
		protected void cacheCurrentUserIp(String ip) {
			cache("current.ip:", ip);
		}

		@Override
		protected void cacheCurrentTenantId(String tenantId) {
			cache("current.tenant.id:", tenantId);
		}

		@Override
		protected void cacheCurrentTenantIds(String tenantIds) {
			cache("current.tenant.ids:", tenantIds);
		}
	}

	/**
	 * Class path /user combined with each method path gives /user/list and /user/get; list uses
	 * the path attribute and get the value attribute, so both forms are exercised.
	 */
	@RequestMapping("/user")
	public static class UserController {
		@RequestMapping(path = "/list")
		public void list() {
		}

		@RequestMapping("/get")
		public void get() {
		}
	}

	/**
	 * Each call builds and refreshes a new context; refreshing hands it to the AppUtil bean, which
	 * replaces the static context, so callers get a fresh, empty MapCache.
	 */
	public static GenericApplicationContext springContext() {
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.registerBean(AppUtil.class);
		spring.registerBean("iCache", MapCache.class);
		// The generator is a lambda that prefixes "example:", so "current.ip:admin" becomes
		// "example:current.ip:admin".
		spring.registerBean(ICacheKeyGenerator.class, () -> key -> new CacheKey("example:" + key));
		spring.refresh();
		return spring;
	}

	private static void show(String job, Object result) {
		System.out.println(job + ": " + result);
	}

	private static String describe(Cookie cookie) {
		return cookie.getName() + "=" + cookie.getValue() + " domain=" + cookie.getDomain() + " path=" + cookie.getPath() + " maxAge=" + cookie.getMaxAge();
	}

	public static void main(String[] args) throws Exception {
		springContext();

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/ibps");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext page = new MockPageContext(new MockServletContext(), request, response);
		// Domain is given and the path is null; CookieUtilTest expects the path then to fall back
		// to the context path, here /ibps.
		CookieUtil.addCookie("token", "token-1", 3600, "example.com", null, request, response);
		CookieUtil.addCookie("lang", "zh", page);
		// Deletion writes a cookie; CookieUtilTest expects it to have an empty value and max age
		// 0.
		CookieUtil.delCookie("theme", request, response);
		for (Cookie cookie : response.getCookies()) {
			show("cookie written", describe(cookie));
		}
		// Feeds the written cookies back as the request's cookies so the reads below find them.
		request.setCookies(response.getCookies());
		show("cookie token", CookieUtil.getValueByName("token", request));
		// This form must match domain and path as well as the name; token was written with
		// example.com and /ibps.
		show("cookie token on example.com/ibps", CookieUtil.getValueByName("token", "example.com", "/ibps", page));
		show("cookie missing", CookieUtil.getValueByName("missing", page));
		show("cookie lang exists", CookieUtil.isExistByName("lang", page));
		show("cookie lang exists on example.com", CookieUtil.isExistByName("lang", "example.com", "/ibps", request));

		Object controller = new UserController();
		// ReqMappingUtilTest expects true here and false for /user/save, which has no mapped
		// method.
		show("annotationScan /user/list", ReqMappingUtil.annotationScan("/user/list", controller));
		show("annotationScan /user/save", ReqMappingUtil.annotationScan("/user/save", controller));
		request.addParameter("id", "1", "2");
		request.addParameter("name", "admin");
		// getUrl appends every value in order, so this should print
		// /user/get?id=1&id=2&name=admin.
		show("getUrl", ReqMappingUtil.getUrl("/user/get", request));

		ExampleContext context = new ExampleContext();
		// Prints the zh_CN default, as AbstractContextTest expects.
		show("default locale", context.getLocale());
		context.setLocale(Locale.US);
		show("locale", context.getLocale());
		ExampleUser admin = new ExampleUser("1", "admin", "Administrator", true, new Party("org:head-office"), new Party("position:manager"));
		admin.setIp("127.0.0.1");
		context.users.put("token-1", admin);
		context.setCurrentAccessToken("token-1");
		context.setId("request-1");
		// Set directly, so this thread needs no loader for the user.
		context.setCurrentUser(admin);
		show("user", context.getCurrentUserId() + " " + context.getCurrentUserAccount() + " " + context.getCurrentUserFullName() + " super=" + context.isSuper());
		context.setCurrentOrg(admin.org);
		context.setCurrentPosition(admin.position);
		context.setCurrentUserIp("127.0.0.2");
		context.setCurrentTenantId("tenant-1");
		context.setCurrentTenantIds("tenant-1,tenant-2");
		show("org", context.getCurrentOrg());
		show("position", context.getCurrentPosition());
		show("ip", context.getCurrentUserIp());
		show("tenant", context.getCurrentTenantId() + " of " + context.getCurrentTenantIds());
		show("access token and id", context.getCurrentAccessToken() + " " + context.getId());

		// The other thread shares none of main's thread values; whatever org and ip it prints come
		// from iCache or, failing that, from the loaders, and its cleanAll touches only its own
		// values.
		Thread other = new Thread(() -> {
			context.setCurrentAccessToken("token-1");
			show("other thread: user from the loader", context.getCurrentUserAccount());
			show("other thread: org and ip from the shared cache", context.getCurrentOrg() + " " + context.getCurrentUserIp());
			context.cleanAll();
		});
		other.start();
		other.join();

		MapCache cache = (MapCache) AppUtil.getBean("iCache");
		// Emptied first so the printed org can only have come from renew.
		cache.clear();
		context.renew();
		show("after renew, org in the shared cache", cache.getByKey("example:current.org:admin"));

		context.addVar("page", 2);
		context.addVar("empty", "");
		// The empty string was not stored, so the second value prints as null.
		show("vars page and empty", context.getVar("page") + " " + context.getVar("empty"));
		context.clearCurrentUser();
		// The user prints as null while en_US and page 2 remain.
		show("after clearCurrentUser: user, locale, var page", context.getCurrentUser() + " " + context.getLocale() + " " + context.getVar("page"));
		context.cleanVar("page");
		show("after cleanVar: var page", context.getVar("page"));
		context.addVar("page", 3);
		context.cleanAll();
		// cleanAll resets the locale to the zh_CN default and drops the variable.
		show("after cleanAll: locale, var page", context.getLocale() + " " + context.getVar("page"));
	}
}
