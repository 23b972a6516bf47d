/*
 * Closes the clicked dialog. The fragment passed to the constructor is ignored, and the listener
 * keeps no state.
 */
package app.betting;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

	public DismissDialogListener(final BetSettingsFragment betSettingsFragment) {}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		dialog.dismiss();
		
	}

}
