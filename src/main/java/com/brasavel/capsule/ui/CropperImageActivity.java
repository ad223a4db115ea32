package com.brasavel.capsule.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ToastUtil;

import java.io.File;

/**
 * Crops the picture of the "imagePath" extra to its centre square. Done writes the square as a
 * JPEG in the app's files folder and returns result 10000 with its path under "imagePath".
 */
public class CropperImageActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CROPPED = 10000;
    private static final int MAX_SIDE = 640;

    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_cropper, R.string.cropper_title, R.string.cropper_done, this);
        String path = getIntent().getStringExtra("imagePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            ToastUtil.show(this, R.string.cropper_no_image);
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        if (square != source) {
            source.recycle();
        }
        if (side > MAX_SIDE) {
            Bitmap cropped = square;
            square = Bitmap.createScaledBitmap(cropped, MAX_SIDE, MAX_SIDE, true);
            if (square != cropped) {
                cropped.recycle();
            }
        }
        ((ImageView) findViewById(R.id.cropper_image)).setImageBitmap(square);
    }

    @Override
    public void onClick(View v) {
        File out = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        if (!ImageUtils.writeToFile(out.getPath(), square, 90)) {
            ToastUtil.show(this, R.string.cropper_failed);
            return;
        }
        setResult(RESULT_CROPPED, new Intent().putExtra("imagePath", out.getPath()));
        finish();
    }
}
