/*
 * which is the position of the tapped item in the chooser's list; it is stored on MySeat so later
 * steps can read selectedExtendIndex once the choice is confirmed.
 */
package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.MySeat;

/**
 * Records the extension picked in MySeat's chooser.
 */
public final class SingleChoiceListener implements DialogInterface.OnClickListener {
    public final MySeat seat;

    public SingleChoiceListener(MySeat seat) {
        this.seat = seat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        seat.selectedExtendIndex = which;
    }
}
