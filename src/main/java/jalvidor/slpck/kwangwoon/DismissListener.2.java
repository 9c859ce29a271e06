package jalvidor.slpck.kwangwoon;

import android.content.DialogInterface;

/**
 * Button listener that only closes the dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}
