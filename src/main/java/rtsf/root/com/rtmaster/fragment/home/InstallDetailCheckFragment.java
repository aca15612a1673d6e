/*
 * Displays one installation order fetched from the server and lets the installer complete it by
 * uploading photos, setting elevator and floor, entering or scanning a product code, and
 * submitting; the title's right button opens a refusal dialog instead. initPage looks up the
 * views, wires every listener and queues loadData. loadData's response fills the detail rows
 * through the installModel table, stores logistics, gift and delay values in fields, and then
 * calls initData to render them. Each photo goes through submitPhoto, which stores the returned
 * file id in one of the picture fields, and the save button reads those fields, so uploads must
 * succeed before a submit can pass. All state shared between these callbacks lives in instance
 * fields.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.updateapp.widget.ChoosePopWindow;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.DisplayUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.StringUtil;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * Extends UpdatePhotoFragment and hands its layout to the parent constructor; clickView, activity,
 * TAG and the submitPhoto hook used below all come from that parent.
 */
public class InstallDetailCheckFragment extends UpdatePhotoFragment {

    /**
     * Pairs of JSON key and TextView id. loadData walks it in order and copies each key of the
     * order data into the view with that id, so adding a row needs both a key here and a matching
     * view in the layout.
     */
    private final Object[][] installModel;
    /**
     * Server file ids returned by the upload endpoint, one per photo slot; each stays null until
     * that slot's upload succeeds, and the save button tests them for null.
     */
    private String code_picture;
    private String machine_picture;
    private String before_picture;
    private String He_picture;
    private String exception_picture;
    private String material_picture;
    /**
     * Session info from the hosting activity; its "token" goes with every request, and a missing
     * token raises JSONException in each caller.
     */
    private JSONObject loginInfo;
    /**
     * Copied from the "lat" and "lng" fields in loadData and handed to the map screen; both are
     * still null if the map is opened before loading finishes.
     */
    private String latitude;
    private String longitude;
    /**
     * Set in loadData; initData shows the number, and the logistics row opens WuliuActivity with
     * all three values only when the number is non-empty.
     */
    private String logistics_no;
    private String log_company;
    private String logistics_company;
    ChoosePopWindow choosePopWindow;
    /**
     * Floor numbers offered by the picker popup, filled with 1 to 7 in initData.
     */
    private List<Integer> floorChoices = new ArrayList<>();
    /**
     * Id of the elevator radio button currently checked. It starts at the no-elevator button,
     * which makes a tap on the floor field open the picker, and the save handler posts the tag of
     * this button.
     */
    private int radioCheckId = R.id.is_elevator_false;
    private View view;
    private Uri imagePath=null;
    TextView delay_remark;
    String create_viewer;
    String audit_viewer;
    String allot_viewer;
    String return_viewer;
    TextView tv_order_info;
    TextView tv_order_wuliu;
    String create_time;
    String audit_time;
    String send_time;
    String return_time;
    String arrive_time;
    TextView tv_order_time;
    TextView tv_order_per;
    TextView tv_dh_time;
    TextView tv_sh_time;
    TextView tv_sh_per;
    TextView tv_fp_time;
    TextView tv_fp_per;
    TextView tv_hf_time;
    TextView tv_hf_per;
    LinearLayout ly_order_time;
    LinearLayout ly_order_per;
    LinearLayout ly_dh_time;
    LinearLayout ly_other_info;
    LinearLayout ly_sh_time;
    LinearLayout ly_sh_per;
    LinearLayout ly_fp_time;
    LinearLayout ly_fp_per;
    LinearLayout ly_hf_time;
    LinearLayout ly_hf_per;
    LinearLayout ly_zengping;
    TextView tv_zp;
    LinearLayout ly_order_zengping;
    LinearLayout ly_order_wuliu;
    TextView tv_order_zengping;
    /**
     * Gift text built in loadData from "entry," pieces, so it ends with a comma that initData
     * strips; it starts empty so the first piece has nothing after its comma.
     */
    String description = "";
    String delayremark;
    String department;
    /**
     * Pixel width of the floor field, measured on layout in initData and passed to the picker
     * popup so the popup matches the field; it is 0 until the first layout pass.
     */
    int width;

