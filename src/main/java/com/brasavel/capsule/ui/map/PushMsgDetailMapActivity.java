/*
 * Shows the location carried by one push message on a map, with a time line and a text line above
 * it. onCreate puts the map view into the layout. initData then reads the PushMessageData from the
 * "messagedata" extra, looks up its holder in the local database and copies the address and
 * coordinates into a HolderPositionDto. The map's lifecycle calls follow the activity's own, and
 * onResume draws the position once both the position and the holder are set. A message with no
 * address starts an asynchronous reverse lookup, and onGetAddress fills in the result later.
 */
package com.brasavel.capsule.ui.map;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.StringUtil;

public class PushMsgDetailMapActivity extends BaseActivity implements
        MapInterface.AddressCallback {

    /**
     * The rest of the class reaches the map only through MapInterface; the object is cast to View
     * only to add it to mapContent.
     */
    private MapInterface mMapView;
    @ViewInject(R.id.ll_mapview)
    private RelativeLayout mapContent;
    private HolderBean holderBean;
    private PushMessageData messageData;
    private HolderPositionDto positionDto;
    @ViewInject(R.id.tv_timer_info)
    private TextView tvTime;
    @ViewInject(R.id.tv_remind_Info)
    private TextView tvRemid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_msg_detail_map,
                R.string.position_info, true);
        ViewUtils.inject(this);
        // The map must exist before initData runs, because initData may call getAddressAsync on
        // it.
        mMapView = new BaiduMapView(this);
        mMapView.onMapCreate(savedInstanceState);
        // Index 0 puts the map below the other children of mapContent, so the text views stay on
        // top of it.
        mapContent.addView((View) mMapView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initData();
    }

    private void initData() {
        messageData = (PushMessageData) getIntent().getSerializableExtra(
                "messagedata");
        // finish() does not return, so the else keeps the rest from running; positionDto and
        // holderBean then stay null and onResume skips drawing.
        if (messageData == null)
            finish();
        else {
            holderBean = DBAdapter.getHolderById(this, messageData.getHolderId());
            positionDto = new HolderPositionDto();
            positionDto.setAddress(messageData.getAddress());
            positionDto.setLatitude(StringUtil.toDouble(
                    messageData.getLatitude(), 0.0));
            positionDto.setLongitude(StringUtil.toDouble(
                    messageData.getLongitude(), 0.0));
            // Only an address ending in "(LBS)" gets mode "1": "Main St (LBS)" gives "1", while
            // "Main St" or an empty address gives "0".
            if (messageData.getAddress().endsWith("(LBS)")) {
                positionDto.setLocationMode("1");
            } else {
                positionDto.setLocationMode("0");
            }
            // An empty address starts a reverse lookup from the coordinates. Its result goes into
            // positionDto and is added to the text below, which is filled from messageData.
            if (StringUtil.isEmpty(positionDto.getAddress())) {
                mMapView.getAddressAsync(positionDto.getLatitude(),
                        positionDto.getLongitude(), PushMsgDetailMapActivity.this);
            }
            FileLogger.e("data:" + messageData);
            // The type code picks the title and the text. Types 20 and 24 show the message text
            // plus a suffix instead of the address. Any other type keeps the default title and
            // leaves both text views unset.
            switch (messageData.getType()) {
                case 14:
                    setTitle(getResources().getString(R.string.sos_help));
                    tvTime.setText(messageData.getDate());
                    // Joining the Spanned from fromHtml to a String calls its toString, so the
                    // line is shown as plain text.
                    tvRemid.setText(Html.fromHtml(getString(R.string.sos_remide)) + "\n" + messageData.getAddress());
                    break;
                case 12:
                case 15:
                    setTitle(getResources().getString(
                            R.string.location_update));
                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getAddress());
                    break;
                case 25:
                    setTitle(getResources().getString(
                            R.string.call_location_title));
                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getAddress());
                    break;
                case 20:
                    setTitle(getResources().getString(
                            R.string.notification_static_switch));

                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getMsg()
                            + getResources().getString(R.string.location_suffix));
                    break;
                case 26:
                    setTitle(getResources().getString(
                            R.string.power_off_location_title));
                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getAddress());
                    break;

                case 17:
                    setTitle(getResources().getString(
                            R.string.message_type_elect));
                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getAddress());
                    break;
                case 24: {
                    setTitle(getResources().getString(
                            R.string.set_frag_motor_pattern));
                    tvTime.setText(messageData.getDate());
                    tvRemid.setText(messageData.getMsg()
                            + getResources().getString(R.string.location_suffix));
                }
                break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onMapSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        mMapView.onMapPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onMapResume();
        super.onResume();

        // Both stay null when initData finished early, and holderBean is null when the database
        // lookup finds nothing.
        if (positionDto != null && holderBean != null) {
            mMapView.showPosistion(holderBean, positionDto);
        }
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    @Override
    public void onGetAddressStart(double lat, double lng) {

    }

    @Override
    public void onGetAddress(double lat, double lng, boolean success,
                             String address) {
        // The lookup can finish after the activity has begun finishing; the result is then
        // dropped.
        if (!isFinishing() && positionDto != null) {
            // The address is stored even when the lookup failed, but it is shown only on success.
            // append adds it straight after the current text: for most types that text is the
            // empty address, so the result becomes the whole line; for type 14 it follows the
            // newline.
            positionDto.setAddress(address);
            if (success) {
                tvRemid.append(address);
            }
        }
    }

}
