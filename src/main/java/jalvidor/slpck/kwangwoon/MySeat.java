/*
 * Shows the signed-in user's library seat and study-room reservation, and lets them extend or
 * return the seat, cancel the reservation, or open the history screens. Each time the activity
 * resumes, SeatStatusTask posts the user id and parses the XML reply into a SeatStatus stored in
 * results. Message code 0 then makes messageHandler fill the views and choose which layouts are
 * visible. Button presses set dialogAction and open numbered dialogs; confirming starts
 * ExtendSeatTask, ReturnSeatTask or CancelReservationTask, each of which stores its reply in
 * lastResponse and posts code 1 or 2 so the reply message appears in dialog 0, whose OK button
 * reloads the status. The tasks, handler and dialogs communicate only through activity fields such
 * as results, lastResponse, seatInfo, dialogMessage, dialogAction and progressDialog.
 */
package jalvidor.slpck.kwangwoon;

import app.remote.RemoteTask;

import network.PostRequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalvidor.slpck.kwangwoon.DismissListener;
import androidx.core.view.WindowCompat;
import ui.ExtendConfirmListener;
import app.messaging.AppComponent;
import ui.SingleChoiceListener;

import jalvidor.model.ExtendedLoginResult;
import jalvidor.model.LoginResult;
import jalvidor.model.SeatStatus;

import util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import androidx.core.view.ViewCompat;

