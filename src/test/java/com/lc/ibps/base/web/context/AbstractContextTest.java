/*
 * Pins down how ExampleContext, over a fresh Spring context built in setUp, behaves. Each test
 * starts with admin reachable through token "token-1" and ends with cleanAll, so the next test on
 * the same thread starts from the defaults. The tests cover values read back after being set, the
 * lookup order for org and ip (this thread's value, then the shared cache, then the loader), the
 * handling of null and blank input, how clearCurrentUser differs from cleanAll, what renew writes
 * to the cache, and isolation between threads.
 */
package com.lc.ibps.base.web.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.example.Example;
import com.lc.ibps.base.web.example.Example.ExampleContext;
import com.lc.ibps.base.web.example.Example.ExampleUser;
import com.lc.ibps.base.web.example.Example.MapCache;
import com.lc.ibps.base.web.example.Example.Party;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AbstractContextTest {

	private final ExampleContext context = new ExampleContext();
	private final ExampleUser admin = new ExampleUser("1", "admin", "Administrator", true, new Party("org"), new Party("position"));
	private MapCache cache;

	@Before
	public void setUp() {
		// Each call builds a new Spring context with an empty MapCache and points AppUtil at it,
		// so cache entries never carry over between tests.
		Example.springContext();
		// The cast holds because springContext registers a MapCache under the name "iCache".
		cache = (MapCache) AppUtil.getBean("iCache");
		admin.setIp("127.0.0.1");
		// Makes admin reachable by token; nothing is current until a test sets that token or the
		// user.
		context.users.put("token-1", admin);
	}

	@After
	public void tearDown() {
		context.cleanAll();
	}

	/**
	 * Builds the same key the context's writers use: the generator prefixes "example:", so
	 * key("current.org:admin") gives "example:current.org:admin".
	 */
	private static String key(String key) {
		return AppUtil.getBean(ICacheKeyGenerator.class).generate(key).getDefKey();
	}

	@Test
	public void valuesSetAreReadBack() {
		// Before any setLocale the context reports zh_CN as its default.
		assertEquals(new Locale("zh", "CN"), context.getLocale());
		context.setLocale(Locale.US);
		context.setCurrentUser(admin);
		context.setCurrentPosition(admin.position);
		context.setCurrentTenantId("t1");
		context.setCurrentTenantIds("t1,t2");
		context.setCurrentAccessToken("token-1");
		context.setId("request-1");
		assertEquals(Locale.US, context.getLocale());
		// The four values are joined so one assert checks them all; isSuper follows admin's true
		// flag.
		assertEquals("1 admin Administrator true", context.getCurrentUserId() + " " + context.getCurrentUserAccount() + " "
				+ context.getCurrentUserFullName() + " " + context.isSuper());
		assertSame(admin.position, context.getCurrentPosition());
		assertEquals("t1 t1,t2", context.getCurrentTenantId() + " " + context.getCurrentTenantIds());
		assertEquals("token-1 request-1", context.getCurrentAccessToken() + " " + context.getId());
	}

	@Test
	public void readsThreadMapThenSharedCacheThenLoader() {
		context.setCurrentAccessToken("token-1");
		// No user was set, so getCurrentUser goes to the loader, which finds admin by token-1.
		assertSame(admin, context.getCurrentUser());
		assertSame(admin.org, context.getCurrentOrg());
		Party cached = new Party("cached");
		cache.put(key("current.org:admin"), cached);
		// A value placed in the shared cache does not replace the org already held for this
		// thread.
		assertSame(admin.org, context.getCurrentOrg());
		context.clearCurrentUser();
		// The token is set again so the user, and with it the account in the cache key, can be
		// found.
		context.setCurrentAccessToken("token-1");
		// With the thread's values cleared, the org now comes from the cache and not from the
		// loader.
		assertSame(cached, context.getCurrentOrg());

		assertEquals("127.0.0.1", context.getCurrentUserIp());
		// Reading the ip is expected to also store it in the cache under current.ip plus the
		// account.
		assertEquals("127.0.0.1", cache.getByKey(key("current.ip:admin")));
		context.clearCurrentUser();
		cache.put(key("current.ip:admin"), "127.0.0.2");
		context.setCurrentAccessToken("token-1");
		assertEquals("127.0.0.2", context.getCurrentUserIp());
	}

	@Test
	public void emptyInputIsIgnoredAndMissesGiveNull() {
		// With neither token nor user, the reads give null, and isSuper gives false rather than
		// throwing.
		assertNull(context.getCurrentUser());
		assertNull(context.getCurrentUserId());
		assertFalse(context.isSuper());
		assertNull(context.getCurrentUserIp());
		context.setCurrentAccessToken("token-1");
		// A user is found now, but no tenant was set and ExampleContext defines no tenant loader,
		// so both stay null.
		assertNull(context.getCurrentTenantId());
		assertNull(context.getCurrentTenantIds());

		// Each of these null, empty or blank values is expected to be ignored, leaving any earlier
		// value in place.
		context.setCurrentUser(null);
		context.setCurrentOrg(null);
		context.setLocale(null);
		context.setCurrentUserIp(" ");
		context.setCurrentAccessToken("");
		context.setId(" ");
		context.setCurrentTenantId("");
		context.setCurrentTenantIds(" ");
		context.addVar("k", "");
		assertEquals("token-1", context.getCurrentAccessToken());
		assertEquals("127.0.0.1", context.getCurrentUserIp());
		// The blank id was dropped, and no id was set before it.
		assertNull(context.getId());
		assertNull(context.getCurrentTenantId());
		// addVar with an empty string stores nothing.
		assertNull(context.getVar("k"));
	}

	@Test
	public void clearCurrentUserKeepsLocaleAndVarsWhereCleanAllDropsThem() {
		context.setLocale(Locale.US);
		context.addVar("k", 1);
		context.setCurrentUser(admin);
		// clearCurrentUser removes the user but keeps the locale and the variables.
		context.clearCurrentUser();
		assertNull(context.getCurrentUser());
		assertEquals(Locale.US, context.getLocale());
		assertEquals(1, context.getVar("k"));
		context.cleanVar("k");
		assertNull(context.getVar("k"));
		context.addVar("k", 1);
		context.cleanAll();
		// cleanAll drops the locale too, so it falls back to the zh_CN default.
		assertEquals(new Locale("zh", "CN"), context.getLocale());
		assertNull(context.getVar("k"));
	}

	@Test
	public void renewWritesEachPresentValueToTheCache() {
		Party org = new Party("set");
		context.setCurrentAccessToken("token-1");
		context.setCurrentOrg(org);
		context.setCurrentTenantId("t1");
		context.setCurrentTenantIds("t1,t2");
		// These reads load the position and ip for this thread so renew has values to write.
		context.getCurrentPosition();
		context.getCurrentUserIp();
		// Emptying the cache first proves the entries below come from renew and not from the
		// earlier reads.
		cache.clear();
		context.renew();
		// Each key is the writer's prefix plus the account admin, passed through the generator.
		assertSame(org, cache.getByKey(key("current.org:admin")));
		assertSame(admin.position, cache.getByKey(key("current.position:admin")));
		assertEquals("127.0.0.1", cache.getByKey(key("current.ip:admin")));
		assertEquals("t1", cache.getByKey(key("current.tenant.id:admin")));
		assertEquals("t1,t2", cache.getByKey(key("current.tenant.ids:admin")));
	}

	@Test
	public void threadsDoNotSeeEachOthersValues() throws Exception {
		context.setCurrentAccessToken("token-1");
		context.setId("main");
		AtomicReference<String> seen = new AtomicReference<String>();
		// The new thread starts with none of main's values, and its own setId and cleanAll must
		// not reach main.
		Thread other = new Thread(() -> {
			seen.set(context.getCurrentAccessToken() + " " + context.getId());
			context.setId("other");
			context.cleanAll();
		});
		other.start();
		other.join();
		// "null null" is what joining two null reads gives.
		assertEquals("null null", seen.get());
		assertEquals("main", context.getId());
	}
}
