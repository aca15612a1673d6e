/*
 * Click handler that opens ShadeActivity for a result, naming the class to show in a Bundle under
 * the extra "key", plus an optional gravity. onClick and run pass this object to a
 * DialogClickLinten's before method when one is set, and otherwise call go. go uses request code
 * 10001; go2 takes a caller-chosen code. When a Fragment is given, its activity starts
 * ShadeActivity; otherwise the context must be an Activity. The callback fires after the start
 * call.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;

public class OpenDialog implements View.OnClickListener{

    private Context context;
    private Class<?> className;
    private Intent intent;
    private DialogClickLinten callBack;
    /**
     * Zero means no Gravity extra is added.
     */
    private int gravity = 0;
    private Fragment frag;

    public OpenDialog(Context context, Class<?> className) {
        this.context = context;
        this.className = className;
        intent = new Intent(context, ShadeActivity.class);
    }

    public OpenDialog(Context context, Class<?> className,int gravity) {
        this.context = context;
        this.className = className;
        this.gravity = gravity;
        intent = new Intent(context, ShadeActivity.class);
    }

    public OpenDialog(Context context, Class<?> className, int gravity,DialogClickLinten callBack) {
        this.context = context;
        this.className = className;
        this.gravity = gravity;
        this.callBack = callBack;
        intent = new Intent(context, ShadeActivity.class);
    }

    public OpenDialog(Context context, Class<?> className, int gravity, DialogClickLinten callBack, Fragment frag) {
        this.context = context;
        this.className = className;
        this.gravity = gravity;
        this.callBack = callBack;
        this.frag = frag;
        intent = new Intent(context, ShadeActivity.class);
    }

    public OpenDialog(Context context, Class<?> className, DialogClickLinten callBack) {
        this.context = context;
        this.className = className;
        this.callBack = callBack;
        intent = new Intent(context, ShadeActivity.class);
    }

    public OpenDialog(Context context, Class<?> className, DialogClickLinten callBack, Fragment frag) {
        this.context = context;
        this.className = className;
        this.callBack = callBack;
        this.frag = frag;
        intent = new Intent(context, ShadeActivity.class);
    }

    public void addIntent(String key,String value){
        this.intent.putExtra(key, value);
    }

    @Override
    public void onClick(View v) {
        if (callBack != null){
            callBack.before(this);
        }else {
            go();
        }
    }

    public void run(){
        if (callBack != null){
            callBack.before(this);
        }else {
            go();
        }
    }

    public void go(){
        // A fresh bundle is made on each call, unlike the intent field, whose extras (addIntent
        // values and Gravity) persist between calls.
        Bundle bundle = new Bundle();
        bundle.putString("key", className.getName());
        if (gravity != 0)
            intent.putExtra("Gravity", gravity);
        intent.putExtra("key", bundle);
        if (frag != null)
            frag.getActivity().startActivityForResult(intent, 10001);
        else ((Activity) context).startActivityForResult(intent, 10001);
        if (callBack != null){
            callBack.callBack();
        }
    }


    /**
     * Same steps as go, but the caller's request code lets results be told apart in
     * onActivityResult.
     */
    public void go2(int requestCode){
        Bundle bundle = new Bundle();
        bundle.putString("key", className.getName());
        if (gravity != 0)
            intent.putExtra("Gravity", gravity);
        intent.putExtra("key", bundle);
        if (frag != null)
            frag.getActivity().startActivityForResult(intent, requestCode);
        else ((Activity) context).startActivityForResult(intent, requestCode);
        if (callBack != null){
            callBack.callBack();
        }
    }
}
