package com.brasavel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasavel.capsule.R;

/**
 * Offers a new app version; on consent DownloadService fetches it.
 */
public class DownloadManager {

    /** Update status that makes the update required: the dialog then cannot be put off. */
    private static final int STATUS_FORCED = 2;

    private Context context;
    private String downloadUrl;
    private String content;

    public DownloadManager(Context context, String downloadUrl, String content) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.content = content;
    }

    public void showCheckDialog(int status, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(content)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("downloadUrl", downloadUrl);
                        context.startService(intent);
                    }
                });
        if (status == STATUS_FORCED) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }
}
