/*
 * Non-cancelable popup for voice recording that shows a time label and a volume icon. Callers
 * construct it and call show(); the first show runs onCreate, which sets the layout and finds both
 * views. Updates then go through setTextMsg and setVolume, which depend on the view fields that
 * onCreate assigns.
 */
package com.peldenix.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class AudioDialog extends Dialog{

    private TextView              txtVoiceTime;
    private ImageView             imgVoiceVolume;
    /**
     * Seven icons, indexed 0 to 6 by setVolume.
     */
    private int                   volumeIcons[] = new int[]{
            R.mipmap.icon_volume_one,
            R.mipmap.icon_volume_two,
            R.mipmap.icon_volume_three,
            R.mipmap.icon_volume_four,
            R.mipmap.icon_volume_five,
            R.mipmap.icon_volume_six,
            R.mipmap.icon_volume_seven
    };

    public AudioDialog(Context context) {
        super(context);
    }

    public AudioDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AudioDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(getContext());

        txtVoiceTime   = (TextView)findViewById(R.id.txtVoiceTime);
        imgVoiceVolume = (ImageView)findViewById(R.id.imgVoiceVolume);
    }

    private void init(Context context){

        // Neither the back key nor outside taps close the popup, so its owner has to dismiss it.
        setCancelable(false);

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_audio_dialog);

        // Wrap-content on both axes sizes the window to the layout instead of the theme's default
        // dialog width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void setTextMsg(String strMsg){
        txtVoiceTime.setText(strMsg);
    }

    public void setVolume(int volume){
        // Levels at or above the array length are clamped to the last icon, e.g. 9 shows index 6.
        imgVoiceVolume.setImageResource(volumeIcons[volume >= volumeIcons.length ? volumeIcons.length - 1 : volume]);
    }

    public void show() {

        super.show();
    }
}
