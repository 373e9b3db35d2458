package cn.zaldelor.lua.vm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.luaj.vm2.Varargs;

/** The arguments of a JavaFunction call and the values it pushes back. */
public class LuaCallFrame {

	private final Varargs args;
	final List<Object> pushed = new ArrayList<Object>();

	LuaCallFrame(Varargs args) {
		this.args = args;
	}

	/** Argument i, from 0. */
	public Object get(int i) {
		return LuaState.toJava(args.arg(i + 1));
	}

	public void push(Object... values) {
		pushed.addAll(Arrays.asList(values));
	}
}
