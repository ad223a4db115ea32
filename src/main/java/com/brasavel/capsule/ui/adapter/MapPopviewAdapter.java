/*
 * Renders the Google Maps info window for a location marker, reading the position record back from
 * the marker's snippet as JSON through CommonUtils.HolderPositionFromJson. One inflated view,
 * mWindow, is reused for every marker, and render fills it with the location mode, the date, a
 * battery icon and the address. When the address is empty it shows a loading text and starts
 * CommonUtils.queryAddressByPoiInsertoSql with the refreshMark handler. That handler writes the
 * returned address into the matching entry of HomeGoogleFragment.localPositions, rewrites the
 * marker's snippet and shows the info window again so render runs once more. isLoading, cMarker
 * and hoderPositionDto are shared between render and the handler and hold the last marker
 * rendered.
 */
package com.brasavel.capsule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class MapPopviewAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private View mWindow;
    DecimalFormat df = new DecimalFormat("#.#");
    /**
     * When the handler reports loading as false, the re-render that follows shows adress_loading
     * without starting another lookup, then sets this back to true so the next render may query
     * again.
     */
    boolean isLoading = true;
    /** 定义经纬度精度 */
    DecimalFormat decimalFormat = new DecimalFormat("###.000000");
    private Marker cMarker = null;
    HolderPositionDto hoderPositionDto = null;


    /**
     * Expects a Bundle with the keys "adress" and "loading". Built with no Looper argument, so it
     * runs on the looper of the thread that creates the adapter.
     */
    private Handler refreshMark = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String adress = bundle.getString("adress");
                isLoading = bundle.getBoolean("loading");
                if (isLoading&&HomeGoogleFragment.localPositions!=null) {
                    for (int i = 0; i < HomeGoogleFragment.localPositions.size(); i++) {
                        // Entries are matched by their date string, and the break means only the
                        // first match is updated.
                        if (hoderPositionDto!=null&&hoderPositionDto.getDate().equals(
                                HomeGoogleFragment.localPositions.get(i).getDate())) {
                            HomeGoogleFragment.localPositions.get(i).setAddress(adress);
                            // The snippet is rewritten with the record that now has its address,
                            // so the next render reads a non-empty address and shows it without
                            // querying again.
                            cMarker.setSnippet(CommonUtils
                                    .HolderPositionToJson(HomeGoogleFragment.localPositions.get(i)));
                            break;
                        }
                    }

                }
                // Showing the info window again makes the map call the adapter, so render runs
                // with the updated snippet.
                if (cMarker != null) {
                    cMarker.showInfoWindow();
                }
            }
        };
    };

    List<HolderPositionDto> localPositions;

    public MapPopviewAdapter(Context context, List<HolderPositionDto> localPositions) {
        this.context = context;
        // The context must be an Activity, since its layout inflater is used to build the single
        // window view.
        mWindow = ((Activity) context).getLayoutInflater().inflate(R.layout.map_google_pop_view,
                null);
        this.localPositions = localPositions;
    }

    /**
     * Returning a non-null view here makes the map use it as the whole window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker, mWindow);
        return mWindow;
    }

    private void render(Marker marker, View view) {
        // An empty snippet keeps the previous hoderPositionDto, so the window shows the last
        // record that was parsed.
        if (marker.getSnippet().length() > 0) {
            hoderPositionDto = CommonUtils.HolderPositionFromJson(marker.getSnippet());

        }
        cMarker = marker;
        TextView tvAddress = ((TextView) view.findViewById(R.id.map_pop_view_name));
        TextView tvDate = ((TextView) view.findViewById(R.id.map_pop_view_date));
        ImageView btnType = ((ImageView) view.findViewById(R.id.location_type));
        ImageView electric = ((ImageView) view.findViewById(R.id.pop_electric_image));
        TextView tv_jingdu = ((TextView) view.findViewById(R.id.tv_jingdu));
        TextView tv_long = ((TextView) view.findViewById(R.id.tv_long));
        tv_long.setVisibility(View.GONE);

        // Location mode "0" shows the GPS icon and location_jqdw; any other mode shows the wifi
        // icon and location_mhdw.
        if (hoderPositionDto.getLocationMode().equals("0")) {
            btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.gps_icon));
            tv_jingdu.setText(R.string.location_jqdw);
        } else {
            btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_icon));
            tv_jingdu.setText(R.string.location_mhdw);
        }
        setTextView(tvDate, hoderPositionDto.getDate());

        // Battery level picks one of ten icons in steps of 10, each upper bound inclusive: 0 to 10
        // gives charge_1, 35 gives charge_4, 100 gives charge_10. A negative value or one above
        // 100 also gives charge_10.
        int value = hoderPositionDto.getElectric();
        if (value >= 0 && value <= 10) {
            electric.setImageResource(R.drawable.charge_1);
        } else if (value > 10 && value <= 20) {
            electric.setImageResource(R.drawable.charge_2);
        } else if (value > 20 && value <= 30) {
            electric.setImageResource(R.drawable.charge_3);
        } else if (value > 30 && value <= 40) {
            electric.setImageResource(R.drawable.charge_4);
        } else if (value > 40 && value <= 50) {
            electric.setImageResource(R.drawable.charge_5);
        } else if (value > 50 && value <= 60) {
            electric.setImageResource(R.drawable.charge_6);
        } else if (value > 60 && value <= 70) {
            electric.setImageResource(R.drawable.charge_7);
        } else if (value > 70 && value <= 80) {
            electric.setImageResource(R.drawable.charge_8);
        } else if (value > 80 && value <= 90) {
            electric.setImageResource(R.drawable.charge_9);
        } else if (value > 90 && value <= 100) {
            electric.setImageResource(R.drawable.charge_10);
        } else {
            electric.setImageResource(R.drawable.charge_10);
        }

        if (null!=hoderPositionDto.getAddress() && !hoderPositionDto.getAddress().equals("")) {
            tvAddress.setText(hoderPositionDto.getAddress());
        } else {
            if (isLoading) {
                tvAddress.setText(context.getString(R.string.loading));
                // Builds a language tag from language and country, so language "en" with country
                // "US" gives "en-US".
                Locale locale = context.getResources().getConfiguration().locale;
                String language = locale.getCountry();
                String language1 = locale.getLanguage();
                language = language1 + "-" + language;
                CommonUtils.queryAddressByPoiInsertoSql(context,
                        hoderPositionDto.getLatitude(), hoderPositionDto.getLongitude(),
                        language, tvAddress, hoderPositionDto, refreshMark);
            } else {
                tvAddress.setText(context.getString(R.string.adress_loading));
                isLoading = true;
            }
        }

    }

    /**
     * Splits the time at a space into a date part and a clock part; CommonUtils.getDay of the date
     * part picks the label, 0 giving home_today, 1 giving home_yestoday and anything else the date
     * part itself. The clock part is cut at its last colon, so "08:15:30" shows as "08:15", while
     * "8:15" has its last colon at index 1 and shows no clock at all. A single part shows a space,
     * and a null time leaves the view as it was.
     */
    public void setTextView(TextView tv, String time) {
        if (time != null) {
            String times[] = time.split(" ");
            if (times.length > 1) {
                long day = CommonUtils.getDay(times[0]);
                String hoursecend = "";
                if (times[1].lastIndexOf(":") - 1 > 0) {
                    hoursecend = times[1].substring(0, times[1].lastIndexOf(":"));
                }
                if (day == 0) {
                    tv.setText(context.getString(R.string.home_today) + " " + hoursecend);

                } else if (day == 1) {
                    tv.setText(context.getString(R.string.home_yestoday) + " " + hoursecend);

                } else {
                    tv.setText(times[0] + " " + hoursecend);
                }
            } else {
                tv.setText(" ");
            }
        }

    }
}
