/*
 * Dialog built on the photo_dialog layout, whose form is chosen by an integer code passed to the
 * constructor. initView runs from onCreate. Code 101 gives a two-button dialog with title, content
 * and left/right labels, 102 a single-button dialog, and 103 or 104 hide the layout_photo_dialog
 * container; any other code leaves the layout as inflated. Button taps go to the OnCloseListener,
 * with confirm true only for submit. The fluent setters only store fields, so values set after
 * onCreate are not applied.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;

public class NewDialog extends Dialog implements android.view.View.OnClickListener {

    private String content, waitString;
    private String title, positiveName, left, right;
    private View view;
    private TextView submitTxt, cancelTxt, titleTxt, contentTxt, onlyTxt;
    private String negativeName;
    private int code;
    private OnCloseListener listener;
    private LinearLayout linearLayout;

    public NewDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;

    }



    public NewDialog(Context context, int themeResId, int code, String title, String content, String left, NewDialog.OnCloseListener listener) {
        super(context, themeResId);
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.left = left;
        this.code = code;
    }

    /**
     * Takes content before title, the reverse order of the seven-argument constructor.
     */
    public NewDialog(Context context, int themeResId, int code, String content, String title,
                     String left, String right, NewDialog.OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
        this.title = title;
        this.left = left;
        this.right = right;
        this.code = code;
    }
    /**
     * Sets only code and waitString; initView does not read waitString, so with code 103 or 104 it
     * only hides the container.
     */
    public NewDialog(Context context, int themeResId, int code,String waitString){
        super(context, themeResId);
        this.code = code;
        this.waitString = waitString;//传进来的字符串

    }
    protected NewDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public NewDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public NewDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public NewDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public NewDialog setview(View view){
        this.view = view;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_dialog);
        // Touches outside do not dismiss the dialog; back can still cancel it, since setCancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = (TextView) this.findViewById(R.id.content);
        titleTxt = (TextView) this.findViewById(R.id.title);
        submitTxt = (TextView) this.findViewById(R.id.submit);
        cancelTxt = (TextView) this.findViewById(R.id.cancel);
        linearLayout = (LinearLayout) this.findViewById(R.id.layout_photo_dialog);
        onlyTxt = (TextView) this.findViewById(R.id.button_only_choose);
        switch (code) {
            case 101:
                submitTxt.setOnClickListener(this);
                cancelTxt.setOnClickListener(this);
                // The layout's dialog_view replaces any view given to setview.
                view = this.findViewById(R.id.dialog_view);
                contentTxt.setText(content);
                cancelTxt.setText(left);
                // right is null when the seven-argument constructor was used, so submit then shows
                // no text.
                submitTxt.setText(right);
                titleTxt.setText(title);
                break;
            case 102:
                submitTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                onlyTxt.setVisibility(View.VISIBLE);
                onlyTxt.setOnClickListener(this);
                view = this.findViewById(R.id.dialog_view);
                onlyTxt.setText(left);
                contentTxt.setText(content);
                titleTxt.setText(title);
                break;
            case 103:
                linearLayout.setVisibility(View.GONE);
                break;
            case 104:
                linearLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_only_choose:
                if (listener != null) {
                    // The single button and cancel both report confirm false; onClick never
                    // dismisses the dialog, so the listener must do so.
                    listener.onClick(this, false);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                break;
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
        }
    }

    public interface OnCloseListener {
        public void onClick(Dialog dialog, boolean confirm);
    }
}
