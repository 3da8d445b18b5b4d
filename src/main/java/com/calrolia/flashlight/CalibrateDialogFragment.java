/*
 * Shows a frameless, untitled calibration dialog whose size is set in onResume to 95% of the
 * display width at a fixed 458:566 width-to-height ratio. Tapping either the calibration image or
 * the cross plays a click sound through the host activity and closes the dialog.
 */
package com.calrolia.flashlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

public class CalibrateDialogFragment extends DialogFragment implements OnClickListener {
    static CalibrateDialogFragment newInstance(){
        return new CalibrateDialogFragment();
    }
    
    private BigActivity big;
    private View mainView;
    private ImageView calibrateView, crossView;
    
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setStyle(STYLE_NO_FRAME, R.style.MyDialog);
		 // The cast requires the fragment to be attached to a BigActivity, which onClick later
		 // uses to play the sound.
		 big = (BigActivity)getActivity();
	}
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mainView = inflater.inflate(R.layout.calibrate_dialog, container, false);
    	calibrateView = mainView.findViewById(R.id.calibrate_view);
    	crossView = mainView.findViewById(R.id.cross);
    	
    	calibrateView.setOnClickListener(this);
    	crossView.setOnClickListener(this);
		return mainView;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		int width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.95f);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
		params.width = width;
		// Height keeps the 458:566 ratio, e.g. a 1080-pixel display gives width 1026 and height
		// 1026*566/458 = 1267.
		params.height = (int) (width*566/458f);
		mainView.setLayoutParams(params);
	}

	@Override
	public void onClick(final View v) {
		if(v.equals(crossView) || v.equals(calibrateView)){
    		big.sound(R.raw.click, false);
    		// Unlike dismiss(), this also closes the dialog when the activity has already saved
    		// its state, without throwing.
    		dismissAllowingStateLoss();
		}
	}
}
