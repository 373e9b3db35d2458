/*
 * Runnable that tries to open the private file ".GameData" through the Android application, then
 * reports the outcome through two flags on the game: callbackResult says whether the open
 * succeeded, and callbackDone marks that the check has finished.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.FileInputStream;
import java.io.IOException;

// Checks whether the saved game data file exists and reports the result back to the game.
final class GameDataChecker
  implements Runnable
{
  private Game game;
  private final AndroidApplication application;

  GameDataChecker(Game game, AndroidApplication application)
  {
    this.game = game;
    this.application = application;
  }

  public final void run()
  {
    FileInputStream stream = null;
    try
    {
      stream = this.application.openFileInput(".GameData");
      if (stream != null)
        this.game.callbackResult = true;
    }
    catch (Throwable e)
    {
      // Any failure to open, such as a missing file, reports false.
      this.game.callbackResult = false;
    }
    finally
    {
      try
      {
        if (stream != null)
          stream.close();
        // Raised only after the stream is closed, so a caller polling this flag finds
        // callbackResult already set.
        this.game.callbackDone = true;
      }
      catch (IOException e)
      {
      }
    }
  }
}
