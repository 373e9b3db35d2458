package cn.zaldelor.lua.stdlib;

import org.luaj.vm2.LuaValue;

/** Lua's tostring and tonumber for strings and numbers only. */
public final class BaseLib {

	private BaseLib() {
	}

	/** A string as it is, a number as Lua writes it, else null. */
	public static String rawTostring(Object o) {
		if (o instanceof String)
			return (String) o;
		return o instanceof Double ? LuaValue.valueOf((Double) o).tojstring() : null;
	}

	/** A number, or a string Lua reads as a number, as a Double; else null. */
	public static Double rawTonumber(Object o) {
		if (o instanceof Double)
			return (Double) o;
		if (!(o instanceof String))
			return null;
		LuaValue n = LuaValue.valueOf((String) o).tonumber();
		return n.isnil() ? null : n.todouble();
	}
}
