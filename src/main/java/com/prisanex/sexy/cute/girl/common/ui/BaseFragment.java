/*
 * Base fragment that keeps its activity as host when that activity implements FragmentHost, and
 * declines back presses by default so the activity handles them.
 */
package com.prisanex.sexy.cute.girl.common.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    private FragmentHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves host null.
        if (context instanceof FragmentHost) {
            host = (FragmentHost) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }


    /**
     * 是否处理Activity的BackPressed
     *
     * @return false : 不处理 , ture: 处理
     */
    public boolean handleBackPressed() {
        return false;
    }

    public interface FragmentHost {

    }
}
