/*
 * Builds a feedback form in which three checkbox views act as a single-choice type selector,
 * recorded in checkedId and type by onClick. Sending is triggered through titleRightClick,
 * overridden from BaseFragment. It refuses to send until a type is chosen. It then installs a
 * filter on the contact field and posts the token, type, content and contact to
 * "/mobile/feedBack/add" behind a loading popup. Status 1 shows a dialog with the server's "msg"
 * whose button finishes the activity; otherwise a toast shows the message. initPage must run
 * first, because both handlers use the stored view.
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class UserBackFragment extends BaseFragment implements View.OnClickListener{

    /**
     * This is 0 when nothing is selected; otherwise it holds the resource id of the selected
     * checkbox and always moves together with type.
     */
    public int checkedId = 0;

    /**
     * This is -1 for no selection, otherwise 1, 2 or 3 for the first, second or third checkbox;
     * titleRightClick sends it as the feedback type.
     */
    private int type = -1;

    /**
     * This is the root view saved by initPage, so the click handlers can look up the checkboxes
     * and text fields.
     */
    private View view;

    public UserBackFragment(){
        super(R.layout.setting_user_back);
    }

    @Override
    protected void initPage(View view,Bundle savedInstanceState) {

        this.view = view;

        View userback_checkbox_1 = view.findViewById(R.id.userback_checkbox_1);
        View userback_checkbox_2 = view.findViewById(R.id.userback_checkbox_2);
        View userback_checkbox_3 = view.findViewById(R.id.userback_checkbox_3);
        userback_checkbox_1.setOnClickListener(this);
        userback_checkbox_2.setOnClickListener(this);
        userback_checkbox_3.setOnClickListener(this);
    }

    @Override
    public void titleRightClick() {
        if(type == -1){
            Toast toast = Toast.makeText(activity,"请选择反馈类型",Toast.LENGTH_LONG);
            toast.show();
        }else{
            EditText back_content = (EditText)view.findViewById(R.id.back_content);
            EditText back_mobile = (EditText)view.findViewById(R.id.back_mobile);
            // setFilters replaces the contact field's filter array. Because it is installed here,
            // it is set again on each send attempt and only affects edits made after the first
            // attempt.
            back_mobile.setFilters(new InputFilter[]{new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // This matches a string of one or more characters, all in the CJK Unified
                    // Ideographs range U+4E00 to U+9FA5.
                    String disallowed = "^[\u4E00-\u9FA5]+$";

                    // The whole inserted chunk must match. For example, "张" matches and is
                    // dropped, "a张" does not match and is kept, and an empty source from a
                    // deletion does not match, so the deletion proceeds.
                    boolean allChinese = Pattern.matches(disallowed, source.toString());

                    System.out.println("输入内容" + allChinese);

                    // Inserted text made only of CJK ideographs is dropped; returning null
                    // accepts the input unchanged.
                    if (allChinese) {

                        return "";

                    }

                    return null;

                }
            }
            });


            // The raw HashMap lets type go in as an Integer alongside the string values, and it is
            // passed to HttpPostClient as is.
            HashMap postData = new HashMap<>();
            try {
                // If the login info has no "token", the exception skips the type, content and
                // contact puts, and the request is still sent.
                postData.put("token",activity.getLoginInfo().getString("token"));
                postData.put("type",type);
                postData.put("content",back_content.getText().toString());
                postData.put("contact",back_mobile.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
            HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/feedBack/add",new AsyncTaskResult() {
                @Override
                public void httpServiceResult(String result) {
                    try {
                        popupWindow.dismiss();
                        //JSONObject转换,取得数据
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.getInt("status");
                        if (status == 1){
                            // The dialog uses the activity returned by ActivityCache, while its
                            // button finishes this fragment's own activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCache.getActivity());
                            builder.setMessage(resultJson.getString("msg"))
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                            builder.create();
                            builder.show();
                        }else{
                            Toast toast = Toast.makeText(activity,resultJson.getString("msg"),Toast.LENGTH_LONG);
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

    @Override
    public void onClick(View v) {
        //点击其他项时取消之前的选中项；再次点击已选中项则取消选择
        if (checkedId != v.getId() && checkedId != 0) {
            CheckBox checkBox = (CheckBox) view.findViewById(checkedId);
            checkBox.setChecked(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.uncheckbox);
            //设置左侧图标
            checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }else if(checkedId != 0){
            // Clearing both fields makes titleRightClick reject sending again until another type
            // is picked.
            checkedId = 0;
            type = -1;
            CheckBox checkBox = (CheckBox) v;
            Drawable drawable = getResources().getDrawable(R.mipmap.uncheckbox);
            //设置左侧图标
            checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            return;
        }

        CheckBox checkBox = (CheckBox) v;
        Drawable drawable = getResources().getDrawable(R.mipmap.checkbox);
        //设置左侧图标
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        // Only the three registered checkbox ids are handled; each one sets checkedId and its type
        // number together.
        switch (v.getId()) {
            case R.id.userback_checkbox_1:
                checkedId = R.id.userback_checkbox_1;
                type = 1;
                break;
            case R.id.userback_checkbox_2:
                checkedId = R.id.userback_checkbox_2;
                type=2;
                break;
            case R.id.userback_checkbox_3:
                checkedId = R.id.userback_checkbox_3;
                type=3;
                break;
        }
    }
}
