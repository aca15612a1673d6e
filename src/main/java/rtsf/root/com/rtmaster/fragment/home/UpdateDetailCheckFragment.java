/*
 * Shows one work order loaded from the server, collects photo uploads, a fault description and a
 * product code, and then submits the finished order along with a payment choice. initPage wires
 * every listener and schedules loadData, which fills the text views from the installModel table,
 * stores the remark, logistics and media fields, and renders them through initData. Each photo is
 * uploaded on its own by submitPhoto, and the returned id is kept in the field that matches the
 * tapped view. The save button checks those ids and texts. It then either calls submitFinish with
 * method 0 or opens a payment dialog whose four choices each call submitFinish with their own
 * code. The handler moves video thumbnails between worker threads and the UI thread, and
 * onActivityResult writes the fault-picker and scanner results back into the form.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.FaultExplainActivity;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FaultBeans;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * Inherits the photo-dialog plumbing from UpdatePhotoFragment, and also acts as the click listener
 * for the fault items (see onClick), which toggle entries in content.
 */
public class UpdateDetailCheckFragment extends UpdatePhotoFragment implements View.OnClickListener {
    /**
     * Static, so every instance shares the last login info, which initPage assigns. Each request
     * here reads its token from it.
     */
    public static JSONObject loginInfo;
    final public String TAG = UpdateDetailCheckFragment.class.getSimpleName();
    /**
     * Holds price plus special_price as a BigDecimal string, set in loadData. It stays "0.00"
     * until the data arrives. The save button checks it to skip payment, and the cash and bank
     * screens receive it.
     */
    private String orderValue = "0.00";
    private View view;
    /**
     * Static and public. It is set to false right before each picture dialog opens.
     */
    public static boolean isShow = false;
    /**
     * The id of the payment radio button that currently shows the selected icon. 0 means none has
     * been highlighted yet, so there is no previous button to reset.
     */
    private int radioCheckId = 0;
    LinearLayout
            ly_order_time, ly_order_per, ly_sh_time, ly_sh_per, ly_fp_time, ly_fp_per, ly_hf_time,
            ly_hf_per, ly_order_wuliu, ly_other_info;
    TextView tv_order_time, tv_order_per, tv_sh_time, tv_sh_per, tv_fp_time,
            tv_fp_per, tv_hf_time, tv_hf_per, track_no, arrive_time, armature_remark, delay_remark;
    EditText fault_txt;
    TextView tv_order_info;
    private TextView checkContent;
    TextView beizhu;
    /**
     * Each row pairs a JSON key from the order data with the id of the TextView that shows it.
     * loadData walks the rows in order and special-cases "price" and "repair_time".
     */
    private Object[][] installModel = null;
    RelativeLayout rl_img, rl_video;
    TextView tv_price, install_txt, logistics_txt;
    LinearLayout install_explain, logistics_explain, faults_explain, abstract_img, abstract_video;
    ImageView iv_start_video, iv_video, iv_img, iv_start_img;
    String armatureremark, delayremark, arriveTime, situation_video, situation_picture, trackNo, track_company, log_company;
    List<FaultBeans.DataBean.CateBean> iDataBeans = new ArrayList<>();
    /**
     * Selected fault items, keyed by each item view's tag and mapped to its text. onClick caps it
     * at three entries, and opening the fault picker clears it.
     */
    private HashMap<String, String> content = new HashMap<>();
    /**
     * The last "data" object from the order-detail response. The save handler reads its price for
     * logging.
     */
    JSONObject data;
    private String guarantee_situation;
    /**
     * Server file ids from successful uploads. Each stays null until its photo's upload returns
     * status 1. The first four are required by the save button, and material_picture is sent only
     * when set.
     */
    private String before_picture, after_picture, machine_picture, code_picture, material_picture;
    private Uri imagePath = null;
    /**
     * Strings copied from the order's "lng" and "lat". They stay null until loadData succeeds, and
     * they are passed to the map screen.
     */
    private String longitude, latitude;
    String department;

    /**
     * Hands the layout to the parent. installModel is built here, so it exists before initPage
     * triggers loadData.
     */
    public UpdateDetailCheckFragment() {
        super(R.layout.update_detail_check);
        installModel = new Object[][]{
            {"model", R.id.model}, {"color", R.id.color}, {"description", R.id.description},
            {"sign", R.id.sign}, {"code", R.id.code}, {"name", R.id.name},
            {"mobile", R.id.mobile}, {"address", R.id.address}, {"repair_time", R.id.repair_time},
            {"repair_count", R.id.repair_count}, {"price", R.id.price},
            {"guarantee_situation", R.id.guarantee_situation}, {"abstract", R.id.abstract_},
            {"repair_explain", R.id.repair_explain},{"armature_situation",R.id.armature_situation},{"salesman",R.id.sales_name}, {"salesman_mobile",R.id.sales_mobile}
        };
    }

