// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): it has no map data, so it names a point by
// its coordinates ("39.91500, 116.40400"), finds only an address that is such a name, and a point off the globe is
// not found. It answers on the main thread, as the SDK does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers no more. */
    public void destroy() {
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        if (option.address == null) {
            return false;
        }
        LatLng p = null;
        String[] parts = option.address.split(",");
        try {
            if (parts.length == 2) {
                p = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            }
        } catch (NumberFormatException e) {
            p = null;
        }
        final GeoCodeResult result = new GeoCodeResult(p);
        if (p == null || Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        if (p == null) {
            return false;
        }
        final ReverseGeoCodeResult result;
        if (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
            result = new ReverseGeoCodeResult(p, null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new ReverseGeoCodeResult(p, String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
