package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.SetAvatarActivity;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.widget.edittext.CommonEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AndroidWatchMemberTest extends WatchScreenTest {

    /** The gallery's media store: one picture, at the path given. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private List<HolderMembersForBaby2> numbers() {
        return (List<HolderMembersForBaby2>) call(cb -> SWHttpApi.getFollowMemberForBaby2(cb, 101)).getObject();
    }

    private static void answer(Activity parent, int result, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, result, data);
    }

    private static void type(Activity form, String name, String mobile) {
        ((CommonEditText) form.findViewById(R.id.cetNickname)).setText(name);
        ((CommonEditText) form.findViewById(R.id.cetPhoneNum)).setText(mobile);
        form.findViewById(R.id.btSave).performClick();
    }

    @Test
    public void contactGetsAPickedCroppedPhotoThenAPresetOne() throws Exception {
        as("13800000001", 101);
        holder.setDevicetype("23");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");

        FollowMember4Gen2Activity a = start(FollowMember4Gen2Activity.class);
        rows(a, R.id.listView, 2);
        clickRight(a);
        FollowerTypeActivity kind = child(a, FollowerTypeActivity.class);
        kind.findViewById(R.id.layout_type1).performClick();
        AddAndSetMember4AndroidDeviceActivity form = child(kind, AddAndSetMember4AndroidDeviceActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.avatarLayout).getVisibility());
        form.findViewById(R.id.avatarLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.localPic).performClick();
        answer(form, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
        CropperImageActivity crop = child(form, CropperImageActivity.class);
        clickRight(crop);
        back(form, crop);
        type(form, "Grandpa", "13900001111");
        back(kind, form);
        back(a, kind);
        rows(a, R.id.listView, 3);
        String cropped = numbers().get(2).getPhotoUrl();
        assertTrue(cropped.startsWith(server.root() + "file/"));

        // editing: a preset head instead
        clickRow((ListView) a.findViewById(R.id.listView), 2);
        form = child(a, AddAndSetMember4AndroidDeviceActivity.class);
        form.findViewById(R.id.avatarLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sysPic).performClick();
        SetAvatarActivity preset = child(form, SetAvatarActivity.class);
        ListView heads = (ListView) preset.findViewById(R.id.lv_relationlist);
        heads.performItemClick(null, 0, 0);
        back(form, preset);
        type(form, "Grandpa", "13900001111");
        back(a, form);
        waitFor(() -> !cropped.equals(numbers().get(2).getPhotoUrl()));
        assertNotEquals("", numbers().get(2).getPhotoUrl());
    }
}
