/*
 * Shows one work-sheet order fetched from "/mobile/workSheet/view" and lets the user accept it
 * through "/mobile/workSheet/acceptOrder" or open a refuse dialog. initPage binds the views and
 * wires the listeners, then posts loadData. The response callback stores the order status,
 * coordinates and media fields, and then calls initData to render them. For ".mp4" media, handler
 * messages 1001/1002 start a worker thread that grabs a frame, and messages 10001/10002 put that
 * frame on screen. Both a successful accept and a matching child result hand result 101 with code
 * 10001 to the hosting activity and finish it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * Fragment laid out from R.layout.update_detail; the constructor passes that layout id to
 * BaseFragment, which calls initPage with the inflated view.
 */
public class UpdateDetailFragment extends BaseFragment{

    RelativeLayout rl_img,rl_video;
    LinearLayout abstract_img, abstract_video;
    TextView armature_remark, track_no, arrive_time, delay_remark, beizhu;
    ImageView iv_start_video, iv_video, iv_img, iv_start_img;
    LinearLayout ly_order_wuliu;
    TextView tv_order_info;
    LinearLayout ly_zengping;
    LinearLayout ly_order_zengping;
    TextView tv_order_zengping;
    TextView tv_zp;

    LinearLayout ly_other_info;
    LinearLayout ly_hf_time;
    TextView tv_hf_time;
    LinearLayout ly_hf_per;
    TextView tv_hf_per;
    LinearLayout ly_fp_time;
    TextView tv_fp_time;
    LinearLayout ly_fp_per;
    TextView tv_fp_per;
    LinearLayout ly_sh_time;
    TextView tv_sh_time;
    LinearLayout ly_sh_per;
    TextView tv_sh_per;
    LinearLayout ly_order_time;
    TextView tv_order_time;
    LinearLayout ly_order_per;
    TextView tv_order_per;

    /**
     * Raw server strings, assigned in loadData and read by initData and the click listeners. They
     * may hold the literal text "null", which is why every check compares against "null" as well
     * as null and empty.
     */
    String delayremark,trackNo,arriveTime,armatureremark,situation_video,situation_picture;
    String track_company,log_company;


    /**
     * Copied from the response's data.status. The accept button blocks 0, 2 and 3 with a toast and
     * sends the request for any other value. Before loadData finishes it is still 0, so a tap that
     * early shows the "cancelled" toast.
     */
    int orderStatus;

    private View view;

    public UpdateDetailFragment() {
        super(R.layout.update_detail);
    }

    /**
     * Pairs of {JSON key, TextView id}. loadData walks them in order and writes each key's value
     * into its view, with special handling for price, repair_time and, on page type 1, abstract
     * and repair_explain.
     */
    private Object[][] installModel = null;

