/*
 * Base activity that lets a subclass get an image from an avatar screen, the gallery or the
 * camera, optionally cropped, and hands its file path to handleTakePicture. showAvatarChooseDialog
 * stores the crop flag and position in fields, and each of the dialog's three callbacks starts an
 * activity for result under its own request code. onActivityResult turns each reply into a file
 * path. When cropping was asked for, gallery and camera paths first go through cropImage, which
 * starts CropperImageActivity, and its RESULT_CROPPED reply then reaches handleTakePicture.
 * needCrop, currentPosition and imageFileUri are fields because the results arrive in a later
 * callback.
 */
package com.brasavel.capsule.base;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.AvatarChooseDialog;

import java.io.File;

public abstract class PictureDialogActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from one another.
     */
    public final static int CAMERA_RESULT = 1001;
    public final static int PICK_REQUEST = 1002;
    public final static int CROP_REQUEST = 1003;
    public final static int SYSTEM_REQUEST = 1004;
    public final static int PICK_CONTACT = 1005;

    /**
     * Media store entry made before the camera starts; the camera writes its photo there, and the
     * CAMERA_RESULT case reads it back.
     */
    private Uri imageFileUri = null;

    private boolean needCrop;

    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * avatar_position goes to SetAvatarActivity as the "relaion" extra and is read back for
     * SYSTEM_REQUEST; crop only affects gallery and camera results.
     */
    protected void showAvatarChooseDialog(final boolean crop, int avatar_position) {
        needCrop = crop;
        currentPosition = avatar_position;
        new AvatarChooseDialog(this) {
            Intent intent = null;

            @Override
            protected void takeAvatar() {
                Intent intent = new Intent(PictureDialogActivity.this, SetAvatarActivity.class);
                intent.putExtra("relaion", currentPosition);
                PictureDialogActivity.this.startActivityForResult(intent, SYSTEM_REQUEST);
            }

            @Override
            protected void takeImages() {
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                PictureDialogActivity.this.startActivityForResult(i, PICK_REQUEST);
            }

            @Override
            protected void takeCamera() {
                try {
                    // Inserts an empty row into external images so the camera has a content URI to
                    // write to; an exception is only logged, and the null check below decides
                    // whether to go on.
                    imageFileUri = PictureDialogActivity.this.getContentResolver().insert(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                if (imageFileUri != null) {
                    // 创建intent以启动相机来获取照片，并且告知该intent将图片保存在创建并插入到媒体DB的Uri中。
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                    // Starts the capture only if some app can handle the intent; otherwise a toast
                    // says no camera app is present.
                    if(Utility.isIntentSafe(act, intent)) {
                        PictureDialogActivity.this.startActivityForResult(intent, CAMERA_RESULT);
                    } else {
                        ToastUtil.show(getContext(), R.string.dont_have_camera_app);
                    }
                } else {
                    ToastUtil.show(getContext(), R.string.cant_insert_album);
                }
            }
        }.show();
    }

    /**
     * Writes a resampled copy, limited by screen width, to a new timestamp-named JPEG under
     * App.getSdCardPath, leaving the source file untouched. The cropper starts only if
     * resampleImage returns true; otherwise nothing happens and no message is shown.
     */
    private void cropImage(String imagePath) {
        String picPath = App.getSdCardPath(PictureDialogActivity.this)
                    + File.separator + System.currentTimeMillis() + ".jpg";
        if (ImageUtils.resampleImage(imagePath, picPath, ScreenUtils.getScreenWidth(this), 90)) {
            Intent cropIntent = new Intent(PictureDialogActivity.this, CropperImageActivity.class);
            cropIntent.putExtra("imagePath", picPath);
            startActivityForResult(cropIntent, CROP_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are routed by request code. The cropper's RESULT_CROPPED is handled
        // below, whatever request started it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT:
                    // Resolves the path of the media store URI made in takeCamera; an empty path
                    // or a missing file means the camera saved nothing.
                    String filePath = Utility.getPicPathFromUri(imageFileUri, this);
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        if (needCrop) {
                            cropImage(filePath);
                        } else {
                            handleTakePicture(filePath);
                        }
                    } else {
                        ToastUtil.show(PictureDialogActivity.this, R.string.cant_insert_album);
                    }
                    break;
                case PICK_REQUEST:
                    // The picked content URI is turned into a file path through MediaStore's DATA
                    // column, and the cursor is closed on both branches.
                    Uri _uri = intent.getData();
                    String[] filePathColumn = {
                        MediaStore.Images.Media.DATA
                    };

                    Cursor cursor = getContentResolver()
                            .query(_uri, filePathColumn, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        if (needCrop) {
                            cropImage(picturePath);
                        } else {
                            handleTakePicture(picturePath);
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        ToastUtil.show(PictureDialogActivity.this, R.string.cant_found_select_image);
                    }
                    break;
                case SYSTEM_REQUEST:
                    // Reads the position that SetAvatarActivity returns and maps it to a file name
                    // under App.getAppSDDir(); for example, position 2 gives App.getAppSDDir() +
                    // "/" + avatarPath[2]. The position must be a valid index into avatarPath.
                    // This case ignores needCrop and passes the position on.
                    currentPosition = intent.getIntExtra("relaion", 0);
                    String vPath = App.getAppSDDir() + "/" + SetAvatarActivity.avatarPath[currentPosition];
                    handleTakePicture(vPath, currentPosition);
                    break;
                default:
                    break;
            }

        } else if (resultCode == CropperImageActivity.RESULT_CROPPED) {
            // result of the cropper
            String imgPath = intent.getStringExtra("imagePath");
            // Cropped results carry the output path in the "imagePath" extra and are delivered
            // without a position.
            handleTakePicture(imgPath);
        }

    }

    /**
     * Receives each final image path. position is supplied only for SYSTEM_REQUEST results, so for
     * camera, gallery and cropped images the varargs array is empty.
     */
    public abstract void handleTakePicture(String path, int... position);
}
