package cn.zaldelor.lua.vm;

/** A new empty table made in Java. */
public class LuaTableImpl extends LuaTable {

	public LuaTableImpl() {
		super(new org.luaj.vm2.LuaTable());
	}
}
