package com.brasavel.capsule.ui.picture;

import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.RecommendInfo;
import com.brasavel.capsule.http.SWHttpApi;

import org.junit.Test;

import java.util.List;

import static com.brasavel.capsule.ui.picture.BabyPictureActivityTest.call;
import static com.brasavel.capsule.ui.picture.BabyPictureActivityTest.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The server's rules that the picture screens rest on, asked through the app's requests. */
public class PictureRulesTest extends ServerTest {

    @SuppressWarnings("unchecked")
    private static List<BabyPictureBean> days(long holderId, String fromDate, int count) {
        return (List<BabyPictureBean>) call(cb -> SWHttpApi.getBabyPictureList(cb, 1, holderId, fromDate, 1, count))
                .getObject();
    }

    @SuppressWarnings("unchecked")
    private static List<PaipaiPictureBean> show(long holderId, int viewFlag, int page, int rows) {
        return (List<PaipaiPictureBean>) call(cb -> SWHttpApi.getPaiPaiList(cb, 1, holderId, "", viewFlag, page, rows))
                .getObject();
    }

    @Test
    public void daysComeNewestFirstPagedAfterTheLastDayWithTheRestOfADayOnRequest() {
        signIn("13800000001");
        List<BabyPictureBean> first = days(101, "0", 4);
        assertEquals(4, first.size());
        assertEquals(day(2), first.get(0).getDay());
        assertEquals(day(5), first.get(3).getDay());
        assertEquals(12, first.get(0).getDayNum());
        assertEquals(9, first.get(0).getFileList().size());
        assertEquals(1, first.get(0).getDayMoreFlag());
        assertEquals(0, first.get(1).getDayMoreFlag());
        List<DayPictureBean> shown = first.get(0).getFileList();
        assertTrue(shown.get(0).getUploadTime() > shown.get(8).getUploadTime());

        List<BabyPictureBean> older = days(101, day(5), 7);
        assertEquals(2, older.size());
        assertEquals(day(7), older.get(0).getDay());
        assertTrue(days(101, day(9), 7).isEmpty());

        BabyPictureBean more = (BabyPictureBean) call(
                cb -> SWHttpApi.getDayMorePicture(cb, 1, 101, shown.get(8).getUploadTime())).getObject();
        assertEquals(3, more.getFileList().size());
        assertEquals(0, more.getDayMoreFlag());
        assertTrue(more.getFileList().get(0).getUploadTime() < shown.get(8).getUploadTime());
    }

    @Test
    public void likesOncePerMemberAndOnlyTheAdminDeletesOrShares() {
        signIn("13800000001");
        String fileId = days(101, "0", 1).get(0).getFileList().get(0).getFileId();
        assertEquals("1", call(cb -> SWHttpApi.favorDayPicture(cb, 1, 101, day(2))).getCode());
        assertEquals("40602", call(cb -> SWHttpApi.favorDayPicture(cb, 1, 101, day(2))).getCode());

        signIn("13800000002");
        assertEquals("1", call(cb -> SWHttpApi.favorDayPicture(cb, 2, 101, day(2))).getCode());
        assertNotEquals("1", call(cb -> SWHttpApi.deleteBabyPicture(cb, 2, 101, "[" + fileId + "]")).getCode());
        assertNotEquals("1", call(cb -> SWHttpApi.shareToPaipai(cb, 2, 101, "[" + fileId + "]", "t", "d")).getCode());
        assertEquals(12, days(101, "0", 1).get(0).getDayNum());

        signIn("13800000003");
        assertNotEquals("1", call(cb -> SWHttpApi.getBabyPictureList(cb, 3, 101, "0", 0, 4)).getCode());
    }

    @Test
    public void theShowSortsByNearestLikesOrTimeAndPages() {
        signIn("13800000001");
        PaiPaiShowActivityTest.share(101, 2, "Sunday");
        PaiPaiShowActivityTest.share(102, 1, "Tea time");
        List<PaipaiPictureBean> nearest = show(101, 0, 1, 10);
        assertEquals("Xiaoming", nearest.get(0).getName());
        assertTrue(nearest.get(0).isUserSpace());
        assertFalse(nearest.get(2).isUserSpace());
        assertEquals("Grandma", show(101, 2, 1, 10).get(0).getName());

        PaipaiPictureBean liked = nearest.get(1);
        assertEquals("1", call(cb -> SWHttpApi.favorShowPicture(cb, 1, liked.getPaipaiId(), liked.getFileId())).getCode());
        List<PaipaiPictureBean> hot = show(0, 1, 1, 10);
        assertEquals(liked.getFileId(), hot.get(0).getFileId());
        assertEquals(1, hot.get(0).getZanNum());
        assertTrue(hot.get(0).isUpvote());

        assertEquals(2, show(0, 2, 1, 2).size());
        List<PaipaiPictureBean> second = show(0, 2, 2, 2);
        assertEquals(1, second.size());
        assertEquals("Sunday", second.get(0).getTitle());
    }

    @Test
    public void theRecommendCountsPicturesSinceTheLastViewAndGivesTheFourNewest() {
        signIn("13800000001");
        List<DayPictureBean> newest = days(101, "0", 1).get(0).getFileList();
        RecommendInfo info = (RecommendInfo) call(
                cb -> SWHttpApi.getRecommend(cb, 1, 101, newest.get(2).getUploadTime())).getObject();
        assertEquals(101, info.getHolderId());
        assertEquals(2, info.getFileUpdateNum());
        assertArrayEquals(new String[]{newest.get(0).getUrl(), newest.get(1).getUrl(), newest.get(2).getUrl(),
                newest.get(3).getUrl()}, info.getFileList());
    }
}
