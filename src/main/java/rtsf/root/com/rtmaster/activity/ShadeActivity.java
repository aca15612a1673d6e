/*
 * Shows one fragment, named by the "key" bundle, and hands its result back to the caller. The
 * window gravity comes from the "Gravity" extra and defaults to bottom. The fragment reports back
 * through the FragmentCaLLBack hook onDestroyCall.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public class ShadeActivity extends BaseActivity implements FragmentCaLLBack {

    private BaseFragment bf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shade);

        Intent intent = getIntent();
        //控制弹出框显示位置
        int gravity = intent.getIntExtra("Gravity",Gravity.BOTTOM);
        getWindow().setGravity(gravity);
        //添加Fragment
        Bundle bundle = intent.getBundleExtra("key");
        try {
            // name must be the fully qualified class of a BaseFragment subclass with a public
            // no-arg constructor.
            String name = bundle.getString("key");
            bf = (BaseFragment) Class.forName(name).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.shade_fragment,bf);
        transaction.commit();

    }

    @Override
    public void onDestroyCall(Object obj) {
        // The result code is 10001 for any obj. A string list or an Integer is stored under
        // "result", and any other type leaves the intent without it. The caller gets it once this
        // activity finishes.
        Intent intent = new Intent ( );
        if (obj instanceof ArrayList){
            intent.putStringArrayListExtra("result", (ArrayList <String>)obj);
        } else if (obj instanceof  Integer){
            intent.putExtra("result",(Integer) obj);
        }
        setResult(10001,intent);
    }
}
