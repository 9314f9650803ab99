package tun.app.som.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tun.app.som.R;

/**
 * One tutorial page. Its layout is chosen per instance through setLayoutId.
 */
public class FragmentTuto extends Fragment implements View.OnClickListener {

    private Button mButtStart;

    /**
     * Must be set before the view is created, because -1 names no layout resource.
     */
    private int mLayoutId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(mLayoutId,
                container, false);

        // Only the fg_tuto_4 page has the start button, and tapping it closes the host activity.
        if (mLayoutId == R.layout.fg_tuto_4) {
            mButtStart = (Button) rootView.findViewById(R.id.butt_start);
            mButtStart.setOnClickListener(this);
        }

        return rootView;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public void setLayoutId(int mLayoutId) {
        this.mLayoutId = mLayoutId;
    }

    @Override
    public void onClick(View v) {
        if (v == mButtStart)
            getActivity().finish();
    }

}
