/*
 * Base screen fragment that inflates the layout id given to its constructor, then hands the new
 * view to the subclass's initPage before returning it. On attach it stores the host activity and
 * sets its soft-input mode to pan. The getView overloads, titleRightClick and activityCall do
 * nothing here, so subclasses override only the ones they use.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Layout resource inflated in onCreateView; only the int constructor sets it, so with the
     * String constructor it stays 0.
     */
    private int layoutId;
    /**
     * Mode flag set by callers and read by subclasses; defaults to 0 until setPageType is called.
     */
    private int pageType = 0;
    private Object parameter;//传递的对象
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    public BaseActivity activity;
    public FragmentCaLLBack callBack;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setPageType(int type) {
        pageType = type;
    }

    public int getPageType() {
        return pageType;
    }

    public void setParameter(Object value) {
        parameter = value;
    }

    public Object getParameter() {

        return parameter;
    }

    public BaseFragment(String type) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        // initPage runs before the view is returned, so subclasses can look up child views and
        // bind data on it.
        initPage(view, savedInstanceState);
        return view;
    }

    protected abstract void initPage(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Activity activitys) {
        super.onAttach(activitys);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        activity = (BaseActivity) getActivity();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 得到实际的view
     */
    public View getView(int index, int viewId) {
        return null;
    }

    public View getView(int index, JSONObject data, int viewId) {
        return null;
    }

    public View getView(int index, JSONObject data, int viewId, int menuType) {
        return null;
    }

    public void titleRightClick() {
    }

    public void titleRightClick(View view) {
    }

    public void activityCall() {
    }

}