public class MySeat
extends Activity
implements View.OnClickListener {
    public static final int DEFAULT_DIALOG_ID = 0;
    /**
     * Set to this in onCreate and used wherever the handler or a dialog listener needs a Context.
     */
    public MySeat activity = null;
    public LinearLayout cancelReserveLayout;
    public ImageView cancelReservationButton;
    public ImageView cancelButton;
    public TextView statusView;
    /**
     * Number of hours offered when extending, parsed from seatInfo.useHour on each status load.
     */
    public int extendTimeCount;
    public TextView usageTimeView;
    public TextView reservePeriodView;
    public TextView reserveStatusView;
    /**
     * One label per hour from 1 to extendTimeCount, used as the choices of the extend dialog; a
     * load with an empty useHour leaves the previous array in place.
     */
    public String[] extendTimeOptions;
    public ImageView reservationHistoryButton;
    public ImageView returnButton;
    /**
     * Sent as cont_time by requestExtend; reset to 0 each time the extend dialog opens.
     */
    public int selectedExtendIndex;
    public LinearLayout returnLayout;
    public TextView studyRoomNameView;
    public LinearLayout inUseReserveLayout;
    /**
     * User id sent with every request; chosen in onCreate from the stored preferences.
     */
    public String studentId;
    public SharedPreferences preferences = null;
    public LinearLayout extendLayout;
    public ImageView usageHistoryButton;
    public ImageView noReturnHistoryButton;
    public LinearLayout idleLayout;
    /**
     * Replaced from results[0] on each status load; the action buttons and dialogs read seat
     * number, room number, reservation number and counts from it.
     */
    public SeatStatus seatInfo = null;
    /**
     * Written by SeatStatusTask on its worker thread: a two-slot array holding the SeatStatus in
     * slot 0 on success, or null on any failure, which the handler turns into a network error.
     */
    public Object[] results;
    public ProgressDialog progressDialog;
    /**
     * Reply of the latest extend, return or cancel request; the handler treats null as a network
     * error.
     */
    public LoginResult lastResponse = null;
    public TextView seatRoomNameView;
    /**
     * Chooses what dialog 1 asks and does: 1 asks to extend and calls requestExtend, 3 only
     * changes the question, and any other value sends a return request.
     */
    public int dialogAction = 0;
    public TextView seatNumberView;
    /**
     * Text shown by dialogs 0, 2 and 3; it must be set before showDialog, because a dialog copies
     * it into its view only when onCreateDialog builds it.
     */
    public String dialogMessage = null;
    public ImageView extendButton;
    public ImageView backButton;
    // 0: seat status loaded, 1: extend/cancel result, 2: return result, 3: failure
    @SuppressLint(value={"HandlerLeak"})
    public final Handler messageHandler = new Handler(){

        @Override
        public final void handleMessage(Message msg) {
            // Every message marks the end of a request, so any progress dialog is closed first
            // whatever the code.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            if (what == 0) {
                // results is null when SeatStatusTask failed; on success slot 0 always holds the
                // parsed SeatStatus.
                seatInfo = results != null ? (SeatStatus)results[0] : null;
                if (seatInfo == null) {
                    AppUtil.showNetworkError(activity);
                    return;
                }
                String useHour = seatInfo.useHour;
                if (useHour != null && !useHour.equals("")) {
                    // Example: useHour "3" gives extendTimeCount 3 and options for 1, 2 and 3
                    // hours, each the number followed by a fixed suffix; index = hours moves the
                    // loop on by one.
                    extendTimeCount = Integer.parseInt(seatInfo.useHour);
                    extendTimeOptions = new String[extendTimeCount];
                    int index = 0;
                    while (index < extendTimeCount) {
                        int hours = index + 1;
                        extendTimeOptions[index] = String.valueOf(hours) + " \uc2dc\uac04";
                        index = hours;
                    }
                }
                String roomName = seatInfo.seatRoomName;
                if (roomName != null && !roomName.equals("")) {
                    // Example: total count "3" and used count "1" give remainCount 2, so the text
                    // shows 1 used and 2 remaining with fixed suffixes. Integer.parseInt throws
                    // NumberFormatException if either count is empty or not a number.
                    int remainCount = Integer.parseInt(seatInfo.totalContCount) - Integer.parseInt(seatInfo.usedContCount);
                    usageTimeView.setText(seatInfo.usedContCount + "\ud68c(" + remainCount + "\ud68c \ub0a8\uc74c)");
                    // seatUseTime is the default status text; the "O" and "I" states replace it
                    // with a line that includes the formatted gateOutTime.
                    String statusText = seatInfo.seatUseTime;
                    String suffix;
                    // gateInTime selects the state: "N" shows the extend layout, and "O" shows it
                    // only if at least one extension was used. "I" shows the return layout
                    // instead.
                    if (seatInfo.gateInTime.equals("N")) {
                        Log.i("SH", "myseat: " + seatInfo.remainTime);
                        suffix = MySeat.this.getString(R.string.seat_suffix_in_use);
                        idleLayout.setVisibility(View.GONE);
                        extendLayout.setVisibility(View.VISIBLE);
                        returnLayout.setVisibility(View.GONE);
                    } else if (seatInfo.gateInTime.equals("O")) {
                        statusText = MySeat.this.getString(R.string.seat_gate_deadline) + " : " + AppUtil.formatTime(activity, seatInfo.gateOutTime);
                        // The two "O" branches also append different fixed suffixes to the seat
                        // number; with usedContCount "0" all three layouts are hidden.
                        if (Integer.parseInt(seatInfo.usedContCount) > 0) {
                            suffix = "\ubc88 \uc5f0\uc7a5 \ub300\uae30 \uc911";
                            idleLayout.setVisibility(View.GONE);
                            extendLayout.setVisibility(View.VISIBLE);
                            returnLayout.setVisibility(View.GONE);
                        } else {
                            suffix = "\ubc88 \ubc1c\uad8c \ub300\uae30 \uc911";
                            idleLayout.setVisibility(View.GONE);
                            extendLayout.setVisibility(View.GONE);
                            returnLayout.setVisibility(View.GONE);
                        }
                    } else if (seatInfo.gateInTime.equals("I")) {
                        statusText = "\uc88c\uc11d \ubcf5\uadc0 \uc2dc\uac04 : " + AppUtil.formatTime(activity, seatInfo.gateOutTime);
                        suffix = MySeat.this.getString(R.string.seat_suffix_away);
                        idleLayout.setVisibility(View.GONE);
                        extendLayout.setVisibility(View.GONE);
                        returnLayout.setVisibility(View.VISIBLE);
                    } else {
                        suffix = "";
                    }
                    seatRoomNameView.setText(seatInfo.seatRoomName);
                    seatNumberView.setText(seatInfo.seatNo + suffix);
                    statusView.setText(statusText);
                } else {
                    seatRoomNameView.setText("");
                    seatNumberView.setText("");
                    statusView.setText("");
                    usageTimeView.setText("");
                    idleLayout.setVisibility(View.VISIBLE);
                    extendLayout.setVisibility(View.GONE);
                    returnLayout.setVisibility(View.GONE);
                }
                String studyRoomName = seatInfo.studyRoomName;
                // The reservation section is filled independently of the seat section, so the
                // screen can show a seat, a reservation, both or neither.
                if (studyRoomName != null && !studyRoomName.equals("")) {
                    String reserveId = seatInfo.reserveId;
                    studyRoomNameView.setText(seatInfo.studyRoomName);
                    reservePeriodView.setText(seatInfo.reserveDate + " " + seatInfo.useTime);
                    reserveStatusView.setText(seatInfo.reserveStat);
                    // When the status equals one fixed value, the cancel layout is hidden and the
                    // empty layout is made INVISIBLE so it keeps its space; any other status
                    // offers cancelling.
                    if (seatInfo.reserveStat.equals("\uc0ac\uc6a9\uc911")) {
                        cancelReserveLayout.setVisibility(View.GONE);
                        inUseReserveLayout.setVisibility(View.INVISIBLE);
                    } else {
                        cancelReserveLayout.setVisibility(View.VISIBLE);
                        inUseReserveLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Without a study room the texts are cleared and the empty layout replaces the
                    // cancel layout.
                    studyRoomNameView.setText("");
                    reservePeriodView.setText("");
                    reserveStatusView.setText("");
                    inUseReserveLayout.setVisibility(View.VISIBLE);
                    cancelReserveLayout.setVisibility(View.GONE);
                }
            } else if (what == 1) {
                // Codes 1 (extend or reservation cancel) and 2 (return) are handled alike: the
                // server's message goes into dialog 0, and its OK button reloads the status.
                if (lastResponse == null) {
                    AppUtil.showNetworkError(activity);
                    return;
                }
                dialogMessage = lastResponse.message;
                MySeat.this.showDialog(0);
            } else if (what == 2) {
                if (lastResponse == null) {
                    AppUtil.showNetworkError(activity);
                    return;
                }
                dialogMessage = lastResponse.message;
                MySeat.this.showDialog(0);
            } else if (what == 3) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AppUtil.showNetworkError(activity);
            }
        }
    };

    /**
     * Extension goes out only when totalContCount is non-zero and not below usedContCount.
     * Example: total "2" and used "1" start ExtendSeatTask; total "0" puts a fixed message in
     * dialog 0 instead. ExtendSeatTask reads the params by position: action "CONT", user id, seat
     * number, room number, then the selected index as text.
     */
    public static void requestExtend(MySeat seat) {
        if (Integer.parseInt(seat.seatInfo.totalContCount) >= Integer.parseInt(seat.seatInfo.usedContCount) && Integer.parseInt(seat.seatInfo.totalContCount) != 0) {
            seat.progressDialog = ProgressDialog.show(seat, "", seat.getString(R.string.common_please_wait), true, true);
            ExtendSeatTask task = seat.new ExtendSeatTask();
            String[] params = new String[]{"CONT", seat.studentId, seat.seatInfo.seatNo, seat.seatInfo.roomNo, String.valueOf(seat.selectedExtendIndex)};
            task.execute(params);
            return;
        }
        seat.dialogMessage = "\uc5f0\uc7a5 \uac00\ub2a5\ud55c \ud69f\uc218\ub97c \ucd08\uacfc \ud558\uc600\uc2b5\ub2c8\ub2e4.";
        seat.showDialog(0);
    }

    /**
     * Only "1" and "2" add the "type" extra; any other value starts the history screen without it.
     */
    public final void openHistory(String type) {
        Intent intent = new Intent(activity, MySeatHistory.class);
        if (type.equals("1")) {
            intent.putExtra("type", type);
        } else if (type.equals("2")) {
            intent.putExtra("type", type);
        }
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TOP, so the
        // activities above an existing history screen in the task are closed rather than a new
        // copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myseat_extend_btn: {
                this.dialogAction = 1;
                String[] dialogItem = this.extendTimeOptions;
                // The dialog preselects item 0, so the index is reset to match it; the labels come
                // from the last status load.
                this.selectedExtendIndex = 0;
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ExtendDialogTheme)).setTitle("\uc5f0\uc7a5 \uc2dc\uac04 \uc120\ud0dd\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624").setSingleChoiceItems(dialogItem, 0, new SingleChoiceListener(this)).setPositiveButton("\uc5f0\uc7a5", new ExtendConfirmListener(this)).setNegativeButton("\ucde8\uc18c", new DismissListener()).show();
                break;
            }
            case R.id.myseat_cancel_btn: {
                // The cancel and return buttons both set dialogAction 2, so confirming dialog 1
                // sends a "RETURN" request for either button.
                this.dialogAction = 2;
                this.showDialog(1);
                break;
            }
            case R.id.myseat_return_btn: {
                this.dialogAction = 2;
                this.showDialog(1);
                break;
            }
            case R.id.myseat_noreturn_history_btn: {
                Intent intent = new Intent(this, MyNoReturnHistory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            }
            case R.id.myseat_study_history_btn: {
                // "2" opens the reservation history and "1" the seat history through the same
                // screen.
                this.openHistory("2");
                break;
            }
            case R.id.myseat_seat_history_btn: {
                this.openHistory("1");
                break;
            }
            case R.id.myseat_reserve_cancel_btn: {
                // reserveChk "Y" and "N" choose between two fixed confirmation texts; an empty or
                // other value keeps whatever dialogMessage was last set. Dialog 2 is shown in
                // every case.
                String cancelFlag = this.seatInfo.reserveChk;
                if (!cancelFlag.equals("")) {
                    if (cancelFlag.equals("Y")) {
                        this.dialogMessage = "\uc608\uc57d \uad6c\uc131\uc6d0 \uc804\uccb4 \uc608\uc57d\uc774 \ucde8\uc18c\ub429\ub2c8\ub2e4. \uc608\uc57d\uc744  \ucde8\uc18c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
                    } else if (cancelFlag.equals("N")) {
                        this.dialogMessage = "\uc608\uc57d \uad6c\uc131\uc6d0 \uc911 \ubcf8\uc778\ub9cc \uc608\uc57d \ucde8\uc18c \ub429\ub2c8\ub2e4. \uc608\uc57d\uc744  \ucde8\uc18c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
                    }
                }
                this.showDialog(2);
                break;
            }
            case R.id.myseat_back_btn: {
                this.finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_myseat);
        // On API 30 and later the layout draws behind the system bars; the listener on R.id.main
        // receives the insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        }
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.main), new AppComponent(0));
        this.activity = this;
        // Two slots, matching the array SeatStatusTask writes; only slot 0 is read.
        this.results = new Object[2];
        this.preferences = this.getSharedPreferences("preferences", MODE_PRIVATE);
        // Only a non-empty TEMP_ID replaces REAL_ID; for example, REAL_ID "A" with TEMP_ID "B"
        // makes studentId "B".
        String realId = this.preferences.getString("REAL_ID", "");
        String t_id = this.preferences.getString("TEMP_ID", "");
        if (t_id != null && !t_id.equals("")) {
            realId = t_id;
        }
        this.studentId = realId;
        // Views are looked up once here; afterwards the handler changes only their text and
        // visibility.
        this.idleLayout = (LinearLayout)this.findViewById(R.id.myseat_idle_layout);
        this.extendLayout = (LinearLayout)this.findViewById(R.id.myseat_extend_layout);
        this.returnLayout = (LinearLayout)this.findViewById(R.id.myseat_return_layout);
        this.returnButton = (ImageView)this.findViewById(R.id.myseat_return_btn);
        this.backButton = (ImageView)this.findViewById(R.id.myseat_back_btn);
        this.usageHistoryButton = (ImageView)this.findViewById(R.id.myseat_seat_history_btn);
        this.reservationHistoryButton = (ImageView)this.findViewById(R.id.myseat_study_history_btn);
        this.noReturnHistoryButton = (ImageView)this.findViewById(R.id.myseat_noreturn_history_btn);
        this.backButton.setOnClickListener(this);
        this.usageHistoryButton.setOnClickListener(this);
        this.reservationHistoryButton.setOnClickListener(this);
        this.returnButton.setOnClickListener(this);
        this.extendButton = (ImageView)this.findViewById(R.id.myseat_extend_btn);
        this.cancelButton = (ImageView)this.findViewById(R.id.myseat_cancel_btn);
        this.cancelReservationButton = (ImageView)this.findViewById(R.id.myseat_reserve_cancel_btn);
        this.extendButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.cancelReservationButton.setOnClickListener(this);
        this.noReturnHistoryButton.setOnClickListener(this);
        this.seatRoomNameView = (TextView)this.findViewById(R.id.myseat_room_name);
        this.seatNumberView = (TextView)this.findViewById(R.id.myseat_seat_no);
        this.statusView = (TextView)this.findViewById(R.id.myseat_status);
        this.usageTimeView = (TextView)this.findViewById(R.id.myseat_extend_count);
        this.studyRoomNameView = (TextView)this.findViewById(R.id.myseat_study_room_name);
        this.reservePeriodView = (TextView)this.findViewById(R.id.myseat_reserve_period);
        this.reserveStatusView = (TextView)this.findViewById(R.id.myseat_reserve_status);
        this.cancelReserveLayout = (LinearLayout)this.findViewById(R.id.myseat_reserve_cancel_layout);
        this.inUseReserveLayout = (LinearLayout)this.findViewById(R.id.myseat_reserve_empty_layout);
    }

    // 0: result message, 1: extend/return confirmation, 2: reservation cancel confirmation, 3: plain message
    @Override
    @Deprecated
    public final Dialog onCreateDialog(int id) {
        String ok = this.getString(R.string.OK);
        String yes = this.getString(R.string.yes);
        String no = this.getString(R.string.no);
        // Every dialog id uses this same body layout, and msg_text inside it carries the message.
        View view = ((LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_center_dialog, (ViewGroup)this.findViewById(R.id.center_dialog_root));
        TextView textView = (TextView)view.findViewById(R.id.msg_text);
        AlertDialog alertDialog = null;
        // An id outside 0 to 3 returns null before any dialog is built.
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        return null;
                    }
                    textView.setText(this.dialogMessage);
                    alertDialog = new AlertDialog.Builder(this).setPositiveButton(ok, new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Dialog 3 only shows dialogMessage and closes.
                            dialog.dismiss();
                            MySeat.this.removeDialog(3);
                        }
                    }).create();
                    alertDialog.setView(view);
                    alertDialog.show();
                } else {
                    textView.setText(this.dialogMessage);
                    alertDialog = new AlertDialog.Builder(this).setPositiveButton(yes, new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Without a network the request is skipped but the dialog still
                            // closes. The reservation number comes from the last status load.
                            if (AppUtil.isNetworkAvailable(activity)) {
                                progressDialog = ProgressDialog.show(MySeat.this, "", MySeat.this.getString(R.string.common_please_wait), true, true);
                                CancelReservationTask cancelReservation = MySeat.this.new CancelReservationTask();
                                String[] params = new String[]{studentId, seatInfo.reserveNo};
                                cancelReservation.execute(params);
                            }
                            dialog.dismiss();
                            MySeat.this.removeDialog(2);
                        }
                    }).setNegativeButton(no, new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MySeat.this.removeDialog(2);
                        }
                    }).create();
                    alertDialog.setView(view);
                    alertDialog.show();
                }
            } else {
                // The question depends on dialogAction: 1 uses the extend text, 3 a fixed text,
                // and any other value, including 2, the return text.
                this.dialogMessage = "";
                int type = this.dialogAction;
                if (type == 1) {
                    this.dialogMessage = this.getString(R.string.extend_confirm_msg);
                } else if (type == 3) {
                    this.dialogMessage = "\uc608\uc57d \ucde8\uc18c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
                } else {
                    this.dialogMessage = this.getString(R.string.return_confirm_msg);
                }
                textView.setText(this.dialogMessage);
                alertDialog = new AlertDialog.Builder(this).setPositiveButton(yes, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Extension goes through requestExtend so its count check applies; any
                        // other action sends "RETURN" with the seat and room from the last status
                        // load.
                        if (AppUtil.isNetworkAvailable(activity)) {
                            if (dialogAction == 1) {
                                MySeat.requestExtend(MySeat.this);
                            } else {
                                progressDialog = ProgressDialog.show(MySeat.this, "", MySeat.this.getString(R.string.common_please_wait), true, true);
                                ReturnSeatTask ret = MySeat.this.new ReturnSeatTask();
                                String[] params = new String[]{"RETURN", studentId, seatInfo.seatNo, seatInfo.roomNo};
                                ret.execute(params);
                            }
                        }
                        dialog.dismiss();
                        MySeat.this.removeDialog(1);
                    }
                }).setNegativeButton(no, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MySeat.this.removeDialog(1);
                    }
                }).create();
                alertDialog.setView(view);
                alertDialog.show();
            }
        } else {
            textView.setText(this.dialogMessage);
            alertDialog = new AlertDialog.Builder(this).setPositiveButton(ok, new DialogInterface.OnClickListener(){

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MySeat.this.removeDialog(0);
                    // After the result message is acknowledged, the status is fetched again so the
                    // screen reflects the change; without a network the old values stay.
                    if (AppUtil.isNetworkAvailable(activity)) {
                        progressDialog = ProgressDialog.show(MySeat.this, "", MySeat.this.getString(R.string.common_please_wait), true, true);
                        SeatStatusTask statusTask = MySeat.this.new SeatStatusTask();
                        // No parameters are needed because SeatStatusTask reads studentId from the
                        // activity.
                        statusTask.execute(new String[0]);
                    }
                }
            }).create();
            alertDialog.setView(view);
            alertDialog.show();
        }
        // Closing a dialog with Back drops it too, so the next showDialog builds it with the
        // current question or message.
        alertDialog.setOnDismissListener(d -> this.removeDialog(id));
        return alertDialog;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back go to the base handler.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back closes any progress dialog before finishing, so none is left attached to the
        // finished activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        this.finish();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The status reloads whenever the screen comes to the foreground, including right after
        // onCreate. An earlier progress dialog is closed so only one shows; without a network
        // nothing is requested and the views keep their last values.
        if (AppUtil.isNetworkAvailable(this)) {
            if (this.progressDialog != null) this.progressDialog.dismiss();
            this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.common_please_wait), true, true);
            SeatStatusTask statusTask = this.new SeatStatusTask();
            statusTask.execute(new String[0]);
        }
    }

    /**
     * Cancels the study-room reservation through RemoteTask off the UI thread, then posts code 1
     * to the handler.
     */
    public final class CancelReservationTask
    extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String[] parameters = (String[])params;
            // The order must match dialog 2's yes button: user id first, then the reservation
            // number.
            String studentId = parameters[0];
            String reserveNumber = parameters[1];
            RemoteTask remoteTask = new RemoteTask(studentId, reserveNumber);
            ExtendedLoginResult results = remoteTask.cancelStudyRoom();
            // Stored on the activity because the handler reads lastResponse, not the task result.
            MySeat.this.lastResponse = results;
            return results;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // onPostExecute runs on the UI thread; an IllegalStateException from posting is
                // only printed.
                MySeat.this.messageHandler.sendEmptyMessage(1);
                return;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public final class ReturnSeatTask
    extends AsyncTask {
        /**
         * Sends the seat return as a form POST through PostRequest, then posts code 2 to the
         * handler.
         */
        @Override
        public final Object doInBackground(Object[] params) {
            String[] parameters = (String[])params;
            String actionType = parameters[0];
            String studentId = parameters[1];
            String seatNumber = parameters[2];
            String roomNumber = parameters[3];
            PostRequest request = new PostRequest();
            // PostRequest fields are set directly before excuteHttpCommunication uses them.
            request.resultText = "";
            request.result = null;
            request.action = actionType;
            StringBuffer postData = new StringBuffer();
            request.params = postData;
            // The appends inside the Log call build the body that request.params points to, so
            // removing the log statement would empty the request. Example: id "A", seat "12", room
            // "3" give real_id=A&seat_no=12&room_no=3.
            Log.i("bok", "sb : " + postData.append("real_id").append("=").append(studentId).append("&").append("seat_no").append("=").append(seatNumber).append("&").append("room_no").append("=").append(roomNumber).toString());
            LoginResult results = request.excuteHttpCommunication();
            MySeat.this.lastResponse = results;
            return results;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // Code 2 makes the handler show the return result in dialog 0.
                MySeat.this.messageHandler.sendEmptyMessage(2);
                return;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public final class SeatStatusTask
    extends AsyncTask {
        /**
         * Fetches the user's seat and reservation status as XML and copies the known tags into a
         * new SeatStatus.
         */
        @Override
        public final Object doInBackground(Object[] params) {
            Object[] objectArray = null;
            String studentId = MySeat.this.studentId;
            // The body is real_id= followed by the user id, with no URL encoding.
            StringBuffer postData = new StringBuffer("real_id=");
            postData.append(studentId);
            Log.i("MIN", "sb : " + postData.toString());
            Object[] result = new Object[2];
            SeatStatus seatStatus = new SeatStatus();
            try {
                URL requestUrl = new URL("https://mobileid.library.example/mobile/MA/xml_mySeat_Status_list.php");
                Log.i("MIN", "url : " + requestUrl);
                HttpURLConnection connection = (HttpURLConnection)requestUrl.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Connecting and reading each wait at most 5000 ms; a read timeout arrives as
                // SocketTimeoutException.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
                out.write(postData.toString());
                out.flush();
                // Lines are joined with no separator, since only the XML structure matters to the
                // parser.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                StringBuilder responseBuilder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    responseBuilder.append(line);
                }
                String resultString = responseBuilder.toString();
                Log.i("StoreInfo", "resultString : " + resultString);
                connection.disconnect();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(resultString));
                
                // For each start tag with a known name, its text is copied into the matching
                // SeatStatus field; several tags are read with nextText only to move past their
                // text, and unknown tags are ignored. If a tag repeats, its last value is kept.
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = xpp.getName();
                        if (tagName.compareTo("result_code") == 0) {
                            seatStatus.resultCode = xpp.nextText();
                        } else if (tagName.compareTo("result_msg") == 0) {
                            seatStatus.message = xpp.nextText();
                        } else if (tagName.compareTo("seat_room_name") == 0) {
                            seatStatus.seatRoomName = xpp.nextText();
                        } else if (tagName.compareTo("seat_room_no") == 0) {
                            seatStatus.roomNo = xpp.nextText();
                        } else if (tagName.compareTo("seat_seat_no") == 0) {
                            seatStatus.seatNo = xpp.nextText();
                        } else if (tagName.compareTo("seat_start_time") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("seat_end_time") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("seat_r_cont_cnt") == 0) {
                            seatStatus.totalContCount = xpp.nextText();
                        } else if (tagName.compareTo("seat_s_cont_cnt") == 0) {
                            seatStatus.usedContCount = xpp.nextText();
                        } else if (tagName.compareTo("seat_cont_min") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("seat_remain_time") == 0) {
                            seatStatus.remainTime = xpp.nextText();
                        } else if (tagName.compareTo("seat_remain_min") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("seat_gate_out_time") == 0) {
                            seatStatus.gateOutTime = xpp.nextText();
                        } else if (tagName.compareTo("seat_gate_in_time") == 0) {
                            seatStatus.gateInTime = xpp.nextText();
                        } else if (tagName.compareTo("study_sroom_name") == 0) {
                            seatStatus.studyRoomName = xpp.nextText();
                        } else if (tagName.compareTo("study_sroom_no") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_reserve_no") == 0) {
                            seatStatus.reserveNo = xpp.nextText();
                        } else if (tagName.compareTo("study_reserve_id") == 0) {
                            seatStatus.reserveId = xpp.nextText();
                        } else if (tagName.compareTo("study_sroom_gubun") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_reserve_date") == 0) {
                            seatStatus.reserveDate = xpp.nextText();
                        } else if (tagName.compareTo("study_start_time") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_end_time") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_reserve_stat") == 0) {
                            seatStatus.reserveStat = xpp.nextText();
                        } else if (tagName.compareTo("study_sroom_cont_cnt") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_use_time") == 0) {
                            seatStatus.useTime = xpp.nextText();
                        } else if (tagName.compareTo("seat_use_time") == 0) {
                            seatStatus.seatUseTime = xpp.nextText();
                        } else if (tagName.compareTo("no_return_sdate") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("no_return_edate") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("use_hour") == 0) {
                            seatStatus.useHour = xpp.nextText();
                        } else if (tagName.compareTo("lib_gb") == 0) {
                            xpp.nextText();
                        } else if (tagName.compareTo("study_reserve_chk") == 0) {
                            seatStatus.reserveChk = xpp.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // End tags need no handling; next() below moves on either way.
                        xpp.getName();
                    }
                    eventType = xpp.next();
                }
            } catch (MalformedURLException e) {
                Log.i("MIN", "1111");
                MySeat.this.results = objectArray;
                return objectArray;
            } catch (XmlPullParserException e) {
                Log.i("MIN", "2222");
                MySeat.this.results = objectArray;
                return objectArray;
            } catch (SocketTimeoutException e) {
                Log.i("MIN", "3");
                MySeat.this.results = objectArray;
                return objectArray;
            } catch (IOException e) {
                Log.i("MIN", "000 : " + e.toString());
                MySeat.this.results = objectArray;
                return objectArray;
            }
            // Reached even when the reply held none of the known tags; the fields then keep the
            // values a new SeatStatus starts with.
            result[0] = seatStatus;
            MySeat.this.results = result;
            return result;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // Code 0 makes the handler read results and refresh the views.
                MySeat.this.messageHandler.sendEmptyMessage(0);
                return;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public final class ExtendSeatTask
    extends AsyncTask {
        /**
         * Sends the extension request as a form POST through PostRequest, then posts code 1 to the
         * handler.
         */
        @Override
        public final Object doInBackground(Object[] params) {
            String[] parameters = (String[])params;
            String actionType = parameters[0];
            String studentId = parameters[1];
            String seatNumber = parameters[2];
            String roomNumber = parameters[3];
            // continueTime is selectedExtendIndex as text, so the first option is sent as "0".
            String continueTime = parameters[4];
            PostRequest request = new PostRequest();
            request.resultText = "";
            request.result = null;
            request.action = actionType;
            StringBuffer postData = new StringBuffer();
            request.params = postData;
            // As in ReturnSeatTask, the appends inside the log call build request.params. Example:
            // id "A", seat "12", room "3", index 0 give
            // real_id=A&seat_no=12&room_no=3&cont_time=0.
            Log.i("bok", "sb : " + postData.append("real_id").append("=").append(studentId).append("&").append("seat_no").append("=").append(seatNumber).append("&").append("room_no").append("=").append(roomNumber).append("&").append("cont_time").append("=").append(continueTime).toString());
            LoginResult results = request.excuteHttpCommunication();
            MySeat.this.lastResponse = results;
            return results;
        }

        @Override
        public final void onPostExecute(Object result) {
            try {
                // Shares code 1 with the reservation cancel, so both show the reply message the
                // same way.
                MySeat.this.messageHandler.sendEmptyMessage(1);
                return;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
    }

}
