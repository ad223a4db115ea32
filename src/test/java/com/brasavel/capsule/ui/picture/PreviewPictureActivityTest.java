package com.brasavel.capsule.ui.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.http.SWHttpApi;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brasavel.capsule.ui.picture.BabyPictureActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PreviewPictureActivityTest extends ServerTest {

    /** Opened as the picture list opens it, with the two newest pictures of Xiaoming chosen. */
    @SuppressWarnings("unchecked")
    private PreviewPictureActivity open(int shareType) {
        signIn("13800000001");
        loadHolders();
        ShareAction.SHARED.clear();
        List<BabyPictureBean> days = (List<BabyPictureBean>) call(
                cb -> SWHttpApi.getBabyPictureList(cb, 1, 101, "0", 0, 1)).getObject();
        ArrayList<String> shareList = new ArrayList<String>();
        shareList.add(days.get(0).getFileList().get(0).getUrl());
        shareList.add(days.get(0).getFileList().get(1).getUrl());
        Intent intent = new Intent().putExtra("shareType", shareType).putStringArrayListExtra("shareList", shareList);
        PreviewPictureActivity a = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private static String decode(Bitmap card) throws Exception {
        int w = card.getWidth(), h = card.getHeight();
        int[] pixels = new int[w * h];
        card.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void theCardWithThePicturesAndTheHoldersCodeGoesToWechat() throws Exception {
        PreviewPictureActivity a = open(1);
        View card = a.findViewById(R.id.main_layout);
        GridView pictures = (GridView) a.findViewById(R.id.share_picture_list);
        assertEquals(2, pictures.getChildCount());
        a.findViewById(R.id.act_abs_btn_right).performClick();
        assertEquals(1, ShareAction.SHARED.size());
        ShareAction shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        Bitmap bitmap = shared.getMedia().asBitmap();
        assertEquals(card.getWidth(), bitmap.getWidth());
        assertEquals(card.getHeight(), bitmap.getHeight());
        assertEquals("http://share.example/?holderId=101", decode(bitmap));
    }

    @Test
    public void weiboAnswersWhetherTheShareWentThrough() {
        PreviewPictureActivity a = open(3);
        a.findViewById(R.id.act_abs_btn_right).performClick();
        assertEquals(SHARE_MEDIA.SINA, ShareAction.SHARED.get(0).getPlatform());
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(a.getString(R.string.baby_picture_share_success), ShadowToast.getTextOfLatestToast());
    }
}
