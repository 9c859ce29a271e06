/*
 * Supplies a dialog button listener that only dismisses the dialog it is clicked in.
 */
package jalvidor.slpck.kwangwoon;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
