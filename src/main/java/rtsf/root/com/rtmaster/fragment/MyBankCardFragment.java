/*
 * Shows the saved card holder name and card number and offers an edit button. Shortly after the
 * page is built, loadData posts the login token to /mobile/mechanic/getBankInfo behind a loading
 * popup. On status 1 it fills both fields and keeps the values in bank_account and bank_number.
 * The edit button sends those two values to MyBankCardEditFragment, so it passes whatever has
 * loaded by the time it is tapped.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyBankCardFragment extends BaseFragment
{

    /**
     * Last values loaded from the server, forwarded to the edit screen. Both stay null until a
     * load with status 1 finishes.
     */
    private String bank_account;
    private String bank_number;

    /**
     * Kept so loadData, which runs outside initPage, can find the fields and anchor the popup.
     */
    private View view;

    public MyBankCardFragment()
    {
        super(R.layout.mybankcard);
    }


    @Override
    protected void initPage(final View view, Bundle savedInstanceState)
    {
        this.view = view;

        View edit = view.findViewById(R.id.mybankcard_edit);
        edit.setOnClickListener(new MenuClick(activity, MyBankCardEditFragment.class, new MenuClickLinten()
        {
            @Override
            public void before(MenuClick menuClick)
            {
                menuClick.addIntent("bank_account", bank_account);
                menuClick.addIntent("bank_number", bank_number);

                menuClick.go();
            }

            @Override
            public void callBack()
            {
                // When MenuClick invokes callBack, this screen's activity finishes too.
                activity.finish();
            }
        }));


        // The load is posted to the view's queue with a 10 ms delay, so it runs after initPage has
        // returned.
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadData();
            }
        }, 10);
    }

    protected void loadData()
    {
        HashMap postData = new HashMap();

        try
        {
            // A missing token is only printed; the request still goes out without it.
            postData.put("token", activity.getLoginInfo().getString("token"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/mechanic/getBankInfo", new AsyncTaskResult()
        {
            @Override
            public void httpServiceResult(String result)
            {
                try
                {
                    popupWindow.dismiss();

                    JSONObject resultJson = new JSONObject(result);

                    int status = resultJson.getInt("status");

                    // Any other status leaves the fields and stored values unchanged, with no
                    // message shown.
                    if (status == 1)
                    {
                        JSONObject data = resultJson.getJSONObject("data");

                        ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
                        // Each value is stored for the edit button and shown in its field.
                        bank_account = data.getString("bank_account");
                        mybankcard_name.setText(data.getString("bank_account"));

                        ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
                        bank_number = data.getString("bank_number");
                        mybankcard_id.setText(data.getString("bank_number"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        postClient.execute(postData);
    }
}
