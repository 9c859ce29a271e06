package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.LoginSec;

/**
 * Records the user type picked in LoginSec's type dialog.
 */
public final class SeatAdapter4 implements DialogInterface.OnClickListener {
    public final LoginSec a;

    public SeatAdapter4(LoginSec a) {
        this.a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.mSelectedTypeIndex = which;
    }
}