    /**
     * Request code used when the product-code field asks for camera permission before opening the
     * scanner.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

    /**
     * The order of steps matters: loginInfo first, then view lookups, then listeners, and loadData
     * last, posted to run after this method returns.
     */
    @Override
    protected void initPage(View rootView, Bundle savedInstanceState) {
        // Must be set before any listener or loadData reads the token from it.
        loginInfo = activity.getLoginInfo();
        view = rootView;
        // Caches the view fields that initData and the handler use later. It has to run before
        // loadData's response arrives.
        initView();
        //百度地图
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {
            @Override
            public void callBack() {
            }

            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }
        });

        // The map icon and the address text share one listener, so tapping either opens the same
        // map screen.
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);
        View save = view.findViewById(R.id.install_save);
        save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The checks run in a fixed order and stop at the first failure: before,
                        // after, machine and warranty-card photo ids, then the fault text, then
                        // the product code. Only one toast is shown per tap.
                        if (before_picture == null) {
                            Toast toast = Toast.makeText(getActivity(), "请上传换配件前照片", Toast.LENGTH_LONG);
                            toast.show();
                        } else if (after_picture == null) {
                            Toast toast = Toast.makeText(getActivity(), "请上传更换配件后照片", Toast.LENGTH_LONG);
                            toast.show();

                        } else if (machine_picture == null) {
                            Toast toast = Toast.makeText(getActivity(), "请上传正面+合拍照片", Toast.LENGTH_LONG);
                            toast.show();

                        } else if (code_picture == null) {
                            Toast toast = Toast.makeText(getActivity(), "请上传保修卡照片", Toast.LENGTH_LONG);
                            toast.show();

                        } else {
                            TextView tv = (TextView) view.findViewById(R.id.mechanic_code);
                            String mechanic_code = tv.getText().toString();
                            TextView tv_situation = (TextView) view.findViewById(R.id.checkContent);
                            String mechanic_situation = tv_situation.getText().toString();
                            // Only an exactly empty string is rejected. Text made of spaces passes
                            // both this check and the product-code check.
                            if ("".equals(mechanic_situation)) {
                                Toast toast = Toast.makeText(getActivity(), "请填故障情况", Toast.LENGTH_LONG);
                                toast.show();
                            } else if ("".equals(mechanic_code)) {
                                Toast toast = Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                Log.d(TAG, guarantee_situation);
                                try {
                                    //判断当前金额如果是0 直接成功
                                    Log.i(TAG, "onClick: " + data.getString("price"));
                                    // orderValue (price plus special_price) is compared, and it
                                    // must match "0.00" exactly; a total like "0" or "0.0" goes
                                    // to the payment dialog instead.
                                    if ("0.00".equals(orderValue)) {
                                        Log.i(TAG, "onClick: come in");
                                        // A free order goes straight to GuanzhuFragment with pay
                                        // method 0. before does not call go itself; submitFinish
                                        // calls go only after the server accepts the order.
                                        MenuClick menuClick = new MenuClick(activity, GuanzhuFragment.class, new MenuClickLinten() {

                                            @Override
                                            public void before(MenuClick menuClick) {
                                                try {
                                                    menuClick.addIntent("token", loginInfo.getString("token"));
                                                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                submitFinish(0, menuClick);
                                            }

                                            @Override
                                            public void callBack() {
                                                activity.finish();
                                            }


                                        });

                                        menuClick.run();
                                    } else {


                                        // The payment dialog is inflated from R.layout.pay and
                                        // centered over the fragment view. Its radio group and
                                        // confirm button are wired below.
                                        final BackgroundDarkPopupWindow mPopupWindow = DialogUtil.openDialogByContent(activity, view, R.layout.pay, Gravity.CENTER);

                                        View dialog = mPopupWindow.getContentView();
                                        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
                                        // Swaps the radio icons by hand. For example, choosing the
                                        // first option and then the second resets the first
                                        // option's stored id to radio_false, sets the second to
                                        // radio_true, and stores the second's id.
                                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                // radioCheckId is 0 before any option has been
                                                // picked, so there is no earlier button to reset on
                                                // the first tap.
                                                if (radioCheckId != 0) {
                                                    RadioButton previousButton = group.findViewById(radioCheckId);
                                                    previousButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_false), null, null, null);
                                                }
                                                RadioButton clickedBut = group.findViewById(checkedId);
                                                clickedBut.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_true), null, null, null);
                                                radioCheckId = checkedId;
                                            }
                                        });
                                        View sure = dialog.findViewById(R.id.sure);
                                        sure.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog is dismissed before branching. With
                                                // nothing selected, the user sees only the toast and
                                                // has to press save again to reopen it.
                                                mPopupWindow.dismiss();
                                                // The pay-method codes sent are Alipay 1, WeChat 2,
                                                // and cash and bank both 3. The screen opened
                                                // afterwards is what tells cash and bank apart.
                                                switch (radioGroup.getCheckedRadioButtonId()) {
                                                    case R.id.zhifubao:
                                                        zhifubaozhifu();
                                                        break;
                                                    case R.id.weixin:
                                                        weixinzhifu();
                                                        break;
                                                    case R.id.xianjin:
                                                        xianjinzhifu();
                                                        break;
                                                    case R.id.yinghang:
                                                        yinghang();
                                                        break;
                                                    default:
                                                        Toast toast = Toast.makeText(activity, "请选择支付类型", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                            }
                        }
                    }
                });
        // This button opens the fault-description picker. Its result comes back through
        // onActivityResult.
        final View add = view.findViewById(R.id.update_add);
        checkContent = (TextView) view.findViewById(R.id.checkContent);


        final ImageView first = ((ImageView) view.findViewById(R.id.photo_first));
        final ImageView second = ((ImageView) view.findViewById(R.id.photo_second));
        final ImageView third = ((ImageView) view.findViewById(R.id.third));
        final ImageView fourth = ((ImageView) view.findViewById(R.id.fourth));
        final ImageView five = ((ImageView) view.findViewById(R.id.five));
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//注意会返回多个数据
                // Clears the old fault text and selections, and hides the install and logistics
                // explanation blocks, so the picker's result replaces rather than adds to them.
                checkContent.setText("");
                HashMap<String, Object> postData = new HashMap<String, Object>();
                try {
                    postData.put("token", activity.getLoginInfo().getString("token"));
                    postData.put("type", 1);
                    content.clear();
                    logistics_explain.setVisibility(View.GONE);
                    install_explain.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), FaultExplainActivity.class);
                    intent.putExtra("token", activity.getLoginInfo().getString("token"));
                    intent.putExtra("type", 1);
                    // The picker is started with request code 1001. onActivityResult does not
                    // check the request code; it reads the fault text whenever the result code is
                    // 222.
                    startActivityForResult(intent, 1001);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each of the five photo views opens the picture dialog and records itself in the
        // inherited clickView. submitPhoto later receives a view id and maps it as follows:
        // photo_first to before_picture, photo_second to after_picture, third to machine_picture,
        // fourth to code_picture, five to material_picture.
        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {

            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = first;
            }


        }));
        second.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {

            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = second;
            }


        }));
        third.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {

            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = third;
            }


        }));
        fourth.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {

            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = fourth;
            }


        }));
        five.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {

            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }


        }));
        // Shows up to two bitmaps cached by the activity in the first two photo views, then clears
        // the cache so they are not applied again. This sets only the images, not the upload-id
        // fields.
        if (activity.getCache() != null) {
            List<Object> list = activity.getCache();
            if (list.size() > 0)
                first.setImageBitmap((Bitmap) list.get(0));
            if (list.size() > 1)
                second.setImageBitmap((Bitmap) list.get(1));
            activity.clearCache();
        }
        //点击电话号码拨打电话
        final View sales_mobile = view.findViewById(R.id.sales_mobile);
        // Tapping the salesman's number opens the dialer with it prefilled. ACTION_DIAL does not
        // place the call, and empty text is ignored.
        sales_mobile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = ((TextView) v).getText().toString();
                        if (!"".equals(phone)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );
        // Same dial behavior for the customer's mobile number.
        final View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView) v).getText().toString();
                if (!"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // The load is posted with a 10 ms delay on the view's queue, so it runs after initPage has
        // returned and all listeners are in place.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);

        {
            // The product-code field opens the barcode scanner with the current code. If the
            // camera permission is missing, this tap only requests it and the scanner does not
            // open, so the user has to tap again once it is granted.
            MenuClick menuClick = new MenuClick(getActivity(), BarCodeFragment.class, new MenuClickLinten() {

                @Override
                public void before(MenuClick menuClick) {
                    //检测是否获取权限
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_PERMISSION_CAMERA_CODE);
                    else {
                        // The existing code is passed along so the scanner screen receives what is
                        // already entered. The scanned result returns through onActivityResult
                        // under the "code" extra.
                        String currentCode = ((TextView) view.findViewById(R.id.mechanic_code)).getText().toString();
                        menuClick.addIntent("code", currentCode);
                        menuClick.go();
                    }
                }

                @Override
                public void callBack() {
                }
            });
            view.findViewById(R.id.mechanic_code).setOnClickListener(menuClick);
        }
    }

    // 关闭键盘事件

    private void closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet. In that case the keyboard
        // is left alone instead of being hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs after loadData has stored the fields. A value shows as "无" when it is null, empty, or
     * the literal "null", which Android's JSONObject.getString returns for a JSON null.
     */
    private void initData() {


        if (delayremark != null &&
                !delayremark.equals("null") &&
                delayremark.length() != 0)
            delay_remark.setText(delayremark);
        else delay_remark.setText("无");
        if (armatureremark != null &&
                !armatureremark.equals("null") &&
                armatureremark.length() != 0)
            armature_remark.setText(armatureremark);
        else armature_remark.setText("无");
        // The logistics row becomes clickable, and the tracking number is shown in the link color,
        // only when a tracking number exists. Otherwise it shows "无" in the darker color and no
        // listener is attached.
        if (trackNo != null &&
                !trackNo.equals("null") &&
                trackNo.length() != 0) {
            track_no.setText(trackNo);
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tracking number, track_company and log_company to WuliuActivity
                    // under the keys that screen reads.
                    startActivity(new Intent(getActivity(),
                            WuliuActivity.class)
                            .putExtra("logistics_no", trackNo)
                            .putExtra("logistics_company", track_company)
                            .putExtra("log_company", log_company));
                    Log.i(TAG, "onClick:123sdsa " + trackNo);
                    Log.i(TAG, "onClick:123sdsa " + track_company);
                    Log.i(TAG, "onClick:123sdsa " + log_company);
                }
            });
        } else {
            track_no.setText("无");
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
        }
        if (arriveTime != null &&
                !arriveTime.equals("null") &&
                arriveTime.length() != 0)
            arrive_time.setText(arriveTime);
        else arrive_time.setText("无");
        // If the URL contains ".mp4", the thumbnail is grabbed off the main thread by sending
        // message 1001. Any other URL is loaded as an image with Glide and the play icon is
        // hidden. For example, a URL ending in ".jpg" goes to Glide.
        if (situation_video != null &&
                !situation_video.equals("null") &&
                situation_video.length() != 0) {
            abstract_video.setVisibility(View.VISIBLE);
            if (situation_video.contains(".mp4"))
                handler.sendEmptyMessage(1001);
            else {
                Glide.with(getActivity()).load(getImageUrl(situation_video)).into(iv_video);
                iv_start_video.setVisibility(View.GONE);
            }
            // The listener checks the URL again when tapped. A video opens the player, and an
            // image opens the viewer with a one-item list at index 0.
            rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_video.contains(".mp4")) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("videoUrl", getImageUrl(situation_video));
                        getActivity().startActivity(intent);
                    } else {
                        ArrayList<String>
                                paths = new ArrayList<String>();
                        paths.add(getImageUrl(situation_video));
                        Intent intent = new Intent(getActivity(), LookImageActivity.class);
                        intent.putExtra("current_item", 0);
                        intent.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
        // Same logic as the video block, but for situation_picture, using message 1002, iv_img and
        // iv_start_img. A ".mp4" file stored here is still treated as video.
        if (situation_picture != null &&
                !situation_picture.equals("null") &&
                situation_picture.length() != 0) {
            abstract_img.setVisibility(View.VISIBLE);
            if (situation_picture.contains(".mp4"))
                handler.sendEmptyMessage(1002);
            else {
                Glide.with(getActivity()).load(getImageUrl(situation_picture)).into(iv_img);
                iv_start_img.setVisibility(View.GONE);
            }
            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_picture.contains(".mp4")) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("videoUrl", getImageUrl(situation_picture));
                        getActivity().startActivity(intent);
                    } else {
                        ArrayList<String>
                                paths = new ArrayList<String>();
                        paths.add(getImageUrl(situation_picture));
                        Intent intent = new Intent(getActivity(), LookImageActivity.class);
                        intent.putExtra("current_item", 0);
                        intent.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    }


    //处理数据的handler
    private Handler handler = new Handler() {
        // Created with the no-argument constructor, so it runs on the looper of the thread that
        // builds the fragment. Messages 1001 and 1002 start frame grabs on new threads. Messages
        // 10001 and 10002 arrive from those threads once a bitmap is ready, so the ImageViews are
        // touched only here. These message codes are unrelated to the activity request code 1001.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Each worker thread is handed its own selectType, which tells it which bitmap
                    // and message to use, so a later message cannot change it mid-grab.
                    //加载网络视频截图
                    new Thread() {
                        @Override
                        public void run() {
                            // Selector 1 makes the worker store into videoFrame and reply with
                            // 10001. Selector 2 below uses pictureFrame and 10002.
                            getNetVideoBitmap(getImageUrl(situation_video), 1);
                        }
                    }.start();
                    break;
                case 1002:
                    //加载网络视频截图
                    new Thread() {
                        @Override
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_picture), 2);
                        }
                    }.start();
                    break;
                // The play icon is shown only once a frame exists. If the grab fails, no message
                // comes, and the icon keeps whatever visibility the layout gave it.
                case 10001:
                    //加载完毕拿到图片
                    iv_start_video.setVisibility(View.VISIBLE);
                    iv_video.setImageBitmap(videoFrame);
                    break;
                case 10002:
                    //加载完毕拿到图片
                    iv_start_img.setVisibility(View.VISIBLE);
                    iv_img.setImageBitmap(pictureFrame);
                    break;
            }
        }
    };

    /**
     * Looks up the views that the later steps write to. If any id is missing from the layout, the
     * field stays null and the first use of it throws.
     */
    private void initView() {
        rl_img = view.findViewById(R.id.rl_img);
        rl_video = view.findViewById(R.id.rl_video);
        abstract_img = view.findViewById(R.id.abstract_img);
        abstract_video = view.findViewById(R.id.abstract_video);
        iv_start_video = view.findViewById(R.id.iv_start_video);
        iv_video = view.findViewById(R.id.iv_video);
        iv_img = view.findViewById(R.id.iv_img);
        iv_start_img = view.findViewById(R.id.iv_start_img);
        armature_remark = view.findViewById(R.id.armature_remark);
        track_no = view.findViewById(R.id.track_no);
        arrive_time = view.findViewById(R.id.arrive_time);
        delay_remark = view.findViewById(R.id.delay_remark);
        ly_order_wuliu = view.findViewById(R.id.ly_order_wuliu);
        beizhu = view.findViewById(R.id.beizhu);
        tv_order_info = view.findViewById(R.id.tv_order_info);
        ly_other_info = view.findViewById(R.id.ly_other_info);
        ly_hf_time = view.findViewById(R.id.ly_hf_time);
        tv_hf_time = view.findViewById(R.id.tv_hf_time);
        ly_hf_per = view.findViewById(R.id.ly_hf_per);
        tv_hf_per = view.findViewById(R.id.tv_hf_per);
        ly_fp_time = view.findViewById(R.id.ly_fp_time);
        tv_fp_time = view.findViewById(R.id.tv_fp_time);
        ly_fp_per = view.findViewById(R.id.ly_fp_per);
        tv_fp_per = view.findViewById(R.id.tv_fp_per);
        ly_sh_time = view.findViewById(R.id.ly_sh_time);
        tv_sh_time = view.findViewById(R.id.tv_sh_time);
        ly_sh_per = view.findViewById(R.id.ly_sh_per);
        tv_sh_per = view.findViewById(R.id.tv_sh_per);
        ly_order_time = view.findViewById(R.id.ly_order_time);
        tv_order_time = view.findViewById(R.id.tv_order_time);
        ly_order_per = view.findViewById(R.id.ly_order_per);
        tv_order_per = view.findViewById(R.id.tv_order_per);
        // This is the same R.id.price view that installModel fills with the combined price text.
        tv_price = view.findViewById(R.id.price);
        install_explain = view.findViewById(R.id.install);
        logistics_explain = view.findViewById(R.id.logistics);
        faults_explain = view.findViewById(R.id.faults);
        fault_txt = view.findViewById(R.id.mechanic_explain);
        install_txt = view.findViewById(R.id.q_anzhuang);
        logistics_txt = view.findViewById(R.id.q_wuliu);
    }

    /**
     * The title's right button opens the cancel dialog, centered. It passes the token, the order
     * id, and the refuseOrder path that the dialog posts to.
     */
    @Override
    public void titleRightClick() {
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void callBack() {
            }

            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    // The endpoint is passed as a value, so the dialog fragment itself performs
                    // the refusal request.
                    openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }
        });
        openDialog.run();
    }

    //故障项点击：切换选中状态，最多选3个
    @Override
    public void onClick(View view) {
        // The cast assumes every view routed here is a TextView. Views without a String tag are
        // ignored.
        TextView faultItem = (TextView) view;
        String faultKey = (String) faultItem.getTag();
        if (faultKey != null) {
            if (content.containsKey(faultKey)) {
                faultItem.setBackground(getResources().getDrawable(R.drawable.item_select_false));
                faultItem.setTextColor(getResources().getColor(R.color.c_333333));

                content.remove(faultKey);

            } else {
                // Only additions are capped. With three items selected, tapping a fourth shows the
                // toast and changes nothing, while tapping a selected item removes it and frees a
                // slot.
                if (content.keySet().size() >= 3) {
                    Toast toast_ = Toast.makeText(activity, "故障情况只能选择3个", Toast.LENGTH_SHORT);
                    toast_.show();
                } else {
                    faultItem.setBackground(getResources().getDrawable(R.drawable.item_select_true));
                    faultItem.setTextColor(getResources().getColor(R.color.c_28b3ff));

                    content.put(faultKey, faultItem.getText().toString());
                }
            }
        }
    }

    //加载数据
    protected void loadData() {
        // Sends the token and the order id from the activity intent. If the token read throws, the
        // id is not added but the request is still made.
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A loading overlay covers the view until the response callback dismisses it.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(),
                "/mobile/workSheet/view",
                new AsyncTaskResult() {

                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The overlay is dismissed before parsing, so it closes even when the
                            // body is not valid JSON and the catch below only logs.
                            popupWindow.dismiss();

                            //是否成功
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            // A status other than 1 leaves every field and view unchanged, and no
                            // message is shown.
                            if (status == 1) {
                                data = resultJson.getJSONObject("data");

                                if (data != null) {
                                    Log.i(TAG, "httpServiceResultvvvv: " + data);
                                    //按所属部门替换示例照片
                                    if (data.has("department")) {
                                        Log.i(TAG, "httpServiceResultvvvv: 1111");
                                        department = data.getString("department");
                                        // For one specific department value, the five sample
                                        // photos are swapped for the repair-specific images. Any
                                        // other value keeps the layout's defaults.
                                        if (department.equals("上海稍息网络科技有限公司")) {
                                            ((ImageView) view.findViewById(R.id.update_imagview_1)).setImageResource(R.mipmap.photo_weixiu_1yichang);
                                            ((ImageView) view.findViewById(R.id.update_imagview_2)).setImageResource(R.mipmap.photo_weixiu_2jubu);
                                            ((ImageView) view.findViewById(R.id.update_imagview_3)).setImageResource(R.mipmap.photo_weixiu_3ka);
                                            ((ImageView) view.findViewById(R.id.update_imagview_4)).setImageResource(R.mipmap.photo_weixiu_4hezhao);
                                            ((ImageView) view.findViewById(R.id.update_imagview_5)).setImageResource(R.mipmap.photo_weixiu_5danju);
                                        }
                                    }


                                    // isNull is true for both a missing key and JSON null, and
                                    // either case clears the view's text. Every other key is shown
                                    // through getString as is.
                                    for (int i = 0; i < installModel.length; i++) {
                                        Object[] obj = installModel[i];
                                        TextView textView = (TextView) view.findViewById((int) obj[1]);
                                        if (!data.isNull((String) obj[0])) {
                                            if ("price".equals(obj[0])) {
                                                // For example, price "120.00" with special_price
                                                // "30" gives 150.00, so orderValue becomes "150.00".
                                                // The visible text is built from the raw strings:
                                                // "120.00  (特殊费用30)".
                                                BigDecimal price = new BigDecimal(data.getString("price"));
                                                // A JSON null special_price counts as zero. If the
                                                // key is missing, getString below throws and stops
                                                // the rest of the load.
                                                BigDecimal special_price = data.isNull("special_price") ? BigDecimal.ZERO : new BigDecimal(data.getString("special_price"));
                                                price = price.add(special_price);
                                                orderValue = price.toString();

                                                String content = data.getString("price") + "  (特殊费用" + data.getString("special_price") + ")";
                                                textView.setText(content);
                                            } else if ("repair_time".equals(obj[0])) {
                                                String repair_time = data.getString("repair_time");
                                                if (repair_time != null) {
                                                    // Turns the first two hyphens and the first space
                                                    // into date words. For example, "YYYY-MM-DD hh:mm"
                                                    // becomes "YYYY年MM月DD日    hh:mm".
                                                    repair_time = repair_time.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    ");
                                                    textView.setText(repair_time);
                                                }
                                            } else textView.setText(data.getString((String) obj[0]));
                                        } else textView.setText("");
                                    }
                                    // These getString calls throw when a key is absent. The catch
                                    // then skips every later assignment and initData, and the
                                    // views keep their earlier text.
                                    longitude = data.getString("lng");
                                    latitude = data.getString("lat");
//保修情况
                                    guarantee_situation = data.getString("guarantee_situation");
//备注
                                    if (data.getString("remark").equals("null")) {
                                        beizhu.setText("无");
                                    } else {
                                        beizhu.setText(data.getString("remark"));
                                    }
//拖延维修备注
                                    delayremark = data.getString("delay_remark");
                                    // delay_remark, armature_remark, arrive_time, track_no and the
                                    // media fields are kept raw. initData applies the "无" fallback
                                    // to most of them.
                                    armatureremark = data.getString("armature_remark");
//预计到达时间
                                    arriveTime = data.getString("arrive_time");
//货运单号
                                    trackNo = data.getString("track_no");
//物流公司
                                    track_company = data.getString("track_company");
                                    log_company = data.getString("log_company");
//情况视频
                                    situation_video = data.getString("situation_video");
//情况图片
                                    situation_picture = data.getString("situation_picture");

                                    // Both sections are hidden again after every successful load.
                                    tv_order_info.setVisibility(View.GONE);
                                    ly_other_info.setVisibility(View.GONE);

                                    //装载数据
                                    initData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The single map is sent as the request parameters, and the callback above handles the
        // reply.
        postClient.execute(new HashMap[]{postData});

    }


    /**
     * Written by worker threads in getNetVideoBitmap and read on the main thread only after the
     * matching 10001 or 10002 message arrives.
     */
    private Bitmap videoFrame = null;
    private Bitmap pictureFrame = null;

    //提交拿到的照片
    @Override
    public void submitPhoto(final Bitmap my_photo_bitmap, final int type) {
        // Uploads one photo under the form name "file" with the token. type is the id of the
        // tapped photo view, and it selects which id field the reply fills.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                Log.i(TAG, "httpServiceResult: 安装中 "+result);
                try {
                    popupWindow.dismiss();
                    //是否成功
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {

                        // For example, type R.id.fourth stores data.id into code_picture. A type
                        // matching no case uploads but stores nothing.
                        switch (type) {
                            case R.id.five:
                                material_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.fourth:
                                code_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.photo_first:
                                before_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third:
                                machine_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.photo_second:
                                after_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }

                    }
                    // The server's msg is shown whether or not the upload succeeded. A reply
                    // without "msg" throws into the catch, so no toast appears.
                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The bitmap is attached before execute so it goes into the same request as the token.
        postClient.addFile("file", my_photo_bitmap);
        // If the token cannot be read, null is put into the map and sent as it is.
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("token", token);
        postClient.execute(new HashMap[]{postData});
    }

    /**
     * Cash payment submits with pay method 3, then opens UpdateMoneyFragment with the order id and
     * orderValue. The callBack closes the activity.
     */
    protected void xianjinzhifu() {
        MenuClick menuClick = new MenuClick(activity, UpdateMoneyFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                menuClick.addIntent("orderValue", orderValue);
                submitFinish(3, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }


        });
        menuClick.run();
    }

    /**
     * Bank payment also submits with pay method 3. It differs from cash only in opening
     * UpdateBankFragment with the same extras.
     */
    protected void yinghang() {
        MenuClick menuClick = new MenuClick(activity, UpdateBankFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                menuClick.addIntent("orderValue", orderValue);
                submitFinish(3, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }


        });
        menuClick.run();
    }

    /**
     * Alipay submits with pay method 1. submitFinish adds the qrcode and amount extras to this
     * menuClick before opening ZhifubaoFragment.
     */
    public void zhifubaozhifu() {
        MenuClick menuClick = new MenuClick(activity, ZhifubaoFragment.class, new MenuClickLinten() {

            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(1, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }


        });
        menuClick.run();
    }

    /**
     * WeChat submits with pay method 2 and follows the same flow as Alipay, opening
     * WeixinFragment.
     */
    public void weixinzhifu() {
        MenuClick menuClick = new MenuClick(activity, WeixinFragment.class, new MenuClickLinten() {

            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(2, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }


        });
        menuClick.run();
    }

    //向服务器提交最终的结果
    public void submitFinish(final int pay_method, final MenuClick menuClick) {

        // Reads the product code again at submit time, so an edit made after the save checks is
        // what gets sent.
        TextView tv = (TextView) view.findViewById(R.id.mechanic_code);
        final String mechanic_code = tv.getText().toString();
        String mechanic_situation = "";

        HashMap<String, Object> postData = new HashMap<String, Object>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
            //换配件前
            postData.put("before_picture", before_picture);
            //换配件后
            postData.put("after_picture", after_picture);
            //整机
            postData.put("machine_picture", machine_picture);
            //保修卡照片
            postData.put("code_picture", code_picture);
            // The extra material photo is optional and is left out entirely when it has not been
            // uploaded.
            if (material_picture != null)
                postData.put("material_picture", material_picture);

            // An empty fault text is sent as "". mechanic_explain below is always sent empty.
            if (!TextUtils.isEmpty(checkContent.getText().toString())) {
                mechanic_situation = checkContent.getText().toString();
            }
            Log.d("师傅核对情况", mechanic_situation);
            postData.put("mechanic_situation", mechanic_situation);
            //产品编码
            postData.put("mechanic_code", mechanic_code);
            //支付方式
            postData.put("pay_method", pay_method);
            postData.put("mechanic_explain", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The overlay stays until the finishOrder reply arrives. The next screen opens only from
        // that reply.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/workSheet/finishOrder", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    //是否成功
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    Log.i(TAG, "httpServiceResult: " + status);
                    // On success, the next screen opens. On failure, the server's msg is shown and
                    // the user stays on this form.
                    if (status == 1) {
                        Log.i(TAG, "httpServiceResult: " + resultJson);
                        // If "data" exists but is missing qrcode, total_amount or
                        // pay_company_name, getString throws and go is never called, even though
                        // the order was accepted.
                        if (resultJson.has("data")) {
                            Log.i(TAG, "httpServiceResult:  0000 " + resultJson.getJSONObject("data"));
                            JSONObject jsonObject = resultJson.getJSONObject("data");
                            menuClick.addIntent("qrCodeUrl", jsonObject.getString("qrcode"));
                            menuClick.addIntent("total_amount", jsonObject.getString("total_amount"));
                            menuClick.addIntent("pay_company_name", jsonObject.getString("pay_company_name"));
                        }
                        // Navigation happens here, after the server reply, rather than in the
                        // callers' before methods.
                        menuClick.go(null);

                        // Only pay method 4 closes the activity here. For the other codes, closing
                        // is left to the menuClick callBack.
                        if (pay_method == 4)
                            activity.finish();
                    } else {
                        Log.i(TAG, "httpServiceResult: " + resultJson.getString("msg"));
                        Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                        toast.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(new HashMap[]{postData});
    }


    /**
     * Builds the dialog on whatever thread owns the given looper, so it can be called from a
     * background thread with the main looper. The local handler hides the field of the same name.
     */
    public void createDialog(final Looper looper, final String titleText, final String contentText) {
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be dismissed by back or an outside tap. The only way out is
                // the confirm button, which also closes the activity.
                final AlertDialog mDialog = builder.create();
                mDialog.setCancelable(false);
                mDialog.show();
                // setContentView is called after show, so the custom layout replaces the content
                // the dialog already created.
                Window window = mDialog.getWindow();
                window.setContentView(R.layout.dialog_alter);
                TextView title = (TextView) window.findViewById(R.id.title);
                title.setText(titleText);
                TextView content = (TextView) window.findViewById(R.id.content);
                content.setText(contentText);
                View sure = window.findViewById(R.id.sure);
                // Confirming closes the dialog and finishes the whole activity.
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * 截取文件地址到扩展名为止
     *
     * @param imgUrl
     * @return
     */
    private String getImageUrl(String imgUrl) {
        // Cuts the string right after the first "mp4", "jpg" or "png", trying them in that order.
        // For example, "x/a.mp4?t=1" becomes "x/a." plus "mp4", which is "x/a.mp4". A string with
        // none of the three extensions is returned unchanged.
        if (imgUrl.contains(".mp4")) {

            // split works on the bare letters, so the cut falls at their first appearance anywhere
            // in the string, not necessarily at the extension.
            imgUrl = imgUrl.split("mp4")[0] + "mp4";

        } else if (imgUrl.contains(".jpg")) {
            imgUrl = imgUrl.split("jpg")[0] + "jpg";

        } else if (imgUrl.contains(".png"))
            imgUrl = imgUrl.split("png")[0] + "png";
        return imgUrl;
    }

    /**
     * 加载视频截图
     *
     * @param videoUrl
     */
    private void getNetVideoBitmap(String videoUrl, int selectType) {
        // Runs on a worker thread because reading a network video blocks. Only selectType 1 or 2
        // stores a frame and sends a message. Any other value grabs nothing.
        MediaMetadataRetriever retriever = null;
        try {
            // setDataSource with a URL and an empty header map reads the video over the network.
            retriever = new MediaMetadataRetriever();
            //根据url获取网络视频，
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            //获得第一帧图片
            if (selectType == 1) {
                videoFrame = retriever.getFrameAtTime();
                handler.sendEmptyMessage(10001);
            } else if (selectType == 2) {
                pictureFrame = retriever.getFrameAtTime();
                handler.sendEmptyMessage(10002);
            }
        } catch (RuntimeException e) {
            // A failed read or grab leaves the frame field unchanged and sends no message, so the
            // thumbnail stays empty.
            e.printStackTrace();
        } finally {
            // Releases the native retriever on every path. The inner catch covers the checked
            // IOException that release declares here.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * 接收返回过来的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two independent results in turn: fault text when the result code is 222, then
        // the scanner's "code" extra. A null intent, as on cancel, throws into the generic catch,
        // which only logs.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The fault text is taken from the "data" extra and replaces the current text only
            // when it is non-empty.
            if (resultCode == 222) {
                String res = data.getStringExtra("data");
                if (res != null && !TextUtils.isEmpty(res)) {
                    Log.d("故障信息反馈", res);
                    checkContent.setText(res);
                }
            }
            // A missing "code" defaults to 99, which matches neither case and changes nothing.
            // Code 0 clears the product code.
            switch (data.getIntExtra("code", 99)) {
                case 1:
                    // An empty list is skipped, so the field keeps its old value. Each element is
                    // converted with its own toString.
                    if (data.getParcelableArrayListExtra("array").size() >= 1) {
                        ArrayList<?> codes = data.getParcelableArrayListExtra("array");
                        StringBuffer sb = new StringBuffer();
                        for (Object code : codes) {
                            sb.append(code + ",");
                        }
                        String joined = sb.toString();
                        // Removes the trailing comma. For example, items A1 and B2 build "A1,B2,"
                        // and the field is set to "A1,B2".
                        joined = joined.substring(0, joined.length() - 1);
                        ((TextView) view.findViewById(R.id.mechanic_code)).setText(joined);
                    }
                    break;
                case 0:
                    ((TextView) view.findViewById(R.id.mechanic_code)).setText("");

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("错误信息", e.getMessage());
        }
    }
}
