/*
 * Lua-callable function that takes a thread and a number from its first two arguments, stores the
 * number as the thread's event and hands the thread to the game.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;
import cn.zaldelor.lua.vm.LuaThread;

final class CoroutineBinder
  implements JavaFunction
{
  private Game game;

  CoroutineBinder(Game game)
  {
    this.game = game;
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    LuaThread thread = (LuaThread)frame.get(0);
    // The number is truncated through long to int, so 2.7 becomes 2.
    thread.setEvent((int)BaseLib.rawTonumber(frame.get(1)).longValue());
    this.game.setCoroutine(thread);
    return 0;
  }
}
