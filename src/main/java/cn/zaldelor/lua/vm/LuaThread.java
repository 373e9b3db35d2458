package cn.zaldelor.lua.vm;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** A coroutine. One coroutine is always the same LuaThread while Java holds it, so its event stays. */
public class LuaThread {

	private static final Map<org.luaj.vm2.LuaThread, WeakReference<LuaThread>> THREADS = new WeakHashMap<org.luaj.vm2.LuaThread, WeakReference<LuaThread>>();

	final org.luaj.vm2.LuaThread thread;
	private int event;

	private LuaThread(org.luaj.vm2.LuaThread thread) {
		this.thread = thread;
	}

	static synchronized LuaThread of(org.luaj.vm2.LuaThread thread) {
		WeakReference<LuaThread> ref = THREADS.get(thread);
		LuaThread t = ref == null ? null : ref.get();
		if (t == null)
			THREADS.put(thread, new WeakReference<LuaThread>(t = new LuaThread(thread)));
		return t;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
