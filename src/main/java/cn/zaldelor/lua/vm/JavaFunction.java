package cn.zaldelor.lua.vm;

/** A Java function callable from Lua. Returns how many values it pushed on the frame. */
public interface JavaFunction {

	int call(LuaCallFrame frame, int nArguments);
}
