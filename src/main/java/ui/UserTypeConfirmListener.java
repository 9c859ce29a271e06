/*
 * Uses the index stored by UserTypeChoiceListener and ignores the button's which; USER_TYPE_CODES
 * and USER_TYPES must be parallel arrays in the same order.
 */
package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.LoginSec;

/**
 * Confirms the picked user type: sets its code and shows its label.
 */
public final class UserTypeConfirmListener implements DialogInterface.OnClickListener {
    public final LoginSec login;

    public UserTypeConfirmListener(LoginSec login) {
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 1, for example, yields the second code and the second label, and an index beyond
        // either array throws ArrayIndexOutOfBoundsException.
        login.mUserType = login.USER_TYPE_CODES[login.mSelectedTypeIndex];
        login.mTvUserType.setText(login.USER_TYPES[login.mSelectedTypeIndex]);
    }
}
