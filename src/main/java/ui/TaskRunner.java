package ui;

import android.content.DialogInterface;

import jalvidor.slpck.kwangwoon.LoginSec;

/**
 * Confirms the picked user type: sets its code and shows its label.
 */
public final class TaskRunner implements DialogInterface.OnClickListener {
    public final LoginSec a;

    public TaskRunner(LoginSec a) {
        this.a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.mUserType = a.USER_TYPE_CODES[a.mSelectedTypeIndex];
        a.mTvUserType.setText(a.USER_TYPES[a.mSelectedTypeIndex]);
    }
}
