/*
 * Lua-callable function that ignores its arguments and returns the game's current width and height
 * to Lua as two numbers.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;

final class ScreenSizeGetter
  implements JavaFunction
{
  ScreenSizeGetter(Game game)
  {
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    frame.push(new Object[] { Double.valueOf(Game.WIDTH), Double.valueOf(Game.HEIGHT) });
    return 2;
  }
}
