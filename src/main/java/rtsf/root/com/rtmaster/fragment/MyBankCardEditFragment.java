/*
 * Edits the saved card holder name and card number. Both fields are pre-filled from the
 * bank_account and bank_number intent extras. Save checks each field for emptiness, showing an
 * inline error and stopping at the first empty one. It then posts both values and the login token
 * to /mobile/mechanic/saveBankInfo, the same endpoint the add screen uses, behind a loading popup.
 * Status 1 returns result code 10001 with extra result = 101 and finishes; otherwise the server's
 * msg is toasted.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MyBankCardEditFragment extends BaseFragment
{

    public MyBankCardEditFragment()
    {
        super(R.layout.mybankcard_edit);
    }


    @Override
    protected void initPage(final View view, Bundle savedInstanceState)
    {
        // Pre-filled from the intent, so the fields start with whatever the opening screen passed
        // in.
        ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
        mybankcard_name.setText(activity.getIntent().getStringExtra("bank_account"));

        ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
        mybankcard_id.setText(activity.getIntent().getStringExtra("bank_number"));

        View save = view.findViewById(R.id.mybankcard_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // These lookups repeat the ones above because the click handler reads the fields'
                // text at tap time, after the user may have edited them.
                ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
                String bankAccount = mybankcard_name.getText().toString();

                // Name is checked first; with both fields empty, only the name field shows an
                // error for this tap.
                if(bankAccount == null || "".equals(bankAccount))
                {
                    mybankcard_name.showError(getResources().getDrawable(R.drawable.error_editsharp),"持卡人姓名不能为空");
                    return;
                }

                ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
                String bankNumber = mybankcard_id.getText().toString();

                if(bankNumber == null || "".equals(bankNumber))
                {
                    mybankcard_id.showError(getResources().getDrawable(R.drawable.error_editsharp),"银行卡号不能为空");
                    return;
                }

                HashMap postData = new HashMap();
                postData.put("bank_account", bankAccount);
                postData.put("bank_number", bankNumber);

                try
                {
                    // A missing token is only printed; the request is still sent, without that
                    // entry.
                    postData.put("token", activity.getLoginInfo().getString("token"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The loading popup is anchored to this page's root view and stays until the
                // response callback runs.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);

                HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/mechanic/saveBankInfo", new AsyncTaskResult()
                {
                    @Override
                    public void httpServiceResult(String result)
                    {
                        try
                        {
                            // The popup is dismissed before parsing, so a malformed response still
                            // closes it.
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);

                            int status = resultJson.getInt("status");

                            if(status == 1)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                // The caller receives code 10001 and result = 101; this is the
                                // only path that closes the screen.
                                activity.setResult(10001, intent);
                                activity.finish();
                            }
                            else
                            {
                                Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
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
        });
    }
}
