/*
 * Lua-callable function that ignores its arguments, asks the game to save and returns no values to
 * Lua.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;

final class LuaSaveFunction
  implements JavaFunction
{
  private Game game;

  LuaSaveFunction(Game game)
  {
    this.game = game;
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    this.game.save();
    return 0;
  }
}
