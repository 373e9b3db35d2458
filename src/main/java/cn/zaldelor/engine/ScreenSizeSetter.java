/*
 * Lua-callable function that overwrites the game's static width, height, horizontal scale and
 * vertical scale from its first four arguments, in that order.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;

final class ScreenSizeSetter
  implements JavaFunction
{
  ScreenSizeSetter(Game game)
  {
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    // Width and height are truncated to int, so 800.9 becomes 800, while both scales keep their
    // fraction as floats.
    Game.WIDTH = BaseLib.rawTonumber(frame.get(0)).intValue();
    Game.HEIGHT = BaseLib.rawTonumber(frame.get(1)).intValue();
    Game.SCALE_W = BaseLib.rawTonumber(frame.get(2)).floatValue();
    Game.SCALE_H = BaseLib.rawTonumber(frame.get(3)).floatValue();
    return 0;
  }
}
