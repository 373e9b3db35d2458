// Stand-in for the China Mobile game billing SDK (cn.cmgame.billing.api), which can't be had here:
// only the members the game calls. Nothing is ever bought, so billing answers "cancelled".
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** Set only by tests: billing then succeeds (code 1) and every index counts as bought. */
	static boolean paid;

	public static void initializeApp(Activity activity) {
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void viewMoreGames(Context context) {
	}

	public static boolean getActivateFlag(String billingIndex) {
		return paid;
	}

	/** Answers at once: 1 paid, 3 cancelled. */
	public static void doBilling(Activity activity, boolean isRandomServerSupported, boolean isRepeated, String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(paid ? 1 : 3, billingIndex, null);
	}

	/** The SDK's own exit confirmation. */
	public static void exit(final Activity activity, final GameExitCallback callback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage("Exit the game?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						}).show();
			}
		});
	}
}
