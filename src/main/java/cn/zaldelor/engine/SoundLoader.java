/*
 * Lua-callable function that loads audio through the sound manager singleton: with two or more
 * arguments it loads one music track from a number and a name, otherwise it passes its first
 * argument to loadSound as a table.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;
import cn.zaldelor.lua.vm.LuaTable;

final class SoundLoader
  implements JavaFunction
{
  SoundLoader(Game game)
  {
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    SoundManager soundManager = SoundManager.getInstance();
    if (argCount >= 2)
      soundManager.loadMusic(BaseLib.rawTonumber(frame.get(0)).intValue(), BaseLib.rawTostring(frame.get(1)));
    else
      soundManager.loadSound((LuaTable)frame.get(0));
    return 0;
  }
}
