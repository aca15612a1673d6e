/*
 * Shows the signed-in user's profile. initPage stores the root view and schedules loadData, which
 * posts the login token to the user-info endpoint while a loading popup is shown. The callback
 * dismisses the popup and parses the JSON reply. Only when status is 1 does it fill the name, id,
 * service areas, address, mobile and verification label into views found under the stored root
 * view, and then start a separate image task for the avatar. Both callbacks read the view field
 * that initPage sets, so loadData must not run before initPage.
 */
package rtsf.root.com.rtmaster.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class MyProfileFragment extends BaseFragment {
    private View view;
    public MyProfileFragment() {
        super(R.layout.myprofile);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        // Defers the request by 10 ms through the view's message queue, so it starts after
        // initPage has returned rather than during page setup.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);



    }
    /**
     * Builds the request, opens the loading popup and starts the post; every view update happens
     * later in the result callback. If the stored login info has no token, the exception is only
     * printed and the request still goes out without one.
     */
    protected void loadData() {
        final HashMap<String, String> postData = new HashMap<>();
        try {
            postData.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
        HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/user/getInfo",new AsyncTaskResult(){

            @Override
            public void httpServiceResult(String result) {

                Log.i("aaksgduagdagdysag","httpServiceResult: "+result);
                try {
                    // Dismissed before parsing, so the popup closes even when the reply is not
                    // valid JSON; any status other than 1 leaves the views unchanged.
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if(status==1){
                        JSONObject data = resultJson.getJSONObject("data");
                        TextView home_self_name = (TextView) view.findViewById(R.id.home_self_name);
                        home_self_name.setText(data.getString("username"));

                        TextView work_number = (TextView) view.findViewById(R.id.work_number);
                        // The id is shown after a fixed label prefix.
                        work_number.setText("工号："+data.getString("id"));

                        TextView service_area = (TextView) view.findViewById(R.id.service_area);
                        JSONArray area = data.getJSONArray("service_area");
                        // Each area adds province, then city, then one space: entries (P1, C1) and
                        // (P2, C2) give "P1C1 P2C2 " with a trailing space, and an empty array
                        // leaves the text empty.
                        String areaText = "";
                        if(area!=null&&area.length()>0){
                            for(int i=0;i<area.length();i++){
                                JSONObject areaObject = area.getJSONObject(i);
                                Log.i("agdsyagdydq___1","httpServiceResult: "+areaObject);
                                areaText += areaObject.getString("province")+areaObject.getString("city")+" ";
                            }
                        }
                        Log.i("agdsyagdydq___1","httpServiceResult: "+areaText);
                        service_area.setText(areaText);
                        TextView address = (TextView) view.findViewById(R.id.address);
                        address.setText(data.getString("address"));

                        TextView mobile = (TextView) view.findViewById(R.id.mobile);
                        mobile.setText(data.getString("mobile"));

                        TextView authentication = (TextView) view.findViewById(R.id.authentication);
                        String auth = data.getString("authentication");
                        // Only the exact string "0" shows the first label; any other value,
                        // including an empty one, shows the second.
                        if("0".equals(auth)){
                            authentication.setText("未认证");
                        }else{
                            authentication.setText("已认证");
                        }
                        String avatar_url = data.getString("avatar_url");
                        // An empty avatar_url skips the image task and keeps the layout's picture;
                        // otherwise the task's callback puts the downloaded bitmap on the photo
                        // view.
                        if(avatar_url!=null&&!"".equals(avatar_url)){
                            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    ImageView selfInfo = (ImageView)view.findViewById(R.id.home_self_photo);
                                    selfInfo.setImageBitmap(bitmap);
                                }
                            });
                            imageAsync.execute(avatar_url);
                        }
                    }
                } catch (JSONException e) {

                    // A missing key or malformed reply stops filling at that field, and views set
                    // before it keep their new text.
                    e.printStackTrace();
                }

            }
        });
         postClient.execute(postData);
    }
}
