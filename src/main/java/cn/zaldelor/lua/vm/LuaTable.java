package cn.zaldelor.lua.vm;

/** A Lua table; wraps the LuaJ table, so Java and Lua share the same one. */
public class LuaTable {

	final org.luaj.vm2.LuaTable table;

	LuaTable(org.luaj.vm2.LuaTable table) {
		this.table = table;
	}

	public Object rawget(Object key) {
		return LuaState.toJava(table.rawget(LuaState.toLua(key)));
	}

	public Object rawget(int index) {
		return LuaState.toJava(table.rawget(index));
	}

	public void rawset(Object key, Object value) {
		table.rawset(LuaState.toLua(key), LuaState.toLua(value));
	}

	public void rawset(int index, Object value) {
		table.rawset(index, LuaState.toLua(value));
	}

	/** The length as Lua's # operator gives it. */
	public int len() {
		return table.length();
	}
}
