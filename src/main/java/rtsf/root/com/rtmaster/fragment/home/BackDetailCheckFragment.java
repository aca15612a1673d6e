/*
 * Shows one return-goods order, lets the user attach photos and a scanned machine code, and
 * submits either the finished return or a refusal to the server. initPage wires the views and
 * listeners and then schedules loadData. loadData posts the token and the activity's itemId extra
 * to the view endpoint and fills TextViews through the installModel key-to-view table. Each photo
 * is uploaded separately by submitPhoto, which stores the returned file id in a picture field, and
 * the save button later sends those ids with the machine code and remark. Every request reads the
 * token from loginInfo, so initPage must run before any of them.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * Extends UpdatePhotoFragment, whose activity, TAG and clickView members it uses and whose
 * submitPhoto hook it overrides to upload each picture.
 */
public class BackDetailCheckFragment extends UpdatePhotoFragment {

    private View view;
    /**
     * Read once in initPage, and each request takes its token field from it; if that key is
     * missing, the JSONException is printed and the fields after it in that try block are not
     * added.
     */
    private JSONObject loginInfo;

    LinearLayout  ly_order_zengping,ly_zengping,ly_other_info,ly_order_time,ly_hf_time,ly_hf_per,ly_fp_time,ly_fp_per,ly_sh_time,ly_sh_per,ly_order_per;
    String  create_time,create_viewer,allot_viewer,audit_viewer,audit_time,return_time,return_viewer,description,send_time,department;
    TextView tv_order_time,tv_order_per,tv_sh_per,tv_sh_time,tv_fp_per,tv_fp_time,tv_hf_per,tv_hf_time,tv_order_info,tv_order_zengping,tv_zp;
    /**
     * Coordinates as strings from the loaded order; they stay null until loadData succeeds and are
     * passed as they are to the map screen.
     */
    private String longitude, latitude;
    /**
     * Pairs of JSON key and TextView id that loadData walks to fill the order fields; the key need
     * not match the view name, for example salesman fills sales_name.
     */
    private Object[][] installModel = null;

