package tun.app.som.fragments;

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
public class TutoFragment extends Fragment implements View.OnClickListener {

    /**
     * Page layouts in pager order: position 0 is fg_tuto_1, position 3 is fg_tuto_4.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.fg_tuto_1, R.layout.fg_tuto_2,
            R.layout.fg_tuto_3, R.layout.fg_tuto_4};

    private Button mButtStart;

    private static final String ARG_LAYOUT_ID = "layout_id";

    /**
     * Must be set before the view is created, because -1 names no layout resource.
     */
    private int mLayoutId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fragment the system recreates (after a rotation or a restore) gets its layout back
        // from the arguments.
        if (getArguments() != null) {
            mLayoutId = getArguments().getInt(ARG_LAYOUT_ID, mLayoutId);
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(mLayoutId,
                container, false);

        // Only the fg_tuto_4 page has the start button, and tapping it closes the host activity.
        if (mLayoutId == R.layout.fg_tuto_4) {
            mButtStart = (Button) rootView.findViewById(R.id.butt_start);
            mButtStart.setOnClickListener(this);
        }

        return rootView;
    }

    /**
     * The tutorial page for a pager position from 0 to 3.
     */
    public static TutoFragment newInstance(int pos) {
        TutoFragment fragment = new TutoFragment();
        fragment.setLayoutId(PAGE_LAYOUTS[pos]);
        return fragment;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public void setLayoutId(int mLayoutId) {
        this.mLayoutId = mLayoutId;
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, mLayoutId);
        setArguments(args);
    }

    @Override
    public void onClick(View v) {
        if (v == mButtStart)
            getActivity().finish();
    }

}
