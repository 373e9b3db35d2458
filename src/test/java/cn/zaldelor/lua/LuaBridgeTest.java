/*
 * Drives the Lua 5.1 bridge end to end. A one-time setup compiles SRC to bytecode on the class
 * path with the external luac5.1 tool, and each test loads that bytecode with
 * loadByteCodeFromResource and calls its functions through LuaState.call. The tests cover chunk
 * environments, nil arguments and results, errors surfacing as RuntimeException, tables passed by
 * reference, JavaFunction frames, coroutines seen as LuaThread, and BaseLib's raw conversions.
 */
package cn.zaldelor.lua;

import static org.junit.Assert.*;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.lua.vm.LuaTableImpl;
import cn.zaldelor.lua.vm.LuaThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class LuaBridgeTest {

	/**
	 * Each Lua function probes one bridge behaviour. first returns its third and then its first
	 * argument; fail raises its message at level 0, with no position added; apply keeps three
	 * results of f in a table; put stores into t and returns its length; co runs f inside a new
	 * coroutine, passing that coroutine and 5.
	 */
	static final String SRC = "seen = tag\n"
			+ "function first(a, b, c) return c, a end\n"
			+ "function fail(m) error(m, 0) end\n"
			+ "function apply(f, x, y) local a, b, c = f(x, y) return {a, b, c} end\n"
			+ "function put(t, k, v) t[k] = v return #t end\n"
			+ "function co(f) local c = coroutine.create(function() f(coroutine.running(), 5) end) coroutine.resume(c) return c end\n";

	/**
	 * Receives what Lua's print writes, through the auto-flushing PrintStream given to the state.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final LuaState L = new LuaState(new PrintStream(out, true));
	/**
	 * Set by the JavaFunction in the coroutine test while it runs inside the coroutine.
	 */
	LuaThread waiting;

	// Compiles SRC with luac5.1 into the class-path root, as the build does for the game's scripts.
	@BeforeClass
	public static void compile() throws Exception {
		// getResource("/") must resolve to a directory for toURI to give a file path; the "-"
		// argument makes luac read the source from stdin.
		File dest = new File(new File(LuaBridgeTest.class.getResource("/").toURI()), "bridge.luac");
		Process p = new ProcessBuilder("luac5.1", "-o", dest.getPath(), "-").start();
		p.getOutputStream().write(SRC.getBytes("UTF-8"));
		p.getOutputStream().close();
		// A nonzero exit from luac fails the whole class before any test runs.
		assertEquals(0, p.waitFor());
	}

	Object run(String fn, Object a1, Object a2, Object a3) {
		// The function is looked up raw in the state's own environment, so load must have run
		// first. Only the first Lua result comes back.
		return L.call(L.getEnvironment().rawget(fn), a1, a2, a3);
	}

	void load() {
		// Running the chunk with the global environment defines SRC's functions there.
		L.call(L.loadByteCodeFromResource("bridge.luac", L.getEnvironment()), null, null, null);
	}

	@Test
	public void chunkRunsInGivenEnv() {
		LuaTable env = new LuaTableImpl();
		env.rawset("tag", 7);
		assertNull(L.call(L.loadByteCodeFromResource("bridge.luac", env), null, null, null));
		assertEquals(7.0, env.rawget("seen"));
		assertTrue(env.rawget("first") instanceof LuaClosure);
		// The chunk's globals went only into env, not into the state's environment.
		assertNull(L.getEnvironment().rawget("first"));
	}

	@Test
	public void callPassesNilsAndReturnsFirstResult() {
		load();
		assertEquals("z", run("first", "a", null, "z"));
		// first returns c and then a; with c nil, the first result is null even though a is set.
		assertNull(run("first", "a", null, null));
		run("print", "hi", 1.5, null);
		// print separates arguments with tabs and shows the Java null passed as the third argument
		// as nil.
		assertEquals("hi\t1.5\tnil", out.toString().trim());
	}

	@Test
	public void luaErrorIsRuntimeException() {
		load();
		try {
			run("fail", "boom", null, null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("boom"));
		}
	}

	@Test
	public void tablesAndObjectsPassByReference() {
		load();
		LuaTable t = new LuaTableImpl();
		t.rawset(1, "a");
		Object view = new Object();
		// The length after storing at index 2 is 2, returned as a Lua number, so it arrives as a
		// Double.
		assertEquals(2.0, run("put", t, 2, view));
		assertSame(view, t.rawget(2));
		assertEquals(2, t.len());
		run("put", t, "k", true);
		assertEquals(Boolean.TRUE, t.rawget("k"));
	}

	@Test
	public void javaFunctionGetsArgsAndReturnsPushedValues() {
		load();
		JavaFunction f = (frame, n) -> {
			// apply calls f with two arguments, so n is 2 and slot 0 holds "s". The results 2.0,
			// "s", false show that pushing an array adds each element as its own value.
			frame.push(new Object[] { (double) n, frame.get(0) });
			frame.push(frame.get(1));
			return 3;
		};
		LuaTable r = (LuaTable) run("apply", f, "s", false);
		assertEquals(2.0, r.rawget(1));
		assertEquals("s", r.rawget(2));
		assertEquals(Boolean.FALSE, r.rawget(3));
		// Returning more values than were pushed gives nils.
		r = (LuaTable) run("apply", (JavaFunction) (frame, n) -> 2, 1, 2);
		// With nothing pushed, all three of apply's locals are nil and the table stays empty.
		assertEquals(0, r.len());
		L.getEnvironment().rawset("jf", f);
		assertSame(f, L.getEnvironment().rawget("jf"));
	}

	@Test
	public void coroutineIsSameLuaThreadWithItsEvent() {
		load();
		// The coroutine runs until f returns, so waiting and its event are set before co hands
		// back the thread.
		LuaThread t = (LuaThread) run("co", (JavaFunction) (frame, n) -> {
			waiting = (LuaThread) frame.get(0);
			waiting.setEvent(BaseLib.rawTonumber(frame.get(1)).intValue());
			return 0;
		}, null, null);
		assertSame(waiting, t);
		// The thread passed through Lua comes back as the same Java object.
		assertSame(t, run("first", null, null, t));
		assertEquals(5, t.getEvent());
	}

	@Test
	public void rawTostringAndRawTonumber() {
		assertEquals("3", BaseLib.rawTostring(3.0));
		assertEquals("1.5", BaseLib.rawTostring(1.5));
		assertEquals("a", BaseLib.rawTostring("a"));
		// A boolean has no raw string form, so the result is null.
		assertNull(BaseLib.rawTostring(true));
		// A hex string with surrounding spaces converts; trailing junk such as "1x", or null,
		// gives null.
		assertEquals(16.0, BaseLib.rawTonumber(" 0x10 "), 0);
		assertEquals(2.5, BaseLib.rawTonumber(2.5), 0);
		assertNull(BaseLib.rawTonumber("1x"));
		assertNull(BaseLib.rawTonumber(null));
	}
}
