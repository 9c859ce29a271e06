/*
 * Popup that logs in with stored credentials and shows a QR code that closes itself after a time
 * given by the server. onResume reloads the saved ID and decodes the Base64-stored password and
 * phone number. With auto-login on, three tasks run in a chain through handler: AutoLoginTask gets
 * a cipher key (message 3), LoginTask logs in with the password encrypted under that key (message
 * 1), and QrCodeTask fetches the code using the stored auth key (message 0). The tasks share state
 * only through fields such as loginInfo, qrInfo, realPwd and authKey, and each step starts the
 * next, so the order 3, 1, 0 must hold.
 */
package jalvidor.slpck.kwangwoon;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;

import jalvidor.model.IdCardInfo;
import jalvidor.model.LoginResult;

import util.AppUtil;
import util.CipherUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.instant.BarcodeEncoder;

import app.auth.AuthRequest;

public class WidgetPopup extends Activity implements View.OnClickListener
{
	/**
	 * progressDialog covers LoginTask and loadingDialog covers QrCodeTask; handler dismisses both
	 * on every message.
	 */
	public ProgressDialog progressDialog, loadingDialog;
	public LoginResult loginInfo = null;
	public IdCardInfo qrInfo = null;
	public ImageView qrImage = null;
	/**
	 * Self-reference handed to the static helpers and to AppUtil as the Activity.
	 */
	public WidgetPopup popup = null;
    /**
     * Closes the popup when the current QR code expires; it is replaced for each new code and
     * cancelled in onDestroy.
     */
    public Timer timer = null;
	/**
	 * Static, so these values are shared by every instance of the popup; realPwd is swapped in
	 * place from the decoded plain value to its encrypted form in message 3.
	 */
	public static SharedPreferences prefs;
	public static String realId, realPwd;
	/**
	 * authKey stays empty until a login returns one, and QrCodeTask sends whatever value it holds.
	 */
	public String message = null, authKey = "", telNo = "";
    public boolean autoLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.widget_popup);

        popup = this;

		// 환경설정 객체 가져오기
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		// Read here without decoding, but onResume reloads and decodes them before any task uses
		// them.
		realId = prefs.getString("REAL_ID", "");
		realPwd = prefs.getString("REAL_PWD", "");

		//해당 이벤트를 적용시킬 버튼 객체들을 준비한다.	
		// QR 새로고침 버튼
		ImageView mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mRefresh.setOnClickListener(this);

		qrImage = (ImageView)findViewById(R.id.barcdoe_image);
		qrImage.setOnClickListener(this);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
		Log.i("KG", "Resume Start");
		
        // A screen brightness of 1f sets full brightness for this window only.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 밝기 설정 
        params.screenBrightness = 1f;
        getWindow().setAttributes(params);

        if(AppUtil.isNetworkAvailable(popup))
        {
        	autoLogin = prefs.getBoolean("AUTOLOGIN", false);
			
			realId = prefs.getString("REAL_ID", "");
			realPwd = prefs.getString("REAL_PWD", "");
			telNo = prefs.getString("TEL_NO", "");
			// Both values are stored Base64-encoded without line wraps and are decoded into
			// strings here.
			telNo = new String(Base64.decode(telNo, Base64.NO_WRAP));
			realPwd = new String(Base64.decode(realPwd, Base64.NO_WRAP));
			
			// An empty stored ID still passes this check, so in practice only the auto-login flag
			// decides which branch runs.
			if(autoLogin && realId!=null)
        	{
                AutoLoginTask autoLoginTask = new AutoLoginTask();
				autoLoginTask.execute(new String[]{realId});
        	}
        	else
        	{
				message = "자동 로그인을 체크하세요.";
				
				// The text is passed through the message field, which onCreateDialog reads when it
				// builds the Exit dialog.
				showDialog(DialogNum.Exit);
        	}
        }
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops a pending finish task from firing after the activity is gone.
		if(timer != null) timer.cancel();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.barcdoe_image:
			{
				finish();
				break;
			}
			case R.id.btn_refresh:
			{
				// Refresh fetches a new code with the current authKey and does not log in again;
				// without network or auto-login it just closes the popup.
				if(AppUtil.isNetworkAvailable(this) && autoLogin)
				{
					loadingDialog = ProgressDialog.show(this, "", "데이터를 가져오고 있습니다. 잠시만 기다려 주십시요.",true, true);
					
					QrCodeTask codeAuth = new QrCodeTask();
					codeAuth.execute(new String[]{realId});
				}
				else
				{
					finish();
				}
				break;
			}
			default:
			{
				finish();
				break;
			}
		}
	}

	@Override
	@Deprecated
	public Dialog onCreateDialog(int id)
	{
		AlertDialog dialogDetails = null;		
		AlertDialog.Builder builder = null;
		
		LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.layout_alert, (ViewGroup)findViewById(R.id.layout_root));

        TextView content = (TextView) dialogLayout.findViewById(R.id.content);
        switch(id)
        {
            case DialogNum.Exit:
            	content.setText(message);
            	// The text is set both in the custom layout and as the builder message; confirming
            	// closes the whole popup.
            	builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	finish();
                        dialog.dismiss();
                        
                        removeDialog(DialogNum.Exit);
                    }
                });
                dialogDetails = builder.create();
                dialogDetails.setView(dialogLayout);
                dialogDetails.show();   
                break;
		}
		return dialogDetails;
	}
	
    /**
     * Dialog ids for the legacy showDialog path.
     */
    final static class DialogNum
    {
        final static int Exit = 0;
    }

    @SuppressLint("HandlerLeak")
	public final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(progressDialog!=null) progressDialog.dismiss();
            if(loadingDialog!=null) loadingDialog.dismiss();

            switch(msg.what)
            {
            	// Result of AutoLoginTask: its cipherKey encrypts realPwd, and then the login step
            	// starts. Any exception shows a network error and stops the chain.
            	case 3:    
            		if(loginInfo==null)
	            	{
	            		AppUtil.showNetworkError(popup);
	            		return;
	            	}
	            		
	            	String key = loginInfo.cipherKey;
	            	
	            	Log.i("MyTag", "key received");

	            	try {
	            		// Because onResume reloads the decoded password before each AutoLoginTask,
	            		// this encrypts the plain value rather than an already encrypted one.
	            		realPwd = CipherUtil.encrypt(realPwd, key);

	            		Log.i("KG", "UserKey Receive");
            		
	                	startLogin(WidgetPopup.this);
	            	} catch (UnsupportedEncodingException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (NoSuchAlgorithmException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (NoSuchPaddingException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (InvalidKeyException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (InvalidAlgorithmParameterException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (IllegalBlockSizeException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
		            } catch (BadPaddingException e) {
		            	System.out.println("예외 발생");
		            	AppUtil.showNetworkError(popup);
	                } catch (Exception e) {
		                System.out.println("예외 발생");
		                AppUtil.showNetworkError(popup);
		            }
	               	
	               	break;
            		
                // Result of QrCodeTask: resultCode "1" shows the server message and closes the
                // popup; any other code draws the QR code and schedules the close. For example,
                // qrTime "30" gives 30000 ms.
                case 0:    
                    if(qrInfo==null)
                    {
                        AppUtil.showNetworkError(popup);
                        return;
                    }

                    if(!qrInfo.resultCode.equals("1"))
                    {
                    	showQrCode(WidgetPopup.this, qrInfo.qrCode);
                    	int time = Integer.parseInt(qrInfo.qrTime)*1000;
                    	
                		// Only the countdown for the newest code may close the popup, so any
                		// earlier timer is dropped first.
                		if(timer != null)
                	    {
                	        timer.cancel();
                	        timer = null;
                	    }

                	    timer = new Timer();

                	    TimerTask finishTask = new TimerTask()
                	    {
                	        @Override
                	        public void run()
                	        {
                	        	finish();
                	        }
                	    };
                	    
            		    showQrCode(WidgetPopup.this, qrInfo.qrCode); 
    					
            		    timer.schedule(finishTask, time);
            		    
            		    Log.i("KG", "QR 생성");
                    }
                    else
                    {
                    	message = qrInfo.message;
                    	showDialog(DialogNum.Exit);
                    }

                    break;

                // 인증
                case 1: 
                	if(loginInfo==null || loginInfo.resultCode==null)
	                {
	                    AppUtil.showNetworkError(popup);
	                    return;
	                }

                	// 오류, 미정의
                    if(!(loginInfo.resultCode.equals("0") || loginInfo.resultCode.equals("2")))
                    {
                    	message = "자동 로그인을 체크하세요.";
        				showDialog(DialogNum.Exit);
        				return;
                    }
                    
                    authKey = loginInfo.authKey;
                    
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("AUTH", authKey);
					// commit writes synchronously, so the stored AUTH value is updated before the
					// QR request starts.
					edit.commit();
					
					Log.i("KG", "LasCheck End");
					
					loadingDialog = ProgressDialog.show(WidgetPopup.this, "", "데이터를 가져오고 있습니다. 잠시만 기다려 주십시요.",true, true);
                
					QrCodeTask codeAuth = new QrCodeTask();
					codeAuth.execute(new String[]{realId});

                    break;
            }
        }
    };
    
 
	/**
	 * Shows the loading dialog and starts LoginTask; popup.new is needed because LoginTask is an
	 * inner class bound to an instance.
	 */
	public static void startLogin(WidgetPopup popup)
	{		
		popup.progressDialog = ProgressDialog.show(popup, "", popup.getString(R.string.process_load), true, true);
		
        WidgetPopup.LoginTask loginTask = popup.new LoginTask();
		loginTask.execute(new String[0]);
	}
	
	public static void showQrCode(WidgetPopup popup, String datas)
    {
        try
        {
        	ImageView mQRCode = popup.qrImage;
        	int j;
        	
        	Log.i("MIN", "mQRCode.getWidth() : " + mQRCode.getWidth() + " mQRCode.getHeight() : " + mQRCode.getHeight());
        	// The code is sized to the ImageView's current width and height. If the view has not
        	// been laid out yet, a width of 0 makes bitmap creation throw, the empty catch
        	// swallows it, and the image stays unchanged.
        	BitMatrix bitMatrix = BarcodeEncoder.encode(datas, mQRCode.getWidth(), mQRCode.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(mQRCode.getWidth(), mQRCode.getHeight(), Bitmap.Config.ARGB_8888);

            for(int i = 0; i < mQRCode.getWidth(); i++)
            {
            	for(j = 0; j < mQRCode.getHeight(); j++){
	                if (bitMatrix.get(i, j)){
	                	bitmap.setPixel(i, j, Color.BLACK);
	                }
	            	else{
	                	// Color.alpha of white is 255, so unset modules get the color value 255,
	                	// which has zero alpha and is drawn transparent.
	                	bitmap.setPixel(i, j, Color.alpha(Color.WHITE));
	            	}
            	}
            }

            mQRCode.setImageBitmap(bitmap);
        }
        catch (Exception e) {}
    }
	
	public final class LoginTask extends AsyncTask 
	{
		@Override
		public Object doInBackground(Object[] queries)
		{
			// Logs in with the ID, the password already encrypted in message 3, an empty third
			// argument and the decoded phone number; handler reads loginInfo on message 1.
			loginInfo = new AuthRequest(realId, realPwd, "", telNo).execute();
			return loginInfo;
		}
        
        @Override
        public void onPostExecute(Object r)
        {
            try
            {
                handler.sendEmptyMessage(1);
            }
            catch (IllegalStateException e)
            {
            	e.printStackTrace();
            }
        }
    }
	
	public final class AutoLoginTask extends AsyncTask 
	{
		@Override
		public Object doInBackground(Object[] queries)
		{
			String query = ((String[])queries)[0];         
			// Uses only the ID; the returned loginInfo supplies the cipherKey that handler uses on
			// message 3.
			loginInfo = new AuthRequest(query).execute();

			return loginInfo;
		}
		
		@Override
        public void onPostExecute(Object r)
        {
            try
            {
            	// Message를 생성하는 부분. 
                handler.sendEmptyMessage(3);
            }
            catch (IllegalStateException e)
            {
            	System.out.println("예외 발생");
            }
        }
	}
	
	public final class QrCodeTask extends AsyncTask 
	{
		@Override
		public Object doInBackground(Object[] queries)
		{
			// Requests the QR data with the ID and the auth key saved after login; handler reads
			// qrInfo on message 0.
			qrInfo = new AuthRequest(realId, authKey).requestUserInfo();

			return qrInfo;
		}
	
		@Override
        public void onPostExecute(Object r)
        {
            try
            {
            	// Message를 생성하는 부분. 
                handler.sendEmptyMessage(0);
            }
            catch (IllegalStateException e)
            {
            	e.printStackTrace();
            }
        }
	}
}
