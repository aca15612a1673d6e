/*
 * Hosts one full-screen fragment under a switchable header, and the launching intent picks both.
 * When the intent carries "IntenId", onCreate shows a detail fragment chosen by the "str" extra
 * and replaces the activity intent so the item id can be read as "itemId". Otherwise it restores
 * the saved login row and builds, by reflection, the fragment named in the "key" bundle. The menu
 * code that LoadMenus returns for that name then picks one of four header rows and wires its
 * buttons. The shown fragment is kept in bf, which header clicks, getBf() and the forwarded
 * activity and permission results all act on, so swapping fragments through replaceFragment keeps
 * bf in step with the screen.
 */
package rtsf.root.com.rtmaster.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.best.six.man.definedview.util.LoadMenus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.SystemDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BarCodeFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailFragment;
import rtsf.root.com.rtmaster.util.DBUtil;

public class MenuActivity extends BaseActivity {

    /**
     * Camera service handle, fetched only on the menu path of onCreate.
     */
    private CameraManager manager;
    /**
     * Fragment currently in menu_framelayout. It is null until onCreate or replaceFragment sets
     * it, and it is the target of header clicks and forwarded callbacks.
     */
    private  BaseFragment bf = null;
    /**
     * Id of the selected order tab on menu code 15. It starts on the install tab, which onCreate
     * styles as selected, so a tap on the tab already selected does nothing.
     */
    private int  tag = R.id.btn_install_info;
    private Camera m_Camera = null;
    /**
     * Torch state for the scanner header; each tap on the light icon flips it and uses it to
     * choose between flash off and torch mode and the matching icon.
     */
    private boolean  torchOn = false;
    /**
     * Gives callers the fragment shown here; returns null when no fragment was created.
     */
    public BaseFragment getBf() {
        return bf;
    }
    /**
     * Database helper, opened on the menu path only, to read the saved LOGIN_INFO rows.
     */
    private DBUtil dbUtil;
    /**
     * Builds the screen in one of two modes, decided by whether the "IntenId" extra is present;
     * the ServiceCast lint check is silenced for the cast of getSystemService to CameraManager
     * below.
     */
    @SuppressLint("ServiceCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        /**
         * 消息框、个人订单
         */
        Log.i(TAG, "onCreate: "+getIntent().getStringExtra("IntenId"));
        // Detail mode: a single item is opened directly, so only the plain title bar (linear_t) is
        // shown and the back arrow just closes the activity.
        if (getIntent().getStringExtra("IntenId") != null){
                // detailType selects the fragment below; a value matching none of the four cases
                // leaves the frame empty and bf null.
                String detailType = getIntent().getStringExtra("str");
                String id = getIntent().getStringExtra("IntenId");
                FrameLayout layout = (FrameLayout) findViewById(R.id.menu_framelayout);
                LinearLayout linearLayout_t = (LinearLayout) findViewById(R.id.linear_t);
                LinearLayout linearLayout_b = (LinearLayout) findViewById(R.id.linear_b);
                LinearLayout linearLayout_s = (LinearLayout) findViewById(R.id.linear_s);
                LinearLayout linearLayout_z  = (LinearLayout) findViewById(R.id.linear_zxing);
                linearLayout_s.setVisibility(View.GONE);
                linearLayout_b.setVisibility(View.GONE);
                linearLayout_z.setVisibility(View.GONE);
                linearLayout_t.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findViewById(R.id.menu_title);
                View button = findViewById(R.id.menu_back);
                button .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                //不放到栈中
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                switch (detailType){
                    case "msg":
                        textView.setText("消息详情");
                        SystemDetailFragment systemDetailFragment =   new SystemDetailFragment();
                        // Each case builds an intent aimed at the fragment class that carries the
                        // id as "itemId"; after setIntent, getIntent() on this activity returns
                        // that intent instead of the one that launched it.
                        Intent intent = new Intent(this,SystemDetailFragment.class);
                        intent.putExtra("itemId",id);
                        setIntent(intent);
                        // Assigning bf inside the call keeps getBf() and the forwarded callbacks
                        // pointed at the fragment now shown.
                        transaction.replace(R.id.menu_framelayout,bf = systemDetailFragment);
                        //提交
                        transaction.commit();
                        break;
                    case "worksheet":
                        textView.setText("接单详情");
                        UpdateDetailFragment  updateDetailFragment = new UpdateDetailFragment();
                        Intent worksheetIntent = new Intent(this,UpdateDetailFragment.class);
                        worksheetIntent.putExtra("itemId",id);
                        setIntent(worksheetIntent);
                        transaction.replace(R.id.menu_framelayout,bf = updateDetailFragment);
                        transaction.commit();
                        break;
                    // setup, worksheet and returngoods share one title and differ only in the
                    // fragment class and intent target.
                    case "setup":
                        textView.setText("接单详情");
                        InstallDetailFragment installDetailFragment = new InstallDetailFragment();
                        Intent setupIntent = new Intent(this,InstallDetailFragment.class);
                        setupIntent.putExtra("itemId",id);
                        setIntent(setupIntent);
                        transaction.replace(R.id.menu_framelayout,bf = installDetailFragment);
                        transaction.commit();
                        break;
                    case "returngoods":
                        textView.setText("接单详情");
                        BackDetailFragment  backDetailFragment = new BackDetailFragment();
                        Intent returnGoodsIntent = new Intent(this,BackDetailFragment.class);
                        returnGoodsIntent.putExtra("itemId",id);
                        setIntent(returnGoodsIntent);
                        transaction.replace(R.id.menu_framelayout,bf = backDetailFragment);
                        transaction.commit();
                        break;

                }
        }else {
            // Menu mode: the fragment comes from the "key" bundle, and the menu code LoadMenus
            // gives for its class name drives the header.
            manager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
            //onCreate加载
            try {
                // Only the first LOGIN_INFO row is used. With a null or empty result setLoginInfo
                // is skipped, and a JSONException is printed while the screen still loads.
                dbUtil = new DBUtil(this,1);
                JSONArray jsonArray =  dbUtil.findAll("LOGIN_INFO");
                if (jsonArray != null && jsonArray.length()>0){
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    setLoginInfo(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // pageType stays 0 unless the bundle provides "cache"; it is passed to the fragment
            // once the fragment is committed.
            int  pageType = 0;
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("key");
            //添加Fragment
            if (bundle != null){
                try {
                    // Bundle.getInt returns 0 when "cache" is absent, the same as the default
                    // above.
                    pageType =  bundle.getInt("cache");
                    String name = bundle.getString("key");
                    // name must be the fully qualified name of a BaseFragment subclass with a
                    // public no-arg constructor. A reflection failure is caught below and leaves
                    // bf null, so no fragment or header wiring follows.
                    bf = (BaseFragment) Class.forName(name).newInstance();
                    TextView textView = (TextView) findViewById(R.id.menu_title);
                    // The map supplies "title" and "menuCode"; the code is parsed as an int to
                    // choose which header row is visible.
                    HashMap<String,String> menus = LoadMenus.getMenu(name,this);

                    LinearLayout linearLayout_t = (LinearLayout) findViewById(R.id.linear_t);
                    LinearLayout linearLayout_b = (LinearLayout) findViewById(R.id.linear_b);
                    LinearLayout linearLayout_s = (LinearLayout) findViewById(R.id.linear_s);
                    LinearLayout linearLayout_z  = (LinearLayout) findViewById(R.id.linear_zxing);
                    // Each branch leaves exactly one of linear_s, linear_b, linear_zxing and
                    // linear_t visible. Code 15 uses linear_s, 24 uses linear_b, 25 uses
                    // linear_zxing, and 30 or any other code uses linear_t.
                    if (menus.containsKey("title")){
                        Log.i(TAG, "onCreate: "+ Integer.parseInt(menus.get("menuCode")));
                        if(Integer.parseInt(menus.get("menuCode")) == 15){
                            linearLayout_s.setVisibility(View.VISIBLE);
                            linearLayout_t.setVisibility(View.GONE);
                            linearLayout_b.setVisibility(View.GONE);
                            linearLayout_z.setVisibility(View.GONE);
                        }else if ( Integer.parseInt(menus.get("menuCode")) == 24){
                            linearLayout_s.setVisibility(View.GONE);
                            linearLayout_t.setVisibility(View.GONE);
                            linearLayout_z.setVisibility(View.GONE);
                            linearLayout_b.setVisibility(View.VISIBLE);
                        } else if (Integer.parseInt(menus.get("menuCode")) == 25){
                            linearLayout_z.setVisibility(View.VISIBLE);
                            linearLayout_s.setVisibility(View.GONE);
                            linearLayout_t.setVisibility(View.GONE);
                            linearLayout_b.setVisibility(View.GONE);
                        } else if (Integer.parseInt(menus.get("menuCode")) == 30){
                            linearLayout_s.setVisibility(View.GONE);
                            linearLayout_b.setVisibility(View.GONE);
                            linearLayout_z.setVisibility(View.GONE);
                            linearLayout_t.setVisibility(View.VISIBLE);
                            // Code 30 titles the bar from the intent's "name" extra instead of the
                            // menu title.
                            textView.setText(getIntent().getStringExtra("name"));
                        } else {
                            if (menus.containsKey("title")){
                                textView.setText( menus.get("title"));
                            }
                            linearLayout_s.setVisibility(View.GONE);
                            linearLayout_b.setVisibility(View.GONE);
                            linearLayout_z.setVisibility(View.GONE);
                            linearLayout_t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a "title" entry onCreate ends here. No fragment is attached and
                        // the back arrow gets no listener, even though bf already holds an
                        // instance.
                        return;
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (bf != null){
                // commit only schedules the transaction, so setPageType and activityCall may reach
                // the fragment before it is attached.
                replaceFragment(bf);
                bf.setPageType(pageType);
                bf.activityCall();
                // The map is fetched again because the earlier one lives inside the try block.
                // bundle is non-null here, because on this path bf is only set from it.
                final HashMap<String,String> menus = LoadMenus.getMenu(bundle.getString("key"),this);
                        // A "buttonTitle" extra turns menu_button into a right-hand action that
                        // calls the fragment's titleRightClick; without it the button is left
                        // untouched.
                        final String buttonTitle = intent.getStringExtra("buttonTitle");
                        if (buttonTitle != null) {
                            // My orders (code 15) takes the tapped view; every other screen
                            // implements titleRightClick().
                            if (Integer.parseInt(menus.get("menuCode")) == 15) {
                                TextView textView = (TextView) findViewById(R.id.menu_button);
                                textView.setText(buttonTitle);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bf.titleRightClick(v);
                                    }
                                });
                            } else {
                                TextView textView = (TextView) findViewById(R.id.menu_button);
                                textView.setText(buttonTitle);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bf.titleRightClick();
                                    }
                                });
                            }
                        }
                // Per-code header wiring; codes without a case get only the back-arrow listener
                // below.
                switch (Integer.parseInt(menus.get("menuCode"))){
                    case 15:   //个人订单
                       /*个人订单*/
                        final TextView btn_install_info_1 = (TextView) findViewById(R.id.btn_install_info);
                        final TextView btn_update_info_1 = (TextView) findViewById(R.id.btn_update_info);
                        final TextView btn_back_info_1 = (TextView) findViewById(R.id.btn_back_info);
                        btn_install_info_1.setBackgroundResource(R.drawable.home_text_shape_is);
                        btn_install_info_1.setTextColor(getResources().getColor(R.color.white));
                        btn_install_info_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on an unselected tab tells the MyOrderFragment which tab
                                // was chosen, gives that tab the selected style, resets the other
                                // two to the unselected shape with c_4EB1EC text, and stores its
                                // id in tag. The cast requires bf to be a MyOrderFragment for this
                                // code.
                                if (v.getId() != tag){
                                    ((MyOrderFragment)bf).getHomeButtonListen().setButtonCode(v);
                                    btn_update_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_back_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_install_info_1.setBackgroundResource(R.drawable.home_text_shape_is);
                                    btn_install_info_1.setTextColor(getResources().getColor(R.color.white));
                                    btn_update_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    btn_back_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    tag = v.getId();
                                }
                            }
                        });
                        btn_update_info_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same switch as the install tab, with the update tab becoming
                                // selected.
                                if (v.getId() != tag){
                                    ((MyOrderFragment)bf).getHomeButtonListen().setButtonCode(v);
                                    btn_install_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_back_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_update_info_1.setBackgroundResource(R.drawable.home_text_shape_is);
                                    btn_update_info_1.setTextColor(getResources().getColor(R.color.white));
                                    btn_install_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    btn_back_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    tag = v.getId();
                                }
                            }
                        });
                        btn_back_info_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same switch again, with the back tab becoming selected.
                                if (v.getId() != tag){
                                    ((MyOrderFragment)bf).getHomeButtonListen().setButtonCode(v);
                                    btn_update_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_install_info_1.setBackgroundResource(R.drawable.home_text_shape_un);
                                    btn_back_info_1.setBackgroundResource(R.drawable.home_text_shape_is);
                                    btn_back_info_1.setTextColor(getResources().getColor(R.color.white));
                                    btn_install_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    btn_update_info_1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                                    tag = v.getId();
                                }
                            }
                        });
                        break;
                    case 24: //对账单
                        // The label names last month's statement. Calendar.add rolls the year back
                        // when needed, so in January it shows December of the previous year.
                        TextView textView = (TextView) findViewById(R.id.menu_duizhang);
                        SimpleDateFormat yearFormat = new SimpleDateFormat ( "yyyy");
                        SimpleDateFormat monthFormat = new SimpleDateFormat ( "MM");
                        // 上个月
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MONTH, -1);
                        Date date = calendar.getTime();
                        String yyyy = yearFormat.format ( date );
                        String mm = monthFormat.format ( date );
                        // parseInt drops the leading zero that "MM" produces, so "03" is shown as
                        // 3.
                        textView.setText(yyyy+"年" +Integer.parseInt(mm)+"月对账单");
                        textView.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 25:
                        // Scanner header: input hides the three icons, shows input_test and sets
                        // the scan fragment to mode 1. choose sets mode 2, input_test restores the
                        // icons and mode 0, and the light icon toggles the torch. Each listener
                        // casts bf to BarCodeFragment.
                        final ImageView imageView_i = (ImageView) findViewById(R.id.Imageview_input);
                        final ImageView imageView_c = (ImageView) findViewById(R.id.Imageview_choose);
                        final ImageView imageView_l = (ImageView) findViewById(R.id.Imageview_lighting);
                        final ImageView imageView_i_t = (ImageView) findViewById(R.id.Imageview_input_test);
                        imageView_i.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageView_i_t.setVisibility(View.VISIBLE);
                                imageView_i.setVisibility(View.GONE);
                                imageView_c.setVisibility(View.GONE);
                                imageView_l.setVisibility(View.GONE);
                                ((BarCodeFragment)bf).getBarCodeListen().setBarCodeListen(1);

                            }
                        });
                        imageView_c.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    ((BarCodeFragment)bf).getBarCodeListen().setBarCodeListen(2);
                            }
                        });
                        imageView_l.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(torchOn){
                                    // The torch is switched through the static camera of the
                                    // journeyapps barcodescanner CameraManager, not through this
                                    // activity's camera fields.
                                    Camera.Parameters parameters = com.journeyapps.barcodescanner.camera.CameraManager.camera.getParameters();
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    com.journeyapps.barcodescanner.camera.CameraManager.camera.setParameters(parameters);
                                    imageView_l.setImageResource(R.mipmap.sacn_deng_sel);
                                    torchOn = false;
                                }else {
                                    Camera.Parameters parameters = com.journeyapps.barcodescanner.camera.CameraManager.camera.getParameters();
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    com.journeyapps.barcodescanner.camera.CameraManager.camera.setParameters(parameters);
                                    imageView_l.setImageResource(R.mipmap.sacn_deng_hig);
                                    torchOn = true;
                                }

                            }
                        });
                        imageView_i_t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageView_i_t.setVisibility(View.GONE);
                                imageView_i.setVisibility(View.VISIBLE);
                                imageView_c.setVisibility(View.VISIBLE);
                                imageView_l.setVisibility(View.VISIBLE);
                                ((BarCodeFragment)bf).getBarCodeListen().setBarCodeListen(0);
                            }
                        });
                        break;
                }
                // Back arrow closes the activity; this is reached only when a fragment was created
                // on the menu path.
                View button = findViewById(R.id.menu_back);
                button .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Replaces whatever is in menu_framelayout and records it in bf. No back-stack entry is added,
     * so Back leaves the activity instead of returning to the previous fragment. commit throws
     * IllegalStateException once the activity state has been saved.
     */
    @Override
    public void replaceFragment (BaseFragment frag){
        bf = frag;
        //不放到栈中
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.menu_framelayout,frag);
        //提交
        transaction.commit();

    }
    /**
     * Same replacement, but commitAllowingStateLoss may run after onSaveInstanceState; the change
     * can then be lost if the activity is later restored from saved state.
     */
    public void replaceFragmentAllowingStateLoss (BaseFragment frag){
        bf = frag;
        //不放到栈中
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.menu_framelayout,frag);
        //提交
        transaction.commitAllowingStateLoss();

    }

    /**
     * Hands results straight to the shown fragment so it can handle requests started through this
     * activity; it relies on bf having been set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bf.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Forwards permission callbacks to the shown fragment, again relying on bf; runtime
     * permissions start at API 23, which the annotation requires.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        bf.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * True on API 23 (Android 6.0) and above.
     */
    private boolean isM(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

}
