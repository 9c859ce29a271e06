/*
 * Shows the signed-in user's ID card with a scannable barcode, reloading the data from the server
 * each time the screen comes to the foreground. onCreate reads the stored REAL_ID once. Each
 * onResume rereads the stored auth key, sets the window to full brightness and, when a network is
 * available, starts CardLoadTask. The task writes its reply into the shared ciResult field on a
 * background thread, then posts to CardHandler on the main thread. The handler dismisses the
 * progress dialog and either shows the server message in a dialog that closes the screen, or fills
 * the text views and paints the barcode. The refresh button repeats the load, and the close button
 * or back key finishes the activity.
 */
package jalvidor.slpck.kwangwoon;

import app.auth.AuthRequest;
import app.instant.BarcodeEncoder;
import app.messaging.AppComponent;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.WriterException;

import androidx.core.view.WindowCompat;

import util.AppUtil;

import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jalvidor.model.IdCardInfo;

public class IdCard extends Activity implements View.OnClickListener {
    public IdCard activity;
    public ProgressDialog progressDialog;
    public static final int DEFAULT_FLAG = 0;
    public SharedPreferences prefs = null;
    public TextView nameText = null;
    public TextView birthText = null;
    public TextView studentIdText = null;
    public TextView collegeText = null;
    public ImageView barcodeImage = null;

    /**
     * Read once in onCreate from the shared preferences, so a refresh reuses the same value until
     * the activity is recreated.
     */
    public String realId;

    /**
     * Stays empty until onResume loads the stored AUTH value, and it is reloaded on every resume,
     * so each card request uses the latest stored key.
     */
    public String authKey = "";
    /**
     * Set by the handler just before showDialog(0), because onCreateDialog reads it when it builds
     * the message dialog.
     */
    public String dialogMessage = null;
    /**
     * Written on the background thread and read on the main thread by CardHandler, which uses this
     * field and ignores the message contents.
     */
    public IdCardInfo ciResult = null;

    public ImageView closeButton = null;
    public ImageView refreshButton = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardCloseBtn:
                finish();
                break;
            case R.id.refreshBtn:
                // When offline, a refresh does nothing: no progress dialog and no error message.
                if (AppUtil.isNetworkAvailable(this)) {
                    // Indeterminate and cancelable. CardHandler dismisses it once the load
                    // finishes, whatever the outcome.
                    progressDialog = ProgressDialog.show(IdCard.this, "", "데이터를 가져오고 있습니다. 잠시만 기다려 주십시요.", true, true);
                    new CardLoadTask().execute(realId);
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_card);

        // On API 30 and above, content draws behind the system bars, and the window insets are
        // passed to the listener attached on the next line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_main), new AppComponent(21));

        activity = this;
        // This is the same preferences file that Intro writes REAL_ID and AUTH into.
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        realId = prefs.getString("REAL_ID", "");
        Log.i("MyTag", "auth_key: " + authKey);

        nameText = findViewById(R.id.name);
        birthText = findViewById(R.id.birth);
        studentIdText = findViewById(R.id.kwid);
        collegeText = findViewById(R.id.college);
        barcodeImage = findViewById(R.id.imageView);
        closeButton = findViewById(R.id.cardCloseBtn);
        refreshButton = findViewById(R.id.refreshBtn);

        closeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    public final class CardLoadTask
            extends AsyncTask<String, String, IdCardInfo> {
        public IdCardInfo doInBackground(String... params) {
            // The params are not used: the request takes realId and authKey from the activity
            // fields, and the reply is kept in ciResult for the handler.
            ciResult = new AuthRequest(realId, authKey).requestUserInfo();
            return ciResult;
        }

        public void onPostExecute(IdCardInfo result) {
            try {
                // The value 0 is only a signal. The handler reads ciResult rather than msg.what or
                // the task result.
                handler.sendEmptyMessage(0);
            } catch (IllegalStateException localIllegalStateException) {
                System.out.println("예외 발생");
            }
        }
    }

    @Override
    @Deprecated
    public final Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; any other id returns null.
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                return builder.setMessage(dialogMessage)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dlg, int whichButton) {
                                // Confirming the server message closes the whole card screen, not
                                // only the dialog.
                                finish();
                                dlg.dismiss();
                                removeDialog(0);
                            }
                        }).create();
            default:
                break;
        }
        return null;
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so it binds to
     * the main Looper and handleMessage can touch views.
     */
    @SuppressLint("HandlerLeak")
    public final CardHandler handler = new CardHandler();
    final class CardHandler extends Handler {
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null reply is treated as a network failure. Result code "1" means the server sent
            // a message to show instead of card data.
            if (ciResult != null) {
                String result = ciResult.resultCode;
                if (result.equals("1")) {
                    dialogMessage = ciResult.message;
                    showDialog(0);
                } else {
                    nameText.setText(ciResult.name);
                    birthText.setText(ciResult.patName);
                    studentIdText.setText(ciResult.code);
                    collegeText.setText(ciResult.deptName);

                    try {
                        // The matrix and the bitmap both take the image view's current size. A
                        // view that has not been laid out yet gives zero sizes, createBitmap then
                        // throws, and the catch-all below leaves the image empty.
                        BitMatrix mat = BarcodeEncoder.encode(ciResult.qrCode, barcodeImage.getWidth(), barcodeImage.getHeight());
                        Bitmap bitmap = Bitmap.createBitmap(barcodeImage.getWidth(), barcodeImage.getHeight(), Bitmap.Config.ARGB_8888);
                        // Draw the barcode matrix pixel by pixel
                        for (int x = 0; x < barcodeImage.getWidth(); x++) {
                            for (int y = 0; y < barcodeImage.getHeight(); y++) {
                                // Color.alpha(Color.WHITE) evaluates to the int 255, which as an
                                // ARGB colour has alpha 0. Unset modules are therefore transparent
                                // and only the set modules are drawn black.
                                bitmap.setPixel(x, y, mat.get(x, y) ? Color.BLACK : Color.alpha(Color.WHITE));
                            }
                        }
                        barcodeImage.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        System.out.println("예외 발생");
                    } catch (Exception e) {
                        System.out.println("예외 발생");
                    }
                }
            } else {
                AppUtil.showNetworkError(activity);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded here instead of in onCreate, so a key stored while this screen was in the
        // background is picked up.
        authKey = prefs.getString("AUTH", "");

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1f is full brightness. It applies only to this window while it is shown.
        params.screenBrightness = 1f;
        getWindow().setAttributes(params);

        // The load runs on every resume, including a return from the background.
        if (AppUtil.isNetworkAvailable(this)) {
            progressDialog = ProgressDialog.show(IdCard.this, "", "데이터를 가져오고 있습니다. 잠시만 기다려 주십시요.", true, true);
            new CardLoadTask().execute(realId);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismissing the progress dialog before finish keeps it from outliving its window when
            // back is pressed during a load.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            finish();
        }
        // Back is consumed here; every other key gets its default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
