package cn.zaldelor.lua.vm;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** The LuaJ function that runs a JavaFunction; its results are the first n pushed values, nil where none was pushed. */
class JavaFunctionAdapter extends VarArgFunction {

	final JavaFunction f;

	JavaFunctionAdapter(JavaFunction f) {
		this.f = f;
	}

	public Varargs invoke(Varargs args) {
		LuaCallFrame frame = new LuaCallFrame(args);
		LuaValue[] results = new LuaValue[f.call(frame, args.narg())];
		for (int i = 0; i < results.length; i++)
			results[i] = i < frame.pushed.size() ? LuaState.toLua(frame.pushed.get(i)) : NIL;
		return varargsOf(results);
	}
}
