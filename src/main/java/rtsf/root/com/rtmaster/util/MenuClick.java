/*
 * Click handler that opens MenuActivity for a result, naming the class to show in a Bundle stored
 * under the intent extra "key". Callers add extras with addIntent or addBundle and set a button
 * title before the click. onClick, run and onItemClick then either pass this object to a
 * MenuClickLinten's before method or call go directly. go adds the class name, an optional token
 * and the title, starts the activity with request code 10001, then fires the callback.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.SystemDetailFragment;
import rtsf.root.com.rtmaster.listen.MenuClickCallBack;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;

public class MenuClick implements View.OnClickListener,AdapterView.OnItemClickListener{
    private Context context;
    private Class<?> className;
    private Intent intent;
    private String buttonTitle = null;
    private MenuClickLinten clickLinten;
    private MenuClickCallBack callBack;
    /**
     * One bundle is reused across clicks; go overwrites its "key" entry each time.
     */
    private Bundle bundle = new Bundle();
    private int cache;

    public MenuClick(Context context, Class<?> className) {
        this.context = context;
        this.className = className;
        intent = new Intent(context, MenuActivity.class);
    }

    public MenuClick(Context context, Class<?> className, MenuClickCallBack callBack) {
        this.context = context;
        this.className = className;
        this.callBack = callBack;
        intent = new Intent(context, MenuActivity.class);
    }

    public MenuClick(Context context, Class<?> className, MenuClickLinten clickLinten) {
        this.context = context;
        this.className = className;
        this.clickLinten = clickLinten;
        // The listener also serves as the callback, so go notifies it after starting the activity.
        this.callBack = clickLinten;
        intent = new Intent(context, MenuActivity.class);
    }
    public MenuClick(Context context, Class<?> className, MenuClickLinten clickLinten,int cache) {
        this.context = context;
        this.className = className;
        this.clickLinten = clickLinten;
        this.callBack = clickLinten;
        this.cache = cache;
        intent = new Intent(context, MenuActivity.class);
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void addIntent(String key,String value){
        this.intent.putExtra(key, value);
    }

    public void addIntent(String key,int value){
        this.intent.putExtra(key, value);
    }

    public void addBundle(String key,String value){
        bundle.putString(key, value);
    }

    public void addBundle(String key,int value){
        bundle.putInt(key, value);
    }

    @Override
    public void onClick(View v) {
        if (clickLinten != null){
            clickLinten.before(this);
        }else {
            go();
        }
    }

    public void run(){
        if (clickLinten != null){
            clickLinten.before(this);
        }else {
            go();
        }
    }

    public void go(){
        go(null);
    }

    public void go(String token){
        // The intent is a field, so its extras persist between calls: a token set by an earlier
        // go(token) stays in place when a later go() passes null.
        bundle.putString("key", className.getName());
        intent.putExtra("key", bundle);
        if (token != null)
            intent.putExtra("token",token);
        // The title may be null; the context must be an Activity, or the cast on the next line
        // throws ClassCastException.
        intent.putExtra("buttonTitle", buttonTitle);
        ((Activity) context).startActivityForResult(intent, 10001);
        if (callBack != null){
            callBack.callBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Classes are compared by simple name; rows of SystemDetailFragment carry the item id as
        // the row view's tag.
        if (className.getSimpleName().equals(SystemDetailFragment.class.getSimpleName())){
            Log.i("sadasdadad", "onItemClick: 拿到的参数"+view.getTag());
            addIntent("itemId",view.getTag().toString());
            if (clickLinten != null){
                clickLinten.before(this);
            }else {
                go();
            }
        }else {
            // Other lists read the id from the tag of the item_content_num child, which must be a
            // String or the cast fails.
            addIntent("itemId", (String) view.findViewById(R.id.item_content_num).getTag());
            if (clickLinten != null){
                clickLinten.before(this);
            }else {
                go();
            }
        }
    }
}
