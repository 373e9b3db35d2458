/*
 * Wraps a LuaJ global table and converts values both ways between Java and Lua. toLua turns Java
 * objects into LuaJ values and toJava turns them back, so LuaTable, LuaClosure, LuaThread and
 * JavaFunction come back as the wrapper or function they started as. Loading a chunk and calling a
 * function from Java both pass through these two converters.
 */
package cn.zaldelor.lua.vm;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.jse.JsePlatform;

/** A Lua 5.1 state over LuaJ: the globals, chunk loading and calls from Java. */
public class LuaState {

	private final LuaTable env;

	public LuaState(PrintStream out) {
		// standardGlobals loads the standard libraries into a fresh table; the wrapper shares it,
		// so a rawset from Java is seen by Lua code.
		env = new LuaTable(JsePlatform.standardGlobals());
		// BaseLib.instance is a static field, so the last LuaState built decides where Lua's print
		// writes for all states.
		BaseLib.instance.STDOUT = out;
	}

	public LuaTable getEnvironment() {
		return env;
	}

	/** Loads the compiled chunk at class-path resource name, with env as its environment. */
	public LuaClosure loadByteCodeFromResource(String name, LuaTable env) {
		try (InputStream in = LuaState.class.getResourceAsStream("/" + name)) {
			return new LuaClosure(LoadState.load(in, name, env.table));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls fn with three arguments and returns its first result; Lua errors are LuaError (a RuntimeException). */
	public Object call(Object fn, Object a1, Object a2, Object a3) {
		// Each argument goes through toLua, so a null argument becomes nil; only the first result
		// is kept, and nil there comes back as null.
		return toJava(toLua(fn).invoke(LuaValue.varargsOf(new LuaValue[] { toLua(a1), toLua(a2), toLua(a3) })).arg1());
	}

	static LuaValue toLua(Object o) {
		if (o == null)
			return LuaValue.NIL;
		if (o instanceof Boolean)
			return LuaValue.valueOf((Boolean) o);
		if (o instanceof Number)
			return LuaValue.valueOf(((Number) o).doubleValue());
		if (o instanceof String)
			return LuaValue.valueOf((String) o);
		if (o instanceof LuaTable)
			return ((LuaTable) o).table;
		if (o instanceof LuaClosure)
			return ((LuaClosure) o).function;
		if (o instanceof LuaThread)
			return ((LuaThread) o).thread;
		// A new adapter is made on each conversion, but toJava unwraps it back to the same
		// JavaFunction.
		if (o instanceof JavaFunction)
			return new JavaFunctionAdapter((JavaFunction) o);
		// Any other object becomes userdata, which the default case below returns through
		// touserdata.
		return LuaValue.userdataOf(o);
	}

	static Object toJava(LuaValue v) {
		switch (v.type()) {
		case LuaValue.TNIL:
			return null;
		case LuaValue.TBOOLEAN:
			return v.toboolean();
		case LuaValue.TNUMBER:
			// Every Lua number comes back as a Double, the type BaseLib's rawTostring and
			// rawTonumber test for.
			return v.todouble();
		case LuaValue.TSTRING:
			return v.tojstring();
		case LuaValue.TTABLE:
			return new LuaTable((org.luaj.vm2.LuaTable) v);
		case LuaValue.TFUNCTION:
			return v instanceof JavaFunctionAdapter ? ((JavaFunctionAdapter) v).f : new LuaClosure((LuaFunction) v);
		case LuaValue.TTHREAD:
			// LuaThread.of keeps one wrapper per coroutine, so a stored event survives repeated
			// conversions.
			return LuaThread.of((org.luaj.vm2.LuaThread) v);
		default:
			return v.touserdata();
		}
	}
}
