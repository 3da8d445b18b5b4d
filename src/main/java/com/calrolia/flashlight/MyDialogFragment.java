/*
 * Dialog listing six skin rows plus invite, ad, privacy and close entries. The static skin set by
 * newInstance decides which row shows its selection marker. Clicking a skin row moves the marker,
 * tells BigActivity to change the background and dismisses the dialog after a short delay. The
 * other entries pass an action string to BigActivity and dismiss at once. onResume sizes the
 * dialog from the display width at a fixed aspect ratio.
 */
package com.calrolia.flashlight;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import java.util.Vector;

public class MyDialogFragment extends DialogFragment implements OnClickListener {

	/**
	 * Static, so the value newInstance writes is read by whichever instance builds the view; it is
	 * the index of the row marked as selected.
	 */
	private static int skin;
	private View mainView;
	private ViewGroup container;
	private LinearLayout fifthRow,sixthRow;
	/**
	 * The six skin rows in order; a row's position here is the skin number compared with skin and
	 * passed to changeBigBackground.
	 */
	private Vector<LinearLayout> vector;
	private LinearLayout firstRow,secondRow,thirdRow,fourthRow,adView,inviteView, privacyView;
	private ImageView crossView;
	/**
	 * Set during the 400 ms before the automatic dismiss, so further skin clicks are ignored.
	 */
	private boolean justClicked;
	/**
	 * Set when the delayed dismiss fires while the fragment is not resumed; onResume then
	 * dismisses.
	 */
	private boolean dismissOnResume;
	private BigActivity big;

	static MyDialogFragment newInstance(int num) {
		MyDialogFragment f = new MyDialogFragment();
		MyDialogFragment.skin = num;
		return f;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
		// The host must be a BigActivity, or this cast throws.
		big = (BigActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// Window features must be requested before content is added to the window, so this step
		// comes first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.container = container;
		mainView = inflater.inflate(R.layout.custom_dialog, container, false);
		vector = new Vector<LinearLayout>();
		firstRow = mainView.findViewById(R.id.first);
		vector.add(firstRow);
		secondRow = mainView.findViewById(R.id.second);
		vector.add(secondRow);
		thirdRow = mainView.findViewById(R.id.third);
		vector.add(thirdRow);
		fourthRow = mainView.findViewById(R.id.fourth);
		vector.add(fourthRow);
		fifthRow = mainView.findViewById(R.id.fifth);
		vector.add(fifthRow);
		sixthRow = mainView.findViewById(R.id.sixth);
		vector.add(sixthRow);
		inviteView = mainView.findViewById(R.id.seventh);
		adView = mainView.findViewById(R.id.eight);
		privacyView = mainView.findViewById(R.id.ninth);
		crossView = mainView.findViewById(R.id.cross);
		adView.setOnClickListener(this);
		inviteView.setOnClickListener(this);
		for (View current: vector){
			current.setOnClickListener(this);
		}
		crossView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		// Child 1 of each row is its selection marker; only the row whose index equals skin shows
		// it, so a skin outside 0 to 5 marks no row.
		int count = 0;
		for (LinearLayout current: vector){
			if (skin == count)
				current.getChildAt(1).setVisibility(View.VISIBLE);
			else
				current.getChildAt(1).setVisibility(View.INVISIBLE);
			count++;
		}
		
        return mainView;
	}

	@Override
	public void onResume() {
	   super.onResume();
	   if (dismissOnResume) dismiss();
	   Display display = getActivity().getWindowManager().getDefaultDisplay();
	   int widthSize;
	   int heightSize;
	   Point size;
	   // Display.getSize is missing on older platforms; the fallback uses 95% of the older
	   // getWidth, while the main path takes the full width.
	   try{
		   size  = new Point();
		   display.getSize(size);
		   widthSize = size.x;
	   }catch(NoSuchMethodError er){
		   widthSize=  (int) (display.getWidth()*0.95f);
	   }
	   	// Keeps a 457:570 shape: width 1080 gives 1080*570/457.0 = 1347.05, truncated to 1347.
	   	heightSize = (int) (widthSize*570/457.0f);
	   
	    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
	    params.width = widthSize;
	    params.height = heightSize;
	    mainView.setLayoutParams(params);
	}
	@Override
	public void onPause() {
	    super.onPause();
	}
	@Override
	public void onClick(View v) {
		// The close, ad, invite and privacy entries are checked before justClicked, so they still
		// act and dismiss during the delay after a skin click.
		if (v.equals(crossView)){
			justClicked = false;
			big.sound(R.raw.click, false);
			dismiss();
			return;
		}
		if (v.equals(adView)){
			justClicked = false;
			big.sound(R.raw.click, false);
			big.startCustomAction("ads");
			dismiss();
			return;
		}
		if (v.equals(inviteView)){
			justClicked = false;
			big.sound(R.raw.click, false);
			big.startCustomAction("invite");
			dismiss();
			return;
		}
		if (v.equals(privacyView)){
			justClicked = false;
			big.sound(R.raw.click, false);
			big.startCustomAction("privacy");
			dismiss();
			return;
		}
		if (justClicked) return;
		
		LinearLayout current = null;
		int count = 0;
		int layoutNum = 0;
		// Only the six rows remain as click targets here, so v matches one of them and layoutNum
		// becomes its index; all markers are hidden first.
		for (LinearLayout iter: vector){
			iter.getChildAt(1).setVisibility(View.INVISIBLE);
			if (iter.equals(v)) layoutNum = count;
			count++;
		}
		
		big.changeBigBackground(layoutNum);
		big.sound(R.raw.click, false);
		current = (LinearLayout) v;
		current.getChildAt(1).setVisibility(View.VISIBLE);
		current.postInvalidate();
		justClicked = true;
		// Waits 400 ms so the new marker is visible, then dismisses on the main thread; if the
		// screen has been left meanwhile, the dialog is dismissed when it resumes.
		new Thread (new Runnable(){
			public void run(){
				try{
					Thread.sleep(400);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				// justClicked is cleared here, before dismissing, which reopens skin clicks if the
				// dialog stays on screen.
				big.runOnUiThread(new Runnable(){
					public void run(){
						justClicked = false;
						if (isResumed())
							dismiss();
						else
							dismissOnResume = true;
					}
				});
			}
		}).start();
		
		
		
	}

	
	
}
