/*
 * which is the tapped row's position, kept in mSelectedTypeIndex until UserTypeConfirmListener
 * turns it into a type code and a label.
 */
package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.LoginSec;

/**
 * Records the user type picked in LoginSec's type dialog.
 */
public final class UserTypeChoiceListener implements DialogInterface.OnClickListener {
    public final LoginSec login;

    public UserTypeChoiceListener(LoginSec login) {
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        login.mSelectedTypeIndex = which;
    }
}
