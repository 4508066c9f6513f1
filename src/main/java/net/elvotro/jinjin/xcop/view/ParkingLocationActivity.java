/*
 * Shows a saved parking position on a map page from the app's assets inside a WebView.
 * loadYandexHtml reads the HTML asset chosen by the app language, replaces its ||LATITUDE|| and
 * ||LONGITUDE|| markers with the latitude and longitude preferences, and loads the result.
 * LiveActivity writes the same preferences when the camera connection drops. The parking button
 * stores the phone's current location into those preferences and reloads the page.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Locale;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.gps.LocationTrack;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;

public class ParkingLocationActivity extends AppCompatActivity implements View.OnClickListener {

	private Activity act;
	private WebView mWebview;
	private FrameLayout mContainer;
	private WebView mWebviewPop;
	private ImageView imgLoading;

	private static final int MSG_PLAY = 1;

	Handler ComHandler = new Handler(new IncomingHandlerCallBack());
	private Util util = new Util();
	private LocationTrack locationTrack;
	private int iType=0;
	private AppConfig appconfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_parking_location);

		mWebview  = (WebView) findViewById(R.id.webview);
		mContainer = (FrameLayout) findViewById(R.id.webview_frame);

		util.getView(act, R.id.btnBack).setOnClickListener(this);
		util.getView(act, R.id.btnParking).setOnClickListener(this);

		WebSettings webSettings = mWebview.getSettings();
		// JavaScript and DOM storage serve the map script in the page, and scripts may open
		// windows without a user gesture.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// A wide viewport lets the page's viewport meta tag set the layout width.
		webSettings.setUseWideViewPort(true);

		loadYandexHtml();
	}
	void loadYandexHtml(){
		try {
			Locale myLocale =  new Locale("ru","RU");
			String filename = "yandex_us.html";

			// The app's language id is compared with the Russian locale's language, so every
			// Russian locale gets the Russian page. Every other locale gets the default page.
			if(AppConfig.getInstance().getLanguage_Id().equals(myLocale.getLanguage()) ){
				filename = "yandex_ru.html";
			}

			InputStream is = getAssets().open(filename);

			// The buffer is sized from available() and filled by a single read.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			// Decoded with the platform default charset, which is UTF-8 on Android.
			String str = new String(buffer);

			String longitude = util.getPreferences(act, "longitude");
			String latitude = util.getPreferences(act, "latitude");

			// Every occurrence of each marker is replaced; a stored latitude of 55.75 turns each
			// ||LATITUDE|| into 55.75 in the page script.
			str = str.replace("||LATITUDE||",latitude);
			str = str.replace("||LONGITUDE||",longitude);

			DLog.v(str);
			// The fixed http base URL gives the page a web origin, so its relative references and
			// script requests resolve against that URL.
			mWebview.loadDataWithBaseURL("http://ru.yandex.api.yandexmapswebviewexample.ymapapp", str, "text/html", "UTF-8", null);

		}catch (Exception ex){
			// Any asset or replace failure is printed, and the WebView keeps its previous page.
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnParking:

			// A new LocationTrack is created on each press and kept in the field.
			locationTrack = new LocationTrack(this);
			if (locationTrack.canGetLocation()) {
				double longitude = locationTrack.getLongitude();
				double latitude = locationTrack.getLatitude();
				util.setPreferences(act, "longitude", ""+longitude);
				util.setPreferences(act, "latitude", ""+latitude);
				util.setShowToast(act,util.getString(act,R.string.toast_save_parking),Toast.LENGTH_SHORT);
			} else {
				locationTrack.showSettingsAlert();
			}

			// The reload runs even when no location was available, so the page then shows the
			// coordinates saved earlier.
			loadYandexHtml();
			break;
		}
	}

	class IncomingHandlerCallBack  implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			iType = msg.what;
			switch (msg.what) {
			case MSG_PLAY:
				// MSG_PLAY is accepted but has no action, and nothing here sends it.
				break;
			}
			return true;
		}
	}
}
