/*
 * Shows an Android dialog from the game, built from a layout chosen by type: the map, menu and
 * exit types share an alert layout with a title, a message and two buttons, while the progress
 * type shows a message that cannot be cancelled. The constructor runs the whole chain at once: it
 * inflates the view, fills in its texts in a bundled font, and then posts creation of the dialog
 * to the application's UI handler. Off Android nothing is shown. Only the exit type acts on OK,
 * stopping sound and quitting the app, and cancel reaches only the progress dialog.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.R;
import cn.zaldelor.game.view.GameMenu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class Dialog
{
  public static final int DIALOG_MAP = 0;
  public static final int DIALOG_MENU = 1;
  public static final int DIALOG_EXIT = 2;
  public static final int DIALOG_PROGRESSBAR = 3;
  /**
   * One of the DIALOG_ constants; any other value inflates no view, fills nothing and shows
   * nothing.
   */
  private int type;
  private String title;
  private String message;
  private String ok;
  private String back;
  /**
   * Holds only the progress dialog; an alert dialog lives as a local inside its posted task, so
   * cancel cannot reach it.
   */
  private AlertDialog dialog;
  /**
   * Both buttons are found by initAlertInfo and wired in createAlertDialog's task, so the text
   * setup has to run before that task.
   */
  private Button okButton;
  private Button backButton;
  private ProgressDialog progress;
  private GameMenu menu;

  public Dialog(GameMenu menu, int type, String title, String message, String ok, String back)
  {
    this.menu = menu;
    this.type = type;
    this.title = title;
    this.message = message;
    this.ok = ok;
    this.back = back;
    // Construction alone shows the dialog; after that, cancel is the only public call.
    showDialog();
  }

  private void showDialog()
  {
    if (Gdx.app.getType() == Application.ApplicationType.Android)
    {
      AndroidApplication app = (AndroidApplication)Gdx.app;
      View view = createView(app);
      // The font is loaded from the app's assets again for each dialog.
      Typeface typeface = Typeface.createFromAsset(app.getAssets(), "font/ALKATIP_BASMA_TOM.TTF");
      createMessage(view, typeface);
      createDialog(app, view);
    }
  }

  private View createView(AndroidApplication app)
  {
    View view = null;
    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
    LayoutInflater inflater = (LayoutInflater)app.getSystemService("layout_inflater");
    switch (this.type)
    {
    case DIALOG_MAP:
    case DIALOG_MENU:
    case DIALOG_EXIT:
      view = inflater.inflate(R.layout.back, null);
      break;
    case DIALOG_PROGRESSBAR:
      view = inflater.inflate(R.layout.progress, null);
    }
    return view;
  }

  private void createMessage(View view, Typeface typeface)
  {
    switch (this.type)
    {
    case DIALOG_MAP:
    case DIALOG_MENU:
    case DIALOG_EXIT:
      initAlertInfo(view, typeface);
      break;
    case DIALOG_PROGRESSBAR:
      initProgressBar(view, typeface);
    }
  }

  private void createDialog(AndroidApplication app, View view)
  {
    switch (this.type)
    {
    case DIALOG_MAP:
    case DIALOG_MENU:
    case DIALOG_EXIT:
      createAlertDialog(app, view);
      break;
    case DIALOG_PROGRESSBAR:
      createProgressBar(app, view);
    }
  }

  private void createAlertDialog(final AndroidApplication app, final View view)
  {
    // Posted to the application's handler so the AlertDialog is created, wired and shown on the
    // Android UI thread; by then the view's texts and buttons are already set.
    app.getHandler().post(new Runnable()
    {
      public void run()
      {
        final AlertDialog alertDialog = new AlertDialog.Builder(app).create();
        // OK dismisses first and then runs the type's action, so the app exits with the dialog
        // already gone.
        Dialog.this.okButton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            alertDialog.dismiss();
            Dialog.this.okListener();
          }
        });
        Dialog.this.backButton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            alertDialog.dismiss();
          }
        });
        alertDialog.setView(view);
        alertDialog.show();
      }
    });
  }

  private void createProgressBar(final AndroidApplication app, final View view)
  {
    app.getHandler().post(new Runnable()
    {
      public void run()
      {
        // Kept in a field, unlike the alert, so cancel can close it later; until this task runs
        // the field is null and cancel does nothing.
        Dialog.this.dialog = new AlertDialog.Builder(app).create();
        // Not cancelable, so the back key cannot dismiss it; only cancel closes it.
        Dialog.this.dialog.setCancelable(false);
        Dialog.this.dialog.setView(view);
        Dialog.this.dialog.show();
      }
    });
  }

  private void initAlertInfo(View view, Typeface typeface)
  {
    // The alert layout has to contain the ids title, textView, ok and back.
    TextView titleView = (TextView)view.findViewById(R.id.title);
    titleView.setTypeface(typeface);
    titleView.setText(this.title);
    TextView messageView = (TextView)view.findViewById(R.id.textView);
    messageView.setTypeface(typeface);
    messageView.setText(this.message);
    this.okButton = ((Button)view.findViewById(R.id.ok));
    this.okButton.setTypeface(typeface);
    this.okButton.setText(this.ok);
    this.backButton = ((Button)view.findViewById(R.id.back));
    this.backButton.setTypeface(typeface);
    this.backButton.setText(this.back);
  }

  private void initProgressBar(View view, Typeface typeface)
  {
    TextView messageView = (TextView)view.findViewById(R.id.message);
    messageView.setTypeface(typeface);
    messageView.setText(this.message);
  }

  private void okListener()
  {
    // The map and menu types fall through with no action, so for them OK only dismisses.
    switch (this.type)
    {
    case DIALOG_EXIT:
      SoundManager.getInstance().stop();
      Gdx.app.exit();
      break;
    }
  }

  public void cancel()
  {
    // Null for alert types, and for the progress type until its posted task has run.
    if (this.dialog != null)
      this.dialog.cancel();
  }
}
