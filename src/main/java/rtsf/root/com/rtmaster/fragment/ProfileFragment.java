/*
 * Collects the user's profile (name, address, ID number and one or more service areas) and posts
 * it to the server before moving on to the photo step. Each area row is inflated from a layout,
 * tagged with a random UUID and wired to open AddressSelector. The dialog callback stores the row
 * in pickingArea, so onActivityResult knows which row to fill. serviceObject maps each row tag to
 * that row's chosen province/city object, and next rebuilds service_area from it when the user
 * submits. Rows added later get a delete button that removes both the view and its map entry.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class ProfileFragment extends BaseFragment {

    public ProfileFragment() {
        super(R.layout.menu_profile);
    }

    /**
     * The area row whose address picker was last opened. It must be set before onActivityResult
     * handles result code 10001, because that method fills in this row.
     */
    public View pickingArea = null;
    private View view;
    //提交的服务区域列表
    private JSONArray service_area = new JSONArray();
    //当前添加的省市合集,以条目tag为键
    private JSONObject serviceObject = new JSONObject();
    @Override
    protected void initPage(View parentView, Bundle savedInstanceState) {
        add(parentView);
        next(parentView);
    }

    /**
     * 加载一条省市
     */
    protected void add(final View parentView) {
        this.view = parentView;
        final LinearLayout linearLayout =(LinearLayout) parentView.findViewById(R.id.profile_area);
        final LayoutInflater factory = LayoutInflater.from(getActivity());
        // The loop body runs exactly once, so the screen starts with a single row, and that row's
        // button adds any further rows.
        for (int i = 0; i < 1; i++){
            final View area = factory.inflate(R.layout.menu_profile_area,null);
            // The tag is the row's key in serviceObject. A fresh UUID keeps keys distinct even
            // when rows are deleted and new ones added.
            area.setTag(UUID.randomUUID().toString());
            linearLayout.indexOfChild(area);
            linearLayout.addView(area);

            View add = area.findViewById(R.id.profile_add_area);
            View province = area.findViewById(R.id.profile_province);
            View profile_city = area.findViewById(R.id.profile_city);
            final OpenDialog openDialog = new OpenDialog(getActivity(),AddressSelector.class, new DialogClickLinten() {
                @Override
                public void before(OpenDialog openDialog) {
                    // isNull is true while the row has no pick yet, so a first-time picker opens
                    // without a "selected" extra. Otherwise the row's current pick is passed so
                    // the selector can start from it.
                    if(!serviceObject.isNull((String)area.getTag())){
                        try {
                            openDialog.addIntent("selected",
                            serviceObject.getJSONObject((String)area.getTag()).toString());
                        } catch (JSONException e) {
                        e.printStackTrace();
                        }
                    }
                    openDialog.go();
                }

                @Override
                public void callBack() {
                    // Recording the row here is what lets onActivityResult write the returned
                    // province and city into this row rather than another one.
                    pickingArea = area;
                }
            });
            // The province and city labels share one listener, so tapping either opens the same
            // selector for this row.
            province.setOnClickListener(openDialog);
            profile_city.setOnClickListener(openDialog);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds an independent row with its own tag, selector and listeners.
                    // This inner area shadows the first row's variable, so the closures below
                    // capture the new row.
                    final View area = factory.inflate(R.layout.menu_profile_area,null);
                    area.setTag(UUID.randomUUID().toString());
                    OpenDialog openDialog = new OpenDialog(getActivity(),AddressSelector.class, new DialogClickLinten() {
                        @Override
                        public void before(OpenDialog openDialog) {
                            if(!serviceObject.isNull((String)area.getTag())){
                                try {
                                    openDialog.addIntent("selected",
                                    serviceObject.getJSONObject((String)area.getTag()).toString());
                                } catch (JSONException e) {
                                e.printStackTrace();
                                }
                            }
                            openDialog.go();
                        }

                        @Override
                        public void callBack() {
                            pickingArea = area;
                        }
                    });
                    View province = area.findViewById(R.id.profile_province);
                    View profile_city = area.findViewById(R.id.profile_city);
                    province.setOnClickListener(openDialog);
                    profile_city.setOnClickListener(openDialog);
                    // The same view that serves as the add button on the first row becomes a
                    // delete button here, through the swapped image and listener.
                    ImageView del = (ImageView)area.findViewById(R.id.profile_add_area);
                    del.setImageDrawable(getResources().getDrawable(R.mipmap.btn_del));
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dropping the key matters because next builds service_area from
                            // serviceObject; without this, a deleted row's pick would still be
                            // posted.
                            serviceObject.remove((String)area.getTag());
                            linearLayout.removeView(area);
                        }
                    });
                	linearLayout.addView(area);
                }
            });
        }
    }

    /**
     * 注册下一步
     */
    protected void next(final View view) {
        View next = view.findViewById(R.id.profile_next);
        next.setOnClickListener(new MenuClick(getActivity(), PhotoFragment.class,
                new MenuClickLinten() {
                    @Override
                    public void before(MenuClick menuClick) {
                        // The token arrives on the hosting activity's intent. It is forwarded both
                        // to the next screen and in the post body.
                        Intent intent = activity.getIntent();
                        String token = intent.getStringExtra("token");
                        menuClick.addIntent("token",token);

                        //获取用户名框,验证信息不能为空
                        ClearEditView userNameView = (ClearEditView) view.findViewById(R.id.username);
                        String username = userNameView.getText().toString();
                        // The checks run in order (username, address, ID). The first empty or
                        // invalid field shows its error and returns, so no request is sent.
                        if(username == null || "".equals(username)){
                            userNameView.showError(getResources().getDrawable(R.drawable.error_editsharp),"用户名不能为空");
                            return;
                        }

                        //获取地址框,验证信息不能为空
                        ClearEditView addressView = (ClearEditView) view.findViewById(R.id.address);
                        String address = addressView.getText().toString();
                        if(address == null || "".equals(address)){
                            addressView.showError(getResources().getDrawable(R.drawable.error_editsharp),"地址不能为空");
                            return;
                        }

                        //获取身份证框,验证信息不能为空
                        ClearEditView idcard = (ClearEditView) view.findViewById(R.id.idcard);
                        String id_number = idcard.getText().toString();
                        if(id_number == null || "".equals(id_number)){
                            idcard.showError(getResources().getDrawable(R.drawable.error_editsharp),"身份证不能为空");
                            return;
                        }
                        // The number must be exactly 15 digits, or 17 digits followed by a digit
                        // or an uppercase X. For example, 17 digits plus a lowercase "x" fails.
                        boolean idNumberValid = id_number.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
                        if(!idNumberValid){
                            idcard.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入正确身份证");
                            return;
                        }

                        HashMap<String,String> postData = new HashMap<>();
                        postData.put("token",token);
                        postData.put("username",username);
                        postData.put("address",address);
                        postData.put("id_number",id_number);
                        // Rebuilt from the rows' current picks, so no changed or deleted pick is sent.
                        service_area = new JSONArray();
                        // names() gives null for an object with no keys. With no picks the array
                        // stays empty and "[]" is posted.
                        if(serviceObject != null && serviceObject.names() != null && serviceObject.names().length() > 0){
                            JSONArray keys = serviceObject.names();
                            for(int i=0; i<keys.length(); i++){
                                try {
                                    service_area.put(serviceObject.getJSONObject(keys.getString(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        postData.put("service_area",service_area.toString());
                        // A loading overlay is shown; the result callback dismisses it first,
                        // inside the try, so it closes even if parsing the reply fails.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                        HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/mechanic/completeInfo", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    popupWindow.dismiss();
                                    JSONObject resultJson = new JSONObject(result);
                                    int status = resultJson.getInt("status");
                                    // Only status 1 advances to the next screen. Any other status
                                    // shows the server's msg. A malformed reply or missing field
                                    // is caught and only printed.
                                    if(status == 1){
                                        menuClick.go();
                                    }else{
                                        Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        postClient.execute(postData);
                    }

                    @Override
                    public void callBack() {
                        // The callBack closes the hosting activity.
                        getActivity().finish();
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 10001 from the selector is handled; any other result leaves the row and
        // maps unchanged.
        if (resultCode == 10001) {
            JSONObject area = new JSONObject();
            // The list holds two or three entries: [province, city] or [province, city, district].
            // For example, ["P","P","D"] sets city to "D", while ["P","C","D"] sets city to "C"
            // and district to "D". In both cases city_name is the second entry.
            List<String> data = intent.getStringArrayListExtra("result");
            TextView province = (TextView) pickingArea.findViewById(R.id.profile_province);
            province.setText(data.get(0));//省、直辖市
            TextView city = (TextView) pickingArea.findViewById(R.id.profile_city);
            try {
                area.put("province",data.get(0));
                area.put("city_name",data.get(1));
                if (data.size() == 2) {//2级构成，省级没有下一级
                    area.put("city",data.get(1));
                    city.setText(data.get(1));
                }else {
                    area.put("district",data.get(2));
                    if (data.get(0).equals(data.get(1))) {//省和市是一个
                        area.put("city",data.get(2));
                        city.setText(data.get(2));
                    }else {
                        area.put("city",data.get(1));
                        city.setText(data.get(1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // next replaces service_area with a fresh array before posting, so what gets sent
            // comes from serviceObject.
            service_area.put(area);
            try {
                // put replaces any earlier pick stored under the same tag, so re-picking a row
                // overwrites its entry instead of adding a second one.
                serviceObject.put((String) pickingArea.getTag(),area);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