    public BackDetailCheckFragment() {
        // Passes the layout to the superclass and builds the key-to-view table; a new row here
        // shows its value as plain getString text, since only price and return_time get special
        // formatting in loadData.
        super(R.layout.back_detail_check);
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"return_time", R.id.return_time},
                {"price", R.id.price},
                {"return_reason", R.id.return_reason},
                {"return_method", R.id.return_method},
                {"return_address", R.id.return_address},
                {"return_name", R.id.return_name},
                {"return_mobile", R.id.return_mobile},
                {"return_count", R.id.return_count},
                {"remark", R.id.remark},
                {"salesman", R.id.sales_name},
                {"salesman_mobile", R.id.sales_mobile},
        };
    }

    private void initData() {
    }

    /**
     * Looks up the label views through the view field, so initPage must assign that field before
     * calling this.
     */
    private void initView() {

        ly_zengping= (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping= (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping= (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_zp= (TextView) view.findViewById(R.id.tv_zp);
        tv_order_info= (TextView) view.findViewById(R.id.tv_order_info);
        ly_other_info= (LinearLayout) view.findViewById(R.id.ly_other_info);
        ly_hf_time= (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time= (TextView) view.findViewById(R.id.tv_hf_time);
        ly_hf_per= (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per= (TextView) view.findViewById(R.id.tv_hf_per);
        ly_fp_time= (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time= (TextView) view.findViewById(R.id.tv_fp_time);
        ly_fp_per= (LinearLayout) view.findViewById(R.id.ly_fp_per);
        tv_fp_per= (TextView) view.findViewById(R.id.tv_fp_per);
        ly_sh_time= (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time= (TextView) view.findViewById(R.id.tv_sh_time);
        ly_sh_per= (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per= (TextView) view.findViewById(R.id.tv_sh_per);
        ly_order_time= (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time= (TextView) view.findViewById(R.id.tv_order_time);
        ly_order_per= (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per= (TextView) view.findViewById(R.id.tv_order_per);

    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {

        // Stored because the listeners, loadData and submitPhoto all look views up through this
        // field later.
        loginInfo = activity.getLoginInfo();
        this.view = view;

        initView();

        // Opens BaiduFragment with the coordinates and the address text read at the moment of the
        // tap, so a tap before loadData finishes sends null coordinates.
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
        // The map icon and the address text share one listener.
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);

        // Opens the barcode screen with the current machine code only when camera permission is
        // granted; otherwise it requests the permission with request code 1 and does not navigate,
        // so the user must tap again after granting.
        MenuClick menuClick_back = new MenuClick(activity,BarCodeFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                Log.i(TAG, "before: 进入之前");
                {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA) ==       PackageManager.PERMISSION_GRANTED ){
                        String code = ((TextView) view.findViewById(R.id.mechanic_code)).getText().toString();
                        menuClick.addIntent("code", code);
                        menuClick.go();
                    } else
                    {

                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},1);

                    }
                }

            }
            @Override
            public void callBack() {

            }
        });
        view.findViewById(R.id.mechanic_code).setOnClickListener(menuClick_back);



        View save = view.findViewById(R.id.install_save);
        // Checks the required uploads in a fixed order and stops at the first missing one, so each
        // tap shows only one message: whole machine, packed, gift, then front-plus-group picture;
        // material_picture is optional.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (machine_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传整体照片", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } else if (after_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传包装好照片", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } else if (gift_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传赠品照片", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } else if (exception_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传正面+合拍照片", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                } else {
                    TextView mechanicCode = (TextView) view.findViewById(R.id.mechanic_code);
                    EditText orderRemark = (EditText) view.findViewById(R.id.order_remark);

                    String textMechanicCode = mechanicCode.getText().toString();
                    String textOrderRemark = orderRemark.getText().toString();

                    // Rejects an empty machine code; the text is not trimmed, so a code of only
                    // spaces passes.
                    if (textMechanicCode == null || "".equals(textMechanicCode)) {
                        Toast toast = Toast.makeText(getActivity(), "请填写机器编码", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    HashMap<String, String> postData = new HashMap<String, String>();
                    try {
                        postData.put("token", loginInfo.getString("token"));
                        // The order id comes from the host activity's itemId extra, the same one
                        // that loadData and the refusal dialog use.
                        String itemId = activity.getIntent().getStringExtra("itemId");
                        Log.i("asdassdsadasdjeguq", "onClick: " + itemId);
                        postData.put("id", itemId);

                        // These hold upload ids returned by submitPhoto, not image data.
                        postData.put("machine_picture", machine_picture);
                        postData.put("after_picture", after_picture);
                        postData.put("gift_picture", gift_picture);

                        postData.put("mechanic_code", textMechanicCode);
                        postData.put("remark", textOrderRemark);

                        if (exception_picture != null) {
                            postData.put("exception_picture", exception_picture);
                        }
                        if (material_picture != null) {
                            postData.put("material_picture", material_picture);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Dismissed as the first step of the reply callback, so it closes even when
                    // the reply then fails to parse.
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/returnGoods/finishOrder", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                // On status 1 the activity returns result code 10001 with extra
                                // result=101 and closes; any other status shows the server's msg
                                // and leaves the form open for another try.
                                if (status == 1) {
                                    Intent intent=new Intent();
                                    intent.putExtra("result",101);
                                    activity.setResult(10001, intent);
                                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                    activity.finish();

                                } else {
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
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
        });

        // Five photo slots; each tap opens TakePictureFragment in a dialog, and its callBack
        // records the tapped view in the inherited clickView field.
        final ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        final ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        final ImageView third = (ImageView) view.findViewById(R.id.third);
        final ImageView fourth = (ImageView) view.findViewById(R.id.fourth);
        final ImageView five = (ImageView) view.findViewById(R.id.five);

        first.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = first;
            }
        }));
        second.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = second;
            }
        }));

        third.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = third;
            }
        }));
        fourth.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = fourth;
            }
        }));
        five.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }
        }));

        // Bitmaps cached by the activity refill the first two previews, then the cache is cleared
        // so they are applied only once; the upload ids are not restored, so save still asks for
        // those photos.
        if (activity.getCache() != null) {
            List<Object> bitmapList = activity.getCache();
            if (bitmapList.size() > 0) {
                first.setImageBitmap((Bitmap) bitmapList.get(0));
            }
            if (bitmapList.size() > 1) {
                second.setImageBitmap((Bitmap) bitmapList.get(1));
            }
            activity.clearCache();
        }

        // The three phone fields open the dialer with the number filled in and place no call; an
        // empty field does nothing.
        View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ((TextView) v).getText().toString();
                if (mobile != null && !"".equals(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });


        View sales_mobile = view.findViewById(R.id.sales_mobile);
        sales_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ((TextView) v).getText().toString();
                if (mobile != null && !"".equals(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        View return_mobile = view.findViewById(R.id.return_mobile);
        return_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ((TextView) v).getText().toString();
                if (mobile != null && !"".equals(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Loading is posted to the view's queue 10 ms later, so it starts after initPage has
        // finished wiring every listener.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        },10);
    }

    @Override
    public void titleRightClick() {
        OpenDialog openDialog = new OpenDialog(getActivity(),
                CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }
            @Override
            public void callBack() {
            }
        });
        openDialog.run();
    }

    /**
     * Fetches the order by token and itemId, then fills the form; a JSON error is only printed,
     * which keeps the fields filled so far and leaves the rest unchanged.
     */
    protected void loadData() {
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String itemId = activity.getIntent().getStringExtra("itemId");
            postData.put("id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/returnGoods/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        final JSONObject data = resultJson.getJSONObject("data");
                        if (data != null) {
                           if (data.has("department")){

                              // When the department equals one fixed value, the four example
                              // images are replaced by an alternate set; for any other value the
                              // layout's defaults stay.
                              department=data.getString("department");

                               if (department.equals("示例部门")){

                                   ((ImageView) view.findViewById(R.id.back_imagview_1)).setImageResource(R.mipmap.photo_tui_1toubixiang);
                                   ((ImageView) view.findViewById(R.id.back_imagview_2)).setImageResource(R.mipmap.photo_tui_2dasao);
                                   ((ImageView) view.findViewById(R.id.back_imagview_3)).setImageResource(R.mipmap.photo_tui_3fanchang);
                                   ((ImageView) view.findViewById(R.id.back_imagview_4)).setImageResource(R.mipmap.photo_tui_4hezhao);

                               }

                           }

                            // Keys that are missing or JSON null clear their view, so placeholder
                            // text from the layout is not left showing.
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                if (!data.isNull((String) obj[0])) {
                                    // Price is shown together with special_price, which reads
                                    // "0.00" when the key is missing.
                                    if ("price".equals(obj[0])){
                                           // For price 120.00 and no special_price, this gives
                                           // "120.00  (特殊费用0.00)".
                                           String string=data.getString("price")+ "  (特殊费用"+data.optString("special_price", "0.00")+")";
                                        textView.setText(string);
                                    }else if("return_time".equals(obj[0])){

                                        // Turns a dash-and-space timestamp into the Chinese form:
                                        // YYYY-MM-DD hh:mm becomes YYYY年MM月DD日    hh:mm, and a
                                        // value without dashes or a space is shown unchanged.
                                        String return_time = data.getString("return_time");
                                        if (return_time!=null){

                                        return_time =return_time.replaceFirst("-","年").replaceFirst("-","月").replaceFirst(" ","日    ");
                                            textView.setText(return_time);
                                        }
                                    }else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            // getString throws if lng or lat is missing, which skips hiding the
                            // two sections below.
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");

                                // Both sections are hidden on every load that gets this far.
                                tv_order_info.setVisibility(View.GONE);
                                ly_other_info.setVisibility(View.GONE);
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
     * Uploads one bitmap as multipart field "file" with the token; type is matched against the
     * five photo view ids to choose which field receives the returned data.id, and any other type
     * stores nothing.
     */
    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                machine_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.photo_second:
                                after_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third:
                                gift_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.fourth:
                                exception_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.five:
                                material_picture = resultJson.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }
                    }


                    // The server message is shown whether or not the upload succeeded; on failure
                    // the slot keeps its earlier id, or null.
                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.addFile("file", bitmap);

        // If the token is missing, the error is printed and the request is sent with a null token.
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

    private String He_picture;
    /**
     * Server file ids from submitPhoto, null until that slot's upload succeeds; save requires the
     * first four.
     */
    private String after_picture;
    private String gift_picture;
    private String exception_picture;
    private String machine_picture;
    private String material_picture;
    private Uri imagePath = null;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: "+requestCode);
        Log.i(TAG, "onActivityResult: "+resultCode);
        Log.i(TAG, "onActivityResult: "+data);

        try {

            // Scanned codes come back as a list and are shown comma-separated
            switch (    data.getIntExtra("code",99)){
                case 1:
                    if (data.getParcelableArrayListExtra("array").size()>=1) {
                        ArrayList<String> liebiao = (ArrayList<String>) (ArrayList<?>) data.getParcelableArrayListExtra("array");
                        StringBuffer stringBuffer=new StringBuffer();
                        for (String scanned:liebiao) {
                            stringBuffer.append(scanned+",");
                        }
                        String codes=stringBuffer.toString();
                        // Drops the trailing comma: scanned values A1 and B2 build "A1,B2," and
                        // end as "A1,B2".
                        codes=codes.substring(0,codes.length()-1);
                        ((TextView)view.findViewById(R.id.mechanic_code)).setText(codes);
                    }
                    break;
                case 0:
                    ((TextView)view.findViewById(R.id.mechanic_code)).setText("");
                    break;
            }

        } catch (NullPointerException npe) {
        }

    }

    /**
     * Empty, so granting camera access does not open the scanner; the listener in initPage checks
     * the permission again on the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
