/*
 * Shows one image file full screen, with the path taken from the "FILE_NAME" intent extra.
 * FLAG_SECURE keeps the window out of screenshots and screen recording. A PhotoViewAttacher on the
 * ImageView adds pinch zoom and panning, and util.setRefreshImage loads the file into that view.
 * The close button leaves through onBackPressed, which returns to the previous screen.
 */
package net.elvotro.jinjin.xcop.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;
import net.elvotro.jinjin.xcop.common.widget.CustomActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Image_Select extends CustomActivity implements View.OnClickListener {
    private Activity act;
    private AppConfig appConfig;


    private Intent intent;

    private Util util = new Util();

    private int iEXTRA_POSITION = -1;
    private String sSend_Form_Type_Code = "";

    private File fPhotoFile, fCropFile;
    private Boolean bCrop = false;
    private String takenPhotoLocation = "";
    PhotoViewAttacher mAttacher;
    ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	//스크린캡쳐방지
        act = this;
        appConfig = (AppConfig) act.getApplicationContext();

        View viewToLoad = LayoutInflater.from(act).inflate(R.layout.image_select, null);
        act.setContentView(viewToLoad);

        // 전달된 object 값을 가져온다.
        Intent intent = getIntent();
        DLog.v("getIntent() = " + getIntent());
        String sEXTRA_RESULT_IMAGE_PATH = intent.getStringExtra("FILE_NAME");

        mImageView = (ImageView) findViewById(R.id.ivImage);
        // The attacher is created before the image is loaded into the view.
        mAttacher = new PhotoViewAttacher(mImageView);
        util.setRefreshImage(act, sEXTRA_RESULT_IMAGE_PATH, mImageView);

        util.getView(act, R.id.btnClose).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.btnClose: {
                // Nothing is returned to the caller. The empty Intent built above is never sent.
                onBackPressed();

                break;
            }
        }
    }


}
