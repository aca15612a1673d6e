/*
 * Shows the mechanic's balance and payout accounts. initPage wires the proceeds row and schedules
 * loadData, which posts the login token to the money endpoint while a loading popup is shown. On
 * status 1 the callback shows the money, bank number and Alipay account. For each account row it
 * picks whether a click opens the detail page or the add/edit page, depending on whether that
 * account is empty. onActivityResult repeats the load for request code 10001, reusing the view
 * stored in myBankCard.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.home.MyProceedsFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyRemainFragment extends BaseFragment {

    private View view;
    public MyRemainFragment() {
        super(R.layout.myremain);
    }
    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        myBankCard(view);
    }

    /**
     * Stores the root view for the later callbacks, binds the proceeds row to open
     * MyProceedsFragment, and delays loadData by 10 ms so the request starts after setup.
     */
    protected void myBankCard(View view){
        this.view = view;
        View myproceeds = view.findViewById(R.id.myproceeds);
        myproceeds.setOnClickListener(new MenuClick(getActivity(), MyProceedsFragment.class));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {
        final HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The popup stays up until the reply arrives, and it is dismissed before parsing so that a
        // bad reply still closes it.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
        HttpPostClient postClient = new HttpPostClient(
                getActivity(), "/mobile/mechanic/myMoney", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");

                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        TextView myremain_value = (TextView) view.findViewById(R.id.myremain_value);
                        myremain_value.setText(data.getString("money"));


                        TextView my_bank_card = (TextView) view.findViewById(R.id.my_bank_card);
                        View my_bank_card_click = view.findViewById(R.id.my_bank_card_click);
                        String bank_number = data.getString("bank_number");
                        my_bank_card.setText(data.getString("bank_number"));
                        // The click target is chosen on every load. A non-empty bank number opens
                        // the card page and an empty one opens the add page, and each reload
                        // replaces the previous listener.
                        if(bank_number!=null&&!"".equals(bank_number)){
                            my_bank_card_click.setOnClickListener(new MenuClick(activity,MyBankCardFragment.class));
                        }else{
                            my_bank_card_click.setOnClickListener(new MenuClick(activity,MyBankCardAddFragment.class));
                        }


                        TextView my_zhifubao = (TextView) view.findViewById(R.id.my_zhifubao);
                        View my_zhifubao_click = view.findViewById(R.id.my_zhifubao_click);
                        String alipay_account = data.getString("alipay_account");
                        my_zhifubao.setText(data.getString("alipay_account"));

                        // Same choice for Alipay: an existing account opens the view page, and an
                        // empty one opens the edit page.
                        if(alipay_account!=null&&!"".equals(alipay_account)){
                            my_zhifubao_click.setOnClickListener(new MenuClick(activity,MyZhifubaoFragment.class));
                        }else{
                            my_zhifubao_click.setOnClickListener(new MenuClick(activity,MyZhifubaoEditFragment.class));
                        }


                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 10001 triggers a reload; every other result goes to the superclass and
        // nothing more.
        if(requestCode == 10001){
            loadData();
        }
    }

}
