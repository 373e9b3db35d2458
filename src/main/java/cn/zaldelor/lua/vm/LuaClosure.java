package cn.zaldelor.lua.vm;

import org.luaj.vm2.LuaFunction;

/** A Lua function, called through LuaState.call. */
public class LuaClosure {

	final LuaFunction function;

	LuaClosure(LuaFunction function) {
		this.function = function;
	}
}
