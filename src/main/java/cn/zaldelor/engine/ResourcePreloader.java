/*
 * Lua-callable function that queues assets on the shared resource manager from a Lua array of path
 * strings, choosing the asset type from how each path ends.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.graphics.Texture;

final class ResourcePreloader
  implements JavaFunction
{
  ResourcePreloader(Game game)
  {
  }

  public final int call(LuaCallFrame frame, int argCount)
  {
    LuaTable table = (LuaTable)frame.get(0);
    // A nil or empty table queues nothing.
    if ((table != null) && (table.len() > 0))
      for (int i = 1; i <= table.len(); i++)
      {
        String path = BaseLib.rawTostring(table.rawget(i));
        // Plain suffix checks, so both "a.png" and "apng" match; paths with any other ending are
        // skipped.
        if (path.endsWith("xani"))
        {
          Game.resManager.load(path, Animation.class);
        }
        else if (path.endsWith("xmod"))
        {
          Game.resManager.load(path, ImageModule.class);
        }
        else if (path.endsWith("png"))
        {
          // Only textures get the data/ prefix; animation and module paths are passed as given.
          Game.resManager.load("data/" + path, Texture.class);
        }
      }
    return 0;
  }
}
