/*
 * Runs when the chooser's button is pressed; SingleChoiceListener has already stored the choice,
 * so this only hands over to the next dialog.
 */
package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.MySeat;

/**
 * Closes the chooser and shows dialog 1, which asks the extend question (dialogAction is 1).
 */
public final class ExtendConfirmListener implements DialogInterface.OnClickListener {
    public final MySeat seat;

    public ExtendConfirmListener(MySeat seat) {
        this.seat = seat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        seat.showDialog(1);
    }
}