    {
        // Runs before the constructor body; the keys are field names in the order response and the
        // ids are the matching text views.
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"name", R.id.name},
                {"sign", R.id.sign},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"setup_time", R.id.setup_time},
                {"price", R.id.price},
                {"setup_method", R.id.setup_method},
                {"storage_address", R.id.storage_address},
                {"storekeeper", R.id.storekeeper},
                {"storekeeper_mobile", R.id.storekeeper_mobile},
                {"setup_count", R.id.setup_count},
                {"remark", R.id.remark},
                {"salesman", R.id.sales_name},
                {"salesman_mobile", R.id.sales_mobile},
        };
    }

    /**
     * Renders values that loadData stored in fields, so it must run after those fields are set and
     * after initView has found the views. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void initData() {
        try {
            // A null or empty logistics number shows "无" in the c_c8000000 colour; otherwise the
            // number is shown in the c_5093f0 colour.
            if(logistics_no==null||logistics_no.length()==0){
                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
                tv_order_wuliu.setText("无");
            }else{
                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setText(logistics_no);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            }
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing without a number, so the "无" row does not react.
                    if (logistics_no != null && logistics_no.length() != 0) {
                        Intent intent = new Intent(getActivity(), WuliuActivity.class);
                        intent.putExtra("logistics_no", logistics_no);
                        intent.putExtra("logistics_company", logistics_company);
                        intent.putExtra("log_company", log_company);
                        startActivity(intent);
                    }
                }
            });
            // The handler and time rows are hidden, leaving logistics, gift and delay remark as
            // the visible summary rows.
            ly_order_per.setVisibility(View.GONE);
            ly_sh_per.setVisibility(View.GONE);
            ly_fp_per.setVisibility(View.GONE);
            ly_hf_per.setVisibility(View.GONE);
            // The arrival row is hidden on both paths; the else path also formats arrive_time with
            // the given pattern into its text view.
            if (arrive_time == null || !arrive_time.equals("null") || arrive_time.length() == 0) {
                ly_dh_time.setVisibility(View.GONE);
            } else {
                ly_dh_time.setVisibility(View.GONE);
                tv_dh_time.setText(StringUtil.paserTime(arrive_time, "yyyy-MM-dd HH:mm:ss"));
            }
            ly_order_time.setVisibility(View.GONE);
            ly_sh_time.setVisibility(View.GONE);
            ly_fp_time.setVisibility(View.GONE);
            ly_hf_time.setVisibility(View.GONE);
            // Null, empty or the literal "null" (what getString yields for a JSON null) shows "无".
            // Example: entries "A" and "B" in loadData give "B,A,", and the substring shows "B,A".
            if (description == null || description.equals("null") || description.length() == 0) {
                tv_order_zengping.setText("无");
                ly_zengping.setVisibility(View.VISIBLE);
            } else {
                ly_zengping.setVisibility(View.VISIBLE);
                tv_order_zengping.setText(description.substring(0, description.length() - 1));
            }
            // Same empty rules as the gift text: null, "null" or empty shows "无".
            if (delayremark == null || delayremark.equals("null") || delayremark.length() == 0) {
                delay_remark.setText("无");
            } else {
                delay_remark.setText(delayremark);
            }
            // Appends 1 to 7, the list the floor picker is built from.
            for (int i = 1; i < 8; i++) {
                floorChoices.add(i);
            }
            EditText floor = (EditText) view.findViewById(R.id.floor);
            ViewTreeObserver vto = floor.getViewTreeObserver();
            // The listener fires after every layout pass and is never removed, so width follows
            // the field if it changes size.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    width = view.findViewById(R.id.floor).getWidth();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views that initData and loadData write to; it must run before either of them,
     * which initPage ensures.
     */
    private void initView() {
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        tv_order_wuliu = (TextView) view.findViewById(R.id.tv_order_wuliu);
        tv_dh_time = (TextView) view.findViewById(R.id.tv_dh_time);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        ly_dh_time = (LinearLayout) view.findViewById(R.id.ly_dh_time);
        ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);
        ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);
        ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout) view.findViewById((R.id.ly_fp_per));
        tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);
        ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);
        ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);
    }

    public InstallDetailCheckFragment() {
        super(R.layout.install_detail_check);
    }

    /**
     * Called by the parent with the inflated layout, which is stored in the view field that every
     * other method searches.
     */
    @Override
    protected void initPage(final View view, Bundle bundle) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        initView();

        //计算屏幕宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Writes the screen metrics into DisplayUtil's static fields, state shared with any other
        // code that reads them.
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(activity, dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(activity, dm.heightPixels);

        // One handler serves both the map icon and the address text; before reads the coordinates
        // and address at click time, then go opens BaiduFragment.
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }

            @Override
            public void callBack() {

            }
        });
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);

        // Save checks the four required photos in a fixed order and stops at the first missing one
        // with a toast, then requires floor and product code. Exception and material photos are
        // optional and only sent when present.
        View save = view.findViewById(R.id.install_save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (before_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传拆箱前照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (machine_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传装好后照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (code_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传保修卡照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (He_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传正面+合拍照片", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // The checked button is found through radioCheckId, so its tag carries the
                    // elevator value posted below.
                    RadioButton is_elevator = (RadioButton) view.findViewById(radioCheckId);
                    EditText floor = (EditText) view.findViewById(R.id.floor);
                    TextView code = (TextView) view.findViewById(R.id.code);
                    EditText setup_exception = (EditText) view.findViewById(R.id.setup_exception);
                    String code_text = code.getText().toString();
                    String floor_text = floor.getText().toString();
                    // getText().toString() gives an empty string for an empty field, so the empty
                    // check is the one that takes effect.
                    if(floor_text==null||"".equals(floor_text)){
                        Toast toast=Toast.makeText(getActivity(), "请填写楼层", Toast.LENGTH_LONG);
                        toast.show();
                    }else if(code_text==null||"".equals(code_text)){
                        Toast toast=Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG);
                        toast.show();
                    }else {
                        // A JSONException while reading the token stops filling the map, yet the
                        // request is still sent with whatever was already added.
                        HashMap postData = new HashMap();
                        try {
                            postData.put("token", loginInfo.getString("token"));
                            String id = activity.getIntent().getStringExtra("itemId");
                            postData.put("id", id);
                            postData.put("machine_picture", machine_picture);
                            postData.put("before_picture", before_picture);
                            postData.put("code_picture", code_picture);
                            if (exception_picture != null) {
                                postData.put("exception_picture", exception_picture);
                            }
                            if (material_picture != null) {
                                postData.put("material_picture", material_picture);
                            }

                            postData.put("is_elevator", is_elevator.getTag());
                            postData.put("code", code.getText().toString());
                            postData.put("floor", floor.getText().toString());
                            postData.put("setup_exception", setup_exception.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loading overlay is dismissed first in the callback, so it closes
                        // whatever status comes back.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, InstallDetailCheckFragment.this.view);

                        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/setup/finishOrder", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    popupWindow.dismiss();
                                    JSONObject obj = new JSONObject(result);
                                    int status = obj.getInt("status");
                                    // Status 1 sets result 10001 with "result" 101 on the
                                    // activity, opens QRCodeFragment with the item id and token,
                                    // then finishes the activity; any other status shows the
                                    // server's msg.
                                    if (status == 1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", 101);
                                        activity.setResult(10001, intent);
                                        MenuClick menuClick = new MenuClick(activity,
                                                QRCodeFragment.class);
                                        menuClick.addIntent("id", activity.getIntent().getStringExtra("itemId"));
                                        menuClick.addIntent("token", loginInfo.getString("token"));
                                        menuClick.go();
                                        activity.finish();
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        postClient.execute(postData);
                    }
                }
            }
        });

        ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        ImageView third = (ImageView) view.findViewById(R.id.third);
        ImageView fourth = (ImageView) view.findViewById(R.id.fourth);
        ImageView five = (ImageView) view.findViewById(R.id.five);

        // Each photo slot opens TakePictureFragment; callBack records the tapped ImageView in
        // clickView, and the switch in submitPhoto compares its type argument with these same five
        // view ids to pick which picture field receives the uploaded id.
        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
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
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }
        }));


        // ACTION_DIAL only opens the dialer with the number filled in; nothing is called until the
        // user confirms. Empty text does nothing.
        View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String mobile_no = tv.getText().toString();
                if (mobile_no != null && !"".equals(mobile_no)) {
                    Intent itent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_no));
                    itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(itent);
                }
            }
        });

        // Same dial behaviour for the salesman's number.
        View sales_mobile = view.findViewById(R.id.sales_mobile);
        sales_mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String mobile_no = tv.getText().toString();
                if (mobile_no != null && !"".equals(mobile_no)) {
                    Intent itent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_no));
                    itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(itent);
                }
            }
        });


        EditText floor = (EditText) view.findViewById(R.id.floor);
        // Only in no-elevator mode does a tap open the picker; with an elevator the field takes
        // typed input instead and a tap only logs.
        floor.setOnClickListener(new View.OnClickListener() {    //楼层选择事件
            @Override
            public void onClick(View v) {
                if (radioCheckId == R.id.is_elevator_false) {
                    Log.i("asdasdasdg1", "onClick: 无");
                    // The null check stops a second tap from stacking popups; the dismiss listener
                    // sets the field back to null so the next tap builds a fresh popup.
                    if (choosePopWindow == null) {
                        choosePopWindow = new ChoosePopWindow(getActivity(), floorChoices, R.color.white, width);
                        choosePopWindow.setOnPopwindowChooseListener(new ChoosePopWindow.OnPopwindowChooseListener() {
                            @Override
                            public void onPopClickListener(String content, int position) {
                                Log.i(TAG, "onPopClickListener: " + content);
                                EditText et_score = (EditText) view.findViewById(R.id.floor);
                                // The chosen floor is written into the field and the popup closes
                                // 250 ms later through a Handler; the null check covers a popup
                                // that was already dismissed.
                                et_score.setText(content);
                                //这种目的是为了 延迟 关闭窗口 时间 （可忽略）
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (choosePopWindow != null) {
                                            choosePopWindow.dismiss();
                                        }
                                    }
                                }, 250);

                            }
                        });
                        choosePopWindow.showPopupWindow(view.findViewById(R.id.floor));
                        choosePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (choosePopWindow != null) {
                                    choosePopWindow.dismiss();
                                    choosePopWindow = null;
                                }
                            }
                        });
                    }
                } else if (radioCheckId == R.id.is_elevator_true) {
                    Log.i("asdasdasdg1", "onClick: 有");
                }

            }
        });

        // Same dial behaviour for the storekeeper's number.
        final View storekeeper_mobile = view.findViewById(R.id.storekeeper_mobile);
        storekeeper_mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String mobile_no = tv.getText().toString();
                if (mobile_no != null && !"".equals(mobile_no)) {
                    Intent itent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_no));
                    itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(itent);
                }
            }
        });
        // loadData is queued 10 ms later, so it runs after the rest of initPage has finished
        // wiring its listeners.
        view.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 10);

        RadioGroup is_elevator = (RadioGroup) view.findViewById(R.id.is_elevator);
        is_elevator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //监听RadioGroup的值改变了，就改变RadioButton的图标
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("plokmqazwsx", "onCheckedChanged: " + checkedId);
                // The previously checked button gets the unchecked icon and the newly checked one
                // gets the checked icon.
                if (radioCheckId != 0) {
                    RadioButton tempButton = (RadioButton) group.findViewById(radioCheckId);
                    tempButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.uncheckbox), null, null, null);
                }
                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                tempButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.checkbox), null, null, null);
                // No elevator hides the keyboard and makes the field non-focusable so taps reach
                // the picker; with an elevator the field becomes editable with a phone-style
                // keypad.
                if (checkedId == R.id.is_elevator_false) {
                    closeKeyboard();
                    EditText floor = (EditText) view.findViewById(R.id.floor);
                    floor.setFocusable(false);
                } else if (checkedId == R.id.is_elevator_true) {
                    EditText floor = (EditText) view.findViewById(R.id.floor);
                    floor.setFocusableInTouchMode(true);
                    floor.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                // Stored last so the reset above can still find the previous button.
                radioCheckId = checkedId;
            }
        });

        is_elevator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("plokmqazwsx", "onClick: " + v.getTag());

            }
        });
        // Tapping the code field opens BarCodeFragment with its current text only when camera
        // permission is granted; otherwise it requests the permission with request code 1 and the
        // user must tap again afterwards.
        MenuClick menuClick = new MenuClick(getActivity(), BarCodeFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                // 判断用户是否开启权限
                int check = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (check == PackageManager.PERMISSION_GRANTED) {
                    TextView tv = (TextView) view.findViewById(R.id.code);
                    String codes = tv.getText().toString();
                    menuClick.addIntent("code", codes);
                    menuClick.go();
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA}, 1);
                }
            }

            @Override
            public void callBack() {

            }
        });
        TextView code = (TextView) view.findViewById(R.id.code);
        code.setOnClickListener(menuClick);
    }

    /**
     * peekDecorView returns null when the window's decor view has not been created yet, and then
     * nothing is hidden.
     */
    private void closeKeyboard() {

        Window window = getActivity().getWindow();

        View view = window.peekDecorView();

        if (view != null) {

            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

    }

    @Override
    public void titleRightClick() {
        // The cancel dialog opens centred and gets the refuse-order endpoint as its postUrl.
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }

            @Override
            public void callBack() {
            }
        });
        // The dialog is opened at once instead of being attached to a view as a click handler.
        openDialog.run();
    }

    /**
     * Posts the token and item id to the order view endpoint; on status 1 it fills fields and text
     * rows from "data", then calls initData. A JSONException, such as a key missing for getString,
     * is printed and skips everything after it, initData included.
     */
    protected void loadData() {
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/setup/view", new AsyncTaskResult() {
            // The overlay is dismissed before parsing, so it closes even when parsing fails.
            @Override
            public void httpServiceResult(String result) {
                Log.i("httpservice_ceishi2", "httpServiceResult: " + result);
                try {
                    popupWindow.dismiss();
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data == null) {
                            //Do nothing.
                        } else {
                            logistics_no = data.getString("logistics_no");
                            log_company = data.getString("log_company");
                            logistics_company = data.getString("logistics_company");
                            Log.i(TAG, "httpServiceResultcccc:  " + data);
                            // When department equals the one value checked below, the five guide
                            // images for the photo slots are replaced with a different set.
                            if(null!=data&&data.has("department")){
                                Log.i(TAG, "httpServiceResult: 1111");
                                department=data.getString("department");
                                Log.i(TAG, "httpServiceResult: "+department);
                                if(department.equals("示例商贸集团")){
                                    Log.i(TAG, "httpServiceResult: 2222");
                                    ((ImageView) InstallDetailCheckFragment.this.view.findViewById(R.id.install_imagview_1)).setImageResource(R.mipmap.photo_an_1hezhao);
                                    ((ImageView) InstallDetailCheckFragment.this.view.findViewById(R.id.install_imagview_2)).setImageResource(R.mipmap.photo_an_2beimian);
                                    ((ImageView) InstallDetailCheckFragment.this.view.findViewById(R.id.install_imagview_3)).setImageResource(R.mipmap.photo_an_3jiianxian);
                                    ((ImageView) InstallDetailCheckFragment.this.view.findViewById(R.id.install_imagview_4)).setImageResource(R.mipmap.photo_an_4qianshou);
                                    ((ImageView) InstallDetailCheckFragment.this.view.findViewById(R.id.install_imagview_5)).setImageResource(R.mipmap.photo_an_5danju);
                                }
                            }
                            // Keys that are absent or null in data leave their row empty; the rest
                            // are copied as text, except price and setup_time, which are formatted
                            // first.
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] m = installModel[i];
                                TextView tv = (TextView) InstallDetailCheckFragment.this.view.findViewById((Integer) m[1]);
                                if (!data.isNull((String) m[0])) {
                                    // A setup_method_index of "1" hides the rows holding storage
                                    // address and storekeeper by hiding each view's parent; the
                                    // check repeats for each non-null key with the same outcome.
                                    if (data.has("setup_method_index")) {
                                        String setup_method_index = data.getString("setup_method_index");
                                        if (setup_method_index.equals("1")) {
                                            View storageAddress = InstallDetailCheckFragment.this.view.findViewById(R.id.storage_address);
                                            View storageAddressRow = (View) storageAddress.getParent();
                                            storageAddressRow.setVisibility(View.GONE);

                                            View storekeeper = InstallDetailCheckFragment.this.view.findViewById(R.id.storekeeper);
                                            View storekeeperRow = (View) storekeeper.getParent();
                                            storekeeperRow.setVisibility(View.GONE);
                                        }
                                    }
                                    // Example: price "80" with special_price "20" shows "80
                                    // (特殊费用20)".
                                    if ("price".equals(m[0])) {
                                        String price = data.getString("price") + "  (特殊费用" + data.getString("special_price") + ")";
                                        tv.setText(price);
                                    } else if ("setup_time".equals(m[0])) {
                                        // Only the first two dashes and the first space are
                                        // replaced, so "YYYY-MM-DD hh:mm" becomes "YYYY年MM月DD日
                                        // hh:mm".
                                        String setupTime = data.getString("setup_time");
                                        if (setupTime != null) {
                                            setupTime = setupTime.replaceFirst("-", "年");
                                            setupTime = setupTime.replaceFirst("-", "月");
                                            setupTime = setupTime.replaceFirst(" ", "日    ");
                                            tv.setText(setupTime);
                                        }
                                    } else {
                                        tv.setText(data.getString((String) m[0]));
                                    }
                                } else {
                                    tv.setText("");
                                }


                            }
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");
                            // These placeholder texts are overwritten by initData at the end of
                            // this branch.
                            tv_order_info.setText("物流信息");
                            tv_order_wuliu.setText("无");
                            tv_order_zengping.setText("无");
                            delayremark = data.getString("delay_remark");
                            // The last entry of doc_sn_Info supplies the handler names and times,
                            // and every entry with a non-null description adds to the gift text;
                            // an empty array leaves those fields as they were.
                            JSONArray doc_sn_info = data.getJSONArray("doc_sn_Info");
                            int docCount = doc_sn_info.length();
                            if (!(docCount == 0)) {
                                create_viewer = doc_sn_info.getJSONObject(docCount - 1).getString("create_viewer");
                                audit_viewer = doc_sn_info.getJSONObject(docCount - 1).getString("audit_viewer");
                                allot_viewer = doc_sn_info.getJSONObject(docCount - 1).getString("allot_viewer");
                                return_viewer = doc_sn_info.getJSONObject(docCount - 1).getString("return_viewer");
                                create_time = doc_sn_info.getJSONObject(docCount - 1).getString("create_time");
                                audit_time = doc_sn_info.getJSONObject(docCount - 1).getString("audit_time");
                                send_time = doc_sn_info.getJSONObject(docCount - 1).getString("send_time");
                                return_time = doc_sn_info.getJSONObject(docCount - 1).getString("return_time");
                                arrive_time = doc_sn_info.getJSONObject(docCount - 1).getString("arrive_time");
                                for (int z = 0; z < docCount; z++) {
                                    if (doc_sn_info.getJSONObject(z).isNull("description")) {
                                    } else {
                                        // Each piece goes in front of the existing text, so
                                        // entries end up in reverse order.
                                        description = doc_sn_info.getJSONObject(z).getString("description") + "," + description;
                                    }

                                }

                            }
                            initData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        postClient.execute(postData);
    }

    /**
     * Uploads the bitmap as "file" with the token. On status 1 the returned id goes into the field
     * chosen by type; the server's msg is shown whatever the status.
     */
    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        Log.i(TAG, "submitPhoto: " + bitmap);
        // Logs the pixel buffer size: for example 4000 bytes per row times 750 rows logs 3000000.
        Log.i(TAG, "submitPhoto: " + bitmap.getRowBytes() * bitmap.getHeight());
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                Log.i(TAG, "httpServiceResult: bitmap" + result);

                try {
                    popupWindow.dismiss();
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                Log.i(TAG, "httpServiceResult: photo_first");
                                JSONObject data = obj.getJSONObject("data");
                                before_picture = data.getString("id");
                                // System.gc only asks the runtime for a collection.
                                System.gc();

                                break;
                            case R.id.photo_second:
                                Log.i(TAG, "httpServiceResult: photo_second");
                                machine_picture = obj.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third:
                                Log.i(TAG, "httpServiceResult: photo_third");
                                code_picture = obj.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.fourth:
                                Log.i(TAG, "httpServiceResult: photo_fourth");
                                exception_picture = obj.getJSONObject("data").getString("id");
                                // The fourth slot's id fills both fields, so it satisfies the
                                // required He_picture check on save and is also posted as
                                // exception_picture.
                                He_picture = obj.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.five:
                                Log.i(TAG, "httpServiceResult: photo_five");
                                material_picture = obj.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }
                    }
                    Toast toast = Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        postClient.addFile("file", bitmap);
        // If reading the token fails, token stays null and the upload is still sent.
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("token", token);
        postClient.execute(postData);
    }

    /**
     * Handles results coming back from the barcode screen: "code" 0 clears the code field and 1
     * joins the returned array with commas; a missing code reads as 99 and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or a missing "array" extra throws NullPointerException, which the empty
        // catch swallows, leaving the field unchanged.
        try {
            int code = data.getIntExtra("code", 99);
            switch (code) {
                case 0:
                    ((TextView) view.findViewById(R.id.code)).setText("");
                    break;
                case 1:
                    if (data.getParcelableArrayListExtra("array").size() < 1) {
                    } else {
                        ArrayList<?> resultArr = data.getParcelableArrayListExtra("array");
                        StringBuffer sb = new StringBuffer();
                        for (Object num : resultArr) {
                            sb.append(num + ",");
                        }
                        String resultNum = sb.toString();
                        // Drops the trailing comma: items 12 and 34 give "12,34," and then
                        // "12,34".
                        resultNum = resultNum.substring(0, resultNum.length() - 1);
                        ((TextView) view.findViewById(R.id.code)).setText(resultNum);
                    }
                // Case 1 falls through to here, which only breaks.
                default:
                    break;
            }
        } catch (NullPointerException e) {
        }

    }

}
