/*
 * Lets the user enter a card holder name and card number and save them. On tapping save, each
 * field is checked in turn, and an empty one gets an inline error and stops the save. Otherwise
 * both values and the login token are posted to /mobile/mechanic/saveBankInfo while a loading
 * popup covers the screen. Status 1 hands result code 10001 and the extra result = 101 back to the
 * caller and finishes the activity; any other status shows the server's msg in a toast.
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

public class MyBankCardAddFragment extends BaseFragment
{

    public MyBankCardAddFragment() {
        super(R.layout.mybankcard_add);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState)
    {
        View save = view.findViewById(R.id.mybankcard_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both fields are read when save is tapped, not when the page is built, so the
                // current text is used.
                ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
                String bankAccount = mybankcard_name.getText().toString();

                // The name is checked before the number, so a tap with both fields empty marks
                // only the name field.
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
                    // If the login info has no token, the exception is only printed and the
                    // request goes out with no token entry.
                    postData.put("token", activity.getLoginInfo().getString("token"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The popup opens before the request and is dismissed first in the callback, so it
                // closes even when the response fails to parse.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);

                HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/mechanic/saveBankInfo", new AsyncTaskResult()
                {
                    @Override
                    public void httpServiceResult(String result)
                    {
                        try
                        {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);

                            int status = resultJson.getInt("status");

                            if(status == 1)
                            {
                                Intent intent = new Intent();
                                // Success is reported to the calling screen through the result
                                // code and extra rather than shown here; the screen closes at
                                // once.
                                intent.putExtra("result", 101);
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
