/*
 * Shows one picture from a URL at screen width and lets the user save it to the gallery. Once the
 * picture has loaded, its bitmap is kept in the static mInsertPicture, which the download branch
 * of onClick reads and onDestroy clears. Clicks are ignored if they come within one second of the
 * last handled click. The download button writes a JPEG named from the imei and date and registers
 * it with the MediaStore; any other click closes the activity.
 */
package com.brasavel.capsule.ui.msg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class PhotoViewActivity extends BaseActivity {
    /**
     * Minimum gap in milliseconds between two handled clicks.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private String fileName;
    private long lastClickTime=0;

    public Bitmap getmInsertPicture() {
        return mInsertPicture;
    }

    public static void setmInsertPicture(Bitmap mInsertPicture) {
        PhotoViewActivity.mInsertPicture = mInsertPicture;
    }

    /**
     * Static, so it is shared across instances; it is null until a picture has loaded and is reset
     * to null in onDestroy.
     */
    private static Bitmap mInsertPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view, R.string.pic, true);
        String url = getIntent().getStringExtra("url");
        String date = getIntent().getStringExtra("date");
        String imei = getIntent().getStringExtra("imei");
        String nickname = getIntent().getStringExtra("nickname");

        if (StringUtil.isEmpty(nickname)) {
            setTitle(R.string.pic);
        } else {
            setTitle(nickname);
        }

        // The name is the imei, "_", and the date formatted as yyyyMMddHHmmss, so two pictures
        // with different times get different files.
        fileName = imei + "_" +
                CommonUtils.time2Date(CommonUtils.getDateLong(date), "yyyyMMddHHmmss");

        final ImageView mImageView = (ImageView) findViewById(R.id.ivPhoto);
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        final ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = screenWidth;
        // Placeholder height at a 640:480 ratio: a 1080-pixel-wide screen gives 1080 * 480 / 640 =
        // 810.
        lp.height = screenWidth * 480 / 640;
        mImageView.setLayoutParams(lp);
        GlideUtil.loadImageAsBitmap(this, url, mImageView,
                R.drawable.icon_image_load_failed, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        lp.width = screenWidth;
                        // After loading, the height wraps and the maximum height follows the
                        // picture's ratio: a 1080-pixel screen and a 640x480 picture give 1080 *
                        // 480 / 640 = 810.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mImageView.setLayoutParams(lp);
                        LogUtils.e("屏幕宽度:" + screenWidth + ";照片宽:" + resource.getWidth() +
                                ";高" + resource.getHeight());
                        mImageView.setMaxWidth(screenWidth);
                        mImageView.setMaxHeight((screenWidth * resource.getHeight()) / resource.getWidth());
                        mInsertPicture = resource;
                        mImageView.setImageBitmap(mInsertPicture);

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setmInsertPicture(null);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onClick(View v) {
        /**
         * 当天时间小于1000毫秒的不予处理
         */
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Clicks at t and at t + 600 ms: the second is ignored, since 600 < 1000.
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;

        if (v.getId() == R.id.ivDownload) {
            String path = App.getAppSDDir() + "/download";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filePath = path + "/" + fileName + ".jpg";
            // the picture is only there once the image has finished loading
            boolean success = mInsertPicture != null && ImageUtils.writeToFile(filePath,
                    Bitmap.createBitmap(mInsertPicture), 100);

            if (success) {
                // The success toast depends only on the file write; the gallery result is ignored.
                saveImgToGallery(filePath);
                ToastUtil.show(this, R.string.baby_picture_save_success);
            } else {
                ToastUtil.show(this, "保存失败");
            }

        } else {
            finish();
        }
    }

    public boolean saveImgToGallery(String filePath) {
        // Returns false only when external storage is not mounted. Otherwise it returns true, even
        // when the insert threw.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            return false;
        }

        // 把文件插入到系统图库
        try {
            ContentValues values = new ContentValues();
            // DATE_TAKEN is the time of saving in milliseconds, and DATA points at the file just
            // written.
            values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, filePath);
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }
}
