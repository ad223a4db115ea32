package com.brasavel.capsule.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/** A picture of the chat shown over the whole screen; a tap closes it. */
public class ViewLagerImage extends Dialog {
    public ViewLagerImage(Context context, int theme, String path) {
        super(context, theme);
        ImageView image = new ImageView(context);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(image);
    }
}