    {
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"repair_time", R.id.repair_time},
                {"repair_count", R.id.repair_count},
                {"price", R.id.price},
                {"guarantee_situation", R.id.guarantee_situation},
                {"abstract", R.id.abstract_},
                {"repair_explain", R.id.repair_explain},
                {"armature_situation", R.id.armature_situation},
                {"salesman", R.id.sales_name},
                {"salesman_mobile", R.id.sales_mobile},
        };
    }

    /**
     * Token source for all three requests: the activity's login info, or HomeActivity's static
     * copy when that is null.
     */
    private JSONObject loginInfo = null;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // Must be set before initView, which resolves every child through this.view.
        this.view = view;
        loginInfo = activity.getLoginInfo();
        if (loginInfo == null) {
            loginInfo = HomeActivity.loginInfo;
        }
        initView();
        // Page type 1 shows the rating and status blocks and hides the accept button, so the save
        // listener below is only reachable on other page types.
        if (getPageType() == 1) {
            View about = view.findViewById(R.id.myorder_about);
            about.setVisibility(View.VISIBLE);
            View status = view.findViewById(R.id.myorder_status);
            status.setVisibility(View.VISIBLE);
            view.findViewById(R.id.install_save).setVisibility(View.GONE);
        }
        // before() reads longitude and latitude at click time, so the map gets whatever loadData
        // last stored. Before the load completes, both are null. The address is taken from the
        // already-filled address TextView.
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {
            public void callBack(){};
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }
        });
        View ditu = view.findViewById(R.id.iv_ditu);
        ditu.setOnClickListener(menuBaidu);
        View address = view.findViewById(R.id.address);
        address.setOnClickListener(menuBaidu);
        View save = view.findViewById(R.id.install_save);
        // Accept button. The status checks run locally against the last loaded orderStatus; only
        // the remaining statuses reach the network.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ve) {
                if (orderStatus == 0){
                    Toast.makeText(getActivity(), "订单已经取消", Toast.LENGTH_SHORT).show();

                } else if (orderStatus == 2){
                    Toast.makeText(getActivity(), "订单已经接单", Toast.LENGTH_SHORT).show();

                }else if (orderStatus == 3){
                    Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();

                }else {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    try {
                        // If the token lookup throws, the id put below is skipped, and the request
                        // still goes out with whatever the map holds.
                        postData.put("token", loginInfo.getString("token"));
                        String id = activity.getIntent().getStringExtra("itemId");
                        postData.put("id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The accept request runs with a loading overlay. The callback closes it, sets
                    // result 101 with code 10001 on success, then the activity finishes.
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
                    HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/workSheet/acceptOrder", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                if (status == 1) {
                                    //返回之前的页面
                                    Intent intent = new Intent();
                                    intent.putExtra("result", 101);
                                    activity.setResult(10001, intent);
                                }else {
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached on every outcome, including an error status (after its
                            // toast) and an unparsable response, so the screen always closes once
                            // the accept call returns.
                            activity.finish();
                        }
                    });
                    postClient.execute(postData);
                }
            }
        });
        View mobile = view.findViewById(R.id.mobile);
        // Tapping the customer's number opens the dialer pre-filled with it; ACTION_DIAL does not
        // place the call. An empty text is ignored.
        mobile.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                //tv是拨打号码的textView
                String phone = ((TextView) view).getText().toString();
                if (phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        View sales_mobile = view.findViewById(R.id.sales_mobile);
        // Same dial behaviour for the salesman's number, which loadData fills from
        // "salesman_mobile".
        sales_mobile.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                //tv是拨打号码的textView
                String phone = ((TextView) view).getText().toString();
                if (phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });


        // Queues loadData on the view's message queue 10 ms later, so initPage finishes before the
        // loading overlay is opened against view and the request starts.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);

    }

    /**
     * Renders the fields that loadData stored. Each text field shows "无" when its value is null,
     * the text "null", or empty. It is only called after a status 1 response, so the media and
     * logistics listeners are attached only then.
     */
    private void initData(){
        //备注

        if (delayremark != null && !delayremark.equals("null") && delayremark.length() != 0) {
            delay_remark.setText(delayremark);
        } else {

            delay_remark.setText("无");
        }
        //配件图文描述
        if (armatureremark != null && !armatureremark.equals("null") && armatureremark.length() != 0) {
            armature_remark.setText(armatureremark);
        } else {
            armature_remark.setText("无");
        }

        // A usable tracking number is coloured as a link, and its row opens WuliuActivity with the
        // number and both company strings. Otherwise the row gets no listener and the text is
        // greyed.
        if (trackNo != null && !trackNo.equals("null") && trackNo.length() != 0 ) {
            //快递单号
            track_no.setText(trackNo);
            track_no.setTextColor(ContextCompat.getColor(getActivity(),R.color.c_5093f0));
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //物流消息
                    startActivity(new Intent(getActivity(), WuliuActivity.class)
                            .putExtra("logistics_no",trackNo)
                            .putExtra("logistics_company",track_company)
                            .putExtra("log_company",log_company)

                    );
                }
            });
        } else {
            track_no.setText("无");
            track_no.setTextColor(ContextCompat.getColor(getActivity(),R.color.c_c8000000));
        }

        if (arriveTime != null && !arriveTime.equals("null") && arriveTime.length() != 0) {
            //预计到达时间
            arrive_time.setText(arriveTime);
        } else {
            arrive_time.setText("无");
        }


        // A video value containing ".mp4" goes through handler message 1001, which extracts a
        // frame off the main thread. Any other value is treated as an image and loaded by Glide,
        // with the play icon hidden. The click handler uses the same ".mp4" test to choose between
        // the player and the image viewer.
        if (situation_video != null && !situation_video.equals("null") && situation_video.length() != 0) {
            //视频
            abstract_video.setVisibility(View.VISIBLE);
            if (situation_video.contains(".mp4")){
                handler.sendEmptyMessage(1001);
            }else {
                Glide.with(getActivity())
                        .load(getImageUrl(situation_video))
                        .into(iv_video);
                iv_start_video.setVisibility(View.GONE);
            }
            //设置点击事件
            rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_video.contains(".mp4")){
                        Intent mIntent = new Intent(getActivity(), PlayVideoActivity.class);
                        mIntent.putExtra("videoUrl", getImageUrl(situation_video));
                        getActivity().startActivity(mIntent);
                    }else {
                        final ArrayList<String> paths = new ArrayList<String>();
                        paths.add(getImageUrl(situation_video));
                        Intent intent = new Intent(getActivity(), LookImageActivity.class);
                        intent.putExtra("current_item", 0);
                        intent.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
        // Mirrors the video slot for situation_picture, using message 1002 and the
        // iv_img/iv_start_img views, so a picture field holding an ".mp4" is also shown as a
        // playable video.
        if (situation_picture != null && !situation_picture.equals("null") && situation_picture.length() != 0) {
            //图片
            abstract_img.setVisibility(View.VISIBLE);
            if (situation_picture.contains(".mp4")){
                handler.sendEmptyMessage(1002);
            }else {
                Glide.with(getActivity())
                        .load(getImageUrl(situation_picture))
                        .into(iv_img);
                iv_start_img.setVisibility(View.GONE);
            }
            //设置点击事件
            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_picture.contains(".mp4")){
                        Intent mIntent = new Intent(getActivity(), PlayVideoActivity.class);
                        mIntent.putExtra("videoUrl",  getImageUrl(situation_picture));
                        getActivity().startActivity(mIntent);
                    }else {
                        final ArrayList<String> paths = new ArrayList<String>();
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

    /**
     * Only caches view references. Nothing is filled here, so every field stays empty until
     * loadData and initData run.
     */
    private void initView(){
        rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        abstract_img = (LinearLayout) view.findViewById(R.id.abstract_img);
        abstract_video = (LinearLayout) view.findViewById(R.id.abstract_video);
        iv_start_video = (ImageView) view.findViewById(R.id.iv_start_video);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        iv_start_img = (ImageView) view.findViewById(R.id.iv_start_img);
        armature_remark = (TextView) view.findViewById(R.id.armature_remark);
        track_no = (TextView) view.findViewById(R.id.track_no);
        arrive_time = (TextView) view.findViewById(R.id.arrive_time);
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        beizhu = (TextView) view.findViewById(R.id.beizhu);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        //增平
        ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView) view.findViewById(R.id.tv_zp);
        //师傅操作流程
        ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);
        //回访
        ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);
        //复评
        ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);
        //受理
        ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);
        //派单
        ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);

    }

    /**
     * Title-bar action that opens CancelInstallFragment centred as a dialog. before() passes the
     * token, the host's "itemId" extra and the refuse endpoint, then calls go().
     */
    @Override
    public void titleRightClick() {
        //取消安装
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            public void callBack() {
            }

            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    String itemId = activity.getIntent().getStringExtra("itemId");
                    openDialog.addIntent("itemId", itemId);
                    openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }
        });
        openDialog.run();
    }

    /**
     * Fetches the order by the host intent's "itemId" under a loading overlay. On status 1 it
     * fills the installModel views, coordinates, stars, remark and the fields that initData
     * renders. On any other status the overlay is only dismissed and nothing is shown.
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

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/workSheet/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        // Read first because the accept button depends on it, even if later
                        // parsing throws.
                        orderStatus = data.getInt("status");
                        if (data != null){
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                // A JSON null clears the view. A key that is missing entirely
                                // makes getString throw and ends the whole fill through the catch
                                // below.
                                if (!data.isNull((String) obj[0])) {
                                    if ("price".equals(obj[0])) {
                                        // Combines two keys, e.g. price "120" and special_price
                                        // "30" become "120  (特殊费用30)". special_price is not
                                        // null-checked, so a null there shows as "null".
                                        String content = data.getString("price") + "  (特殊费用" +
                                                data.getString("special_price") + ")";
                                        textView.setText(content);
                                    }else if ("repair_time".equals(obj[0])){
                                        // Turns "YYYY-MM-DD hh:mm" into "YYYY年MM月DD日    hh:mm" by
                                        // replacing the first two dashes and then the first space.
                                        String repair_time = data.getString("repair_time");
                                        if (repair_time != null){
                                            repair_time = repair_time.replaceFirst("-","年");
                                            repair_time = repair_time.replaceFirst("-","月");
                                            repair_time = repair_time.replaceFirst(" ","日    ");
                                            textView.setText(repair_time);
                                        }

                                    }else if (getPageType() == 1 && "abstract".equals(obj[0])) {
                                        textView.setText(data.getString("mechanic_situation"));
                                    } else if (getPageType() == 1 && "repair_explain".equals(obj[0])) {
                                        textView.setText(data.getString("mechanic_explain"));
                                    } else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            // Kept as strings only for the map click.
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");
                            if (getPageType() == 1) {
                                // For a star count n, children 1 through n of myorder_about get
                                // the red star. Child 0 is skipped, e.g. "3" colours children 1, 2
                                // and 3. The isNull guard keeps parseInt away from a null rating.
                                String star = data.getString("star");
                                if (!data.isNull("star")) {
                                    int size = Integer.parseInt(star);
                                    for (int i = 0; i < size; i++) {
                                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.myorder_about);
                                        ImageView imageView = (ImageView) ll.getChildAt(i + 1);
                                        imageView.setBackground(getResources().getDrawable(R.mipmap.red_star));
                                    }
                                }
                            }
                        }

                        // Only the text "null" becomes "无" here. An empty remark is shown as
                        // empty, unlike the initData fields.
                        if (data.getString("remark").equals("null")){
                            beizhu.setText("无");
                        }else {
                            beizhu.setText(data.getString("remark"));

                        }
                        //备注
                        delayremark = data.getString("delay_remark");
                        arriveTime = data.getString("arrive_time");
                        //快递单号
                        trackNo = data.getString("track_no");
                        track_company = data.getString("track_company");
                        log_company = data.getString("log_company");

                        //配件图文描述
                        armatureremark = data.getString("armature_remark");
                        situation_video = data.getString("situation_video");
                        situation_picture = data.getString("situation_picture");
                        //师傅操作流程
                        tv_order_info.setVisibility(View.GONE);
                        ly_other_info.setVisibility(View.GONE);

                        // Must run after the assignments above, since it reads every one of these
                        // fields.
                        initData();



                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        postClient.execute(postData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns result 101 under request code 10001 is passed up unchanged: the
        // host gets the same code and extra that a successful accept sends, and this screen
        // finishes.
        if (requestCode == 10001) {
            if (data != null){
                int buttonType = data.getIntExtra("result", 0);
                if (buttonType == 101) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 101);
                    activity.setResult(10001, intent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Filled by loadData from "lng"/"lat" and read by the map MenuClick.
     */
    private String longitude;
    private String latitude;

    // 通过判断后缀来截取图片地址
    public static String getImageUrl(String imgUrl) {
        if(imgUrl.contains(".mp4")){
            imgUrl = imgUrl.split("mp4")[0]+"mp4";
        }else if(imgUrl.contains(".jpg")){
            imgUrl = imgUrl.split("jpg")[0]+"jpg";
        }else if(imgUrl.contains(".png")){
            imgUrl = imgUrl.split("png")[0]+"png";
        }
        return imgUrl;
    }

    /**
     * Written on the worker thread in getNetVideoBitmap and read by the handler after the matching
     * 10001/10002 message.
     */
    private Bitmap videoFrame = null;
    private Bitmap pictureFrame = null;

    /**
     * 耗时方法实现获取网络视频缩略图
     * @param url 视频网址
     */
    private void getNetVideoBitmap(String url, int selectType){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(url, new HashMap());                 //根据特定的url获取视频
            if (selectType == 1){
                videoFrame =  media.getFrameAtTime();
                handler.sendEmptyMessage(10001);
            }else if (selectType == 2){
                pictureFrame =  media.getFrameAtTime();
                handler.sendEmptyMessage(10002);
            }

        } catch (RuntimeException ex) {
            ex.printStackTrace();                                                   //捕捉异常
        } finally {
            try { media.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructed the fragment.
     * 1001 and 1002 start a worker thread for frame extraction, and 10001 and 10002 show the
     * extracted frame with the play icon back on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1001:
                    //视频
                    new Thread() {
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_video), 1);
                        }
                    }.start();
                    break;
                case 1002:
                    //图片
                    new Thread() {
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_picture), 2);
                        }
                    }.start();
                    break;
                case 10001:
                    //设置图片
                    iv_start_video.setVisibility(View.VISIBLE);
                    iv_video.setImageBitmap(videoFrame);
                    break;
                case 10002:
                    //设置图片
                    iv_start_img.setVisibility(View.VISIBLE);
                    iv_img.setImageBitmap(pictureFrame);

                    break;
            }
        }
    };

}
