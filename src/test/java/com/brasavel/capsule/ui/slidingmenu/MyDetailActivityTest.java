package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.ui.RelationActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberActivity;
import com.brasavel.capsule.utils.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// native graphics, as the start runs the app: the picked head picture is decoded from its file
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDetailActivityTest extends OlderTest {

    @Test
    public void showsAndEditsTheDetailsHeadPictureRelationAndLocationFrequency() throws Exception {
        server.store().watchByImei("860000000000102").deviceType = "2";
        oldSignIn("13800000001", 102);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Holder h = server.store().holderById(102);
        // the side menu opens it without extras, for the current holder
        MyDetailActivity a = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
        EditText name = (EditText) a.findViewById(R.id.name);
        waitFor(() -> "Grandma".equals(name.getText().toString()));

        // a new name is sent with the relation chosen on the relation screen
        name.setText("Granny");
        a.findViewById(R.id.rl_relation).performClick();
        Intent relation = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RelationActivity.class.getName(), relation.getComponent().getClassName());
        shadowOf(a).receiveResult(relation, Activity.RESULT_OK, new Intent().putExtra("relation", 3));
        waitFor(() -> "3".equals(h.relation));
        assertEquals("Granny", h.holderName);
        String relationText = a.getResources().getStringArray(R.array.add_capsule_relation)[3];
        waitFor(() -> relationText.equals(((TextView) a.findViewById(R.id.tv_relation)).getText().toString()));
        // opened again, the relation screen starts at the relation chosen
        a.findViewById(R.id.rl_relation).performClick();
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("relation", -1));

        // the head picture: chosen from the photos, made smaller and sent
        a.findViewById(R.id.avatar).performClick();
        Intent choice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(HeadImageChoiceActivity.class.getName(), choice.getComponent().getClassName());
        shadowOf(a).receiveResult(choice, 3, choice);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !h.avatar.isEmpty());
        assertTrue(server.store().files.containsKey(h.avatar));

        // the location frequency: high
        a.findViewById(R.id.location_hz_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gao).performClick();
        waitFor(() -> h.frequency == 2);
        waitFor(() -> currentFrequency() == 2);

        // the family members row (shown for device type "2") lists the holder's members: its admin
        a.findViewById(R.id.rl_family_member).performClick();
        FollowMemberActivity members = Robolectric.buildActivity(FollowMemberActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) members.findViewById(R.id.follow_member_listview);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Lily", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }

    private static int currentFrequency() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        HolderBean bean = db.getCurrentHolder();
        db.close();
        return bean.getFrequency();
    }
}
