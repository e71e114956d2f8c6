/*
 * Builds a full-width, undimmed dialog with an optional message and up to six labelled buttons,
 * optionally pinned at a given vertical offset. Each constructor stores its arguments and then
 * calls init. init picks a layout by background type and adjusts the window attributes. It then
 * hides the message, every divider and every button, and shows only as many buttons and dividers
 * as there are names. setButtonIcons can then place an icon above each shown button, and any tap
 * forwards that button's id to the listener, if one is set, before closing.
 */
package com.jaldenex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.util.FontUtil;

public class SSIconMessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Number of button and divider slots. btn_name may hold at most this many names, because each
     * index i is used in both btns and divider.
     */
    private final int BUTTON_COUNT = 6;
    private View[] divider = new View[BUTTON_COUNT];
    private TextView[] btns = new TextView[BUTTON_COUNT];
    private TextView txt_message;

    /**
     * Sentinel value for yPos that keeps the window's default gravity and position instead of
     * pinning it to the top.
     */
    public static final int UNDIFINED_POS = 0x00FFFFFF;

    private int yPos;
    private int btnCount = 0;
    /**
     * Any value other than BACKGROUND.BLACK selects the standard layout in init.
     */
    private int backgroundType = BACKGROUND.INDICATOR;

    private String message;
    private String[] btn_name;
    private boolean messageCentered = false;

    private IconMessageDilogListener mIconMessageDilogListener;

    public interface IconMessageDilogListener {
        /**
         * Button ID : R.id.btn_0 ~ R.id.btn_5
         */
        public void onButtonClick(int buttonId);
    }

    public static class BACKGROUND {
        public static final int INDICATOR = 0x0141;
        public static final int BLACK = 0x0142;
    }

    private Context mContext;

    /**
     * Defaults to the INDICATOR background and a message that is not centred.
     */
    public SSIconMessageDialog(Context context, int yPos, String message, String... btn_name) {
        this(context, yPos, BACKGROUND.INDICATOR, message, btn_name);
    }

    public SSIconMessageDialog(Context context, int yPos, int backgroundType, String message, String... btn_name) {
        super(context);
        this.mContext = context;
        this.yPos = yPos;
        this.backgroundType = backgroundType;
        this.message = message;
        this.btn_name = btn_name;
        init();
    }

    public SSIconMessageDialog(Context context, int yPos, int backgroundType, boolean messageCentered, String message, String... btn_name) {
        super(context);
        this.mContext = context;
        this.yPos = yPos;
        this.backgroundType = backgroundType;
        this.message = message;
        this.btn_name = btn_name;
        this.messageCentered = messageCentered;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (backgroundType == BACKGROUND.BLACK)
            setContentView(R.layout.dialog_icon_message_black);
        else
            setContentView(R.layout.dialog_icon_message);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // With TOP|LEFT gravity, lp.y is an offset from the top edge, so a yPos of 200 places the
        // window 210 pixels down.
        if (yPos != UNDIFINED_POS) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.y = yPos + 10;
        }

        // Spans the full screen width, and its height fits the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0;

        getWindow().setAttributes(lp);

        // The number of names decides how many buttons and dividers become visible below.
        btnCount = btn_name.length;

        txt_message = (TextView) findViewById(R.id.txt_message);
        // Hidden by default; TextUtils.isEmpty treats null and "" alike, so the message shows only
        // when it has text.
        txt_message.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(message)) {
            txt_message.setText(message);
            txt_message.setVisibility(View.VISIBLE);
        }
        if (messageCentered) {
            txt_message.setGravity(Gravity.CENTER);
        }

        divider[0] = findViewById(R.id.divider00);
        divider[1] = findViewById(R.id.divider01);
        divider[2] = findViewById(R.id.divider02);
        divider[3] = findViewById(R.id.divider03);
        divider[4] = findViewById(R.id.divider04);
        divider[5] = findViewById(R.id.divider05);
        // Every slot starts hidden, so slots beyond btnCount stay out of view.
        for (int i = 0; i < BUTTON_COUNT; i++) {
            divider[i].setVisibility(View.GONE);
        }

        btns[0] = (TextView) findViewById(R.id.btn_0);
        btns[1] = (TextView) findViewById(R.id.btn_1);
        btns[2] = (TextView) findViewById(R.id.btn_2);
        btns[3] = (TextView) findViewById(R.id.btn_3);
        btns[4] = (TextView) findViewById(R.id.btn_4);
        btns[5] = (TextView) findViewById(R.id.btn_5);

        for (int i = 0; i < BUTTON_COUNT; i++) {
            btns[i].setVisibility(View.GONE);
        }

        if (btn_name != null && btnCount > 0) {

            // Slots fill in order from btn_0. For example, two names show btn_0 and btn_1 with
            // divider00 and divider01, and only these two get the click listener.
            for (int i = 0; i < btnCount; i++) {
                btns[i].setVisibility(View.VISIBLE);
                btns[i].setText(btn_name[i]);
                btns[i].setOnClickListener(this);
            }

            for (int i = 0; i < btnCount; i++) {
                divider[i].setVisibility(View.VISIBLE);
            }
        }

        FontUtil.setFont(txt_message, FontUtil.RalewayRegular);
        // Sets the font on all six buttons, hidden ones included.
        for (int i = 0; i < BUTTON_COUNT; i++) {
            FontUtil.setFont(btns[i], FontUtil.RalewayRegular);
        }
    }

    /**
     * Works only on buttons already shown, so it should be called after construction.
     */
    public void setButtonIcons(Integer... btn_icons) {

        int iconLength = btn_icons.length;
        // Takes the smaller of the icon count and the button count, so four icons with two buttons
        // set only the first two, and extra icons are ignored.
        int count = (iconLength > btnCount) ? btnCount : iconLength;

        for (int i = 0; i < count; i++) {
            // Places the drawable above the button text at its intrinsic size.
            btns[i].setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(btn_icons[i]), null, null);
        }
    }

    public void setIconMessageDilogListener(IconMessageDilogListener listener) {
        mIconMessageDilogListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mIconMessageDilogListener != null) {
            // Passes the view id (R.id.btn_0 to R.id.btn_5), not the slot index.
            mIconMessageDilogListener.onButtonClick(v.getId());
        }
        // Runs after every tap, whether or not a listener is set.
        dismiss();
    }

}
