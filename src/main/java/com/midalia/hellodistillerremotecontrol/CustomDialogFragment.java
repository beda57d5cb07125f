/*
 * Shows a number-entry dialog whose title, start value, step, display divisor and limits come from
 * the fragment tag as semicolon-separated fields. The start value is divided by the divisor for
 * display. The step buttons and the keyboard action re-read the box, change the value and call
 * ControlValue, which clamps it and rewrites the box. On OK the value is multiplied back, rounded
 * to an int string and passed to the host activity's okClicked. onCreateDialog must run first,
 * because the listeners and onClick use the fields it fills.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private View form = null;
	public String NameParam;
	double ValueMax = 0.0;
	double ValueMin = 0.0;
	double ValueDivide;
	EditText ValueBox;
	String Value;
	double ValueVal;
	double ValueAdd;
	Button btnPlus;
	Button btnMinus;
	Button btnPlus10;
	Button btnMinus10;

	String myTag;

	/**
	 * Accepts a comma or a dot as the decimal mark, so text that MyFormat wrote under the default
	 * locale reads back. Failed parses, including null or "", give 0; for example "23,5" gives
	 * 23.5.
	 */
	public double MyValue(String myval) {
		double value = 0;
		try {
			value = Double.valueOf(myval.replace(",", "."));
		} catch (Exception e) {
			try {
				value = Double.valueOf(myval.replace(".", ","));
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public void ControlValue() {
		
	// Min and max both 0 mean no limits. Otherwise, with min 0 and max 100, a value of 105 becomes
	// 100. The limits are compared with the divided display value.
	if (!(ValueMin==0.0&&ValueMax==0.0)){	
		if (ValueVal < ValueMin) {
			ValueVal = ValueMin;
		}
		if (ValueVal > ValueMax) {
			ValueVal = ValueMax;
		}
			}
		ValueBox.setText(MyFormat(ValueVal));
	}
	
	
	/**
	 * With divisor 10 the value 23.5 shows as 23.5. With divisor 1 it shows as 24, because %.0f
	 * rounds half up.
	 */
	public String MyFormat(Double cc){
		try{
		if(Math.abs(ValueDivide)>1)return String.format("%.1f", cc);
		return String.format("%.0f", cc);
		}
		catch(Exception e){e.printStackTrace();}
		return "0";
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		form = getActivity().getLayoutInflater().inflate(R.layout.input_value, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		
		RelativeLayout  l=(RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.input_value, null, false);
		
		int fontProc=100;
		int wOriginal=100;
		int wPixels=100;		
		
	    fontProc=getActivity().getIntent().getIntExtra("fontProc", 100);
	    wOriginal=getActivity().getIntent().getIntExtra("wOriginal", 100);
	    // Missing extras default to 100, which gives a scale factor of 1 and 100% font.
	    wPixels=getActivity().getIntent().getIntExtra("wPixels", 100);;		  
		
		// scale the layout's children to the screen size
		for (int i=0;i<l.getChildCount();i++){
			try{
			// A child that is not a TextView throws a cast exception, which is caught, so that
			// child keeps its original layout.
			TextView myL=(TextView)l.getChildAt(i);
				final android.widget.RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)myL.getLayoutParams();	
				
				int ss=params.leftMargin;
				// Only positive values are scaled, so zero and the negative MATCH_PARENT and
				// WRAP_CONTENT stay as they are. The maths is integer: 20 * 720 / 480 = 30.
				if (ss>0){
					ss=ss*wPixels/wOriginal;
					params.leftMargin=ss;
				}

				ss=params.topMargin;
				if (ss>0){
					// Vertical values use wPixels over wOriginal too.
					ss=ss*wPixels/wOriginal;
					params.topMargin=ss;
				}

				
				ss=params.width;
				if (ss>0){
					ss=ss*wPixels/wOriginal;
					params.width=ss;
				}

				ss=params.height;
				if (ss>0){
					ss=ss*wPixels/wOriginal;
					params.height=ss;
				}
				
				double fs=myL.getTextSize();
				if (fs>0){
					// For example, 30 px at 720/480 and 110% gives 49.5, which is cut to 49 px.
					fs=fs*wPixels*fontProc/(wOriginal*100);
					myL.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fs));
				}
				
			  }
			catch(Exception e){e.printStackTrace();}
			}				
		form=l;		
		
		
		try {
			// The six appended zeros make sure s[0] to s[5] exist even for a short tag. For
			// example, "Temp;235;1;10;0;100" gives title Temp, 23.5 shown, step 1 and limits 0 to
			// 100.
			myTag = getTag() + ";0;0;0;0;0;0";
			String[] s = myTag.split(";");
			NameParam = s[0];
			Value = s[1];
			ValueVal = MyValue(Value);
			ValueAdd = MyValue(s[2]);
			ValueDivide = MyValue(s[3]);
			ValueMin = MyValue(s[4]);
			ValueMax = MyValue(s[5]);
			
			// A divisor of 0 becomes 1, so the value is shown unscaled instead of being divided by
			// zero.
			if(ValueDivide==0)ValueDivide=1;
			ValueVal=ValueVal/ValueDivide;
			ValueBox = (EditText) form.findViewById(R.id.editValue);
			ValueBox.setText(MyFormat(ValueVal));
			
			
			btnPlus = (Button) form.findViewById(R.id.buttonPlus);
			btnMinus = (Button) form.findViewById(R.id.buttonMinus10Proc);
			btnPlus10 = (Button) form.findViewById(R.id.buttonPlus10);
			btnMinus10 = (Button) form.findViewById(R.id.buttonMinus10);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reads the box first so typed edits count. The step is applied in display units and is
		// not divided by the divisor.
		View.OnClickListener plusListener = new View.OnClickListener() {
			public void onClick(View v) {
				ValueVal = MyValue(ValueBox.getText().toString());
				ValueVal = ValueVal + ValueAdd;
				ControlValue();
			}
		};
		View.OnClickListener minusListener = new View.OnClickListener() {
			public void onClick(View v) {

				ValueVal = MyValue(ValueBox.getText().toString());
				ValueVal = ValueVal - ValueAdd;
				ControlValue();
			}
		};
		View.OnClickListener plus10Listener = new View.OnClickListener() {
			public void onClick(View v) {

				ValueVal = MyValue(ValueBox.getText().toString());
				ValueVal = ValueVal + ValueAdd * 10;
				ControlValue();
			}
		};
		View.OnClickListener minus10Listener = new View.OnClickListener() {
			public void onClick(View v) {

				ValueVal = MyValue(ValueBox.getText().toString());
				ValueVal = ValueVal - ValueAdd * 10;
				ControlValue();
			}
		};

		btnPlus.setOnClickListener(plusListener);
		btnMinus.setOnClickListener(minusListener);
		btnPlus10.setOnClickListener(plus10Listener);
		btnMinus10.setOnClickListener(minus10Listener);

		
		TextView.OnEditorActionListener TextViewActionListener =
				new TextView.OnEditorActionListener(){
				 public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
					 ValueVal = MyValue(ValueBox.getText().toString());
					 ControlValue();
					 return true; // consume.
				 }
				};
				ValueBox.setOnEditorActionListener(TextViewActionListener);	
				
		
		return adb.setTitle(NameParam).setView(form)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	public void onClick(DialogInterface dialog, int which) {
		
		ValueVal = MyValue(ValueBox.getText().toString());
		ControlValue();
		// This converts back to raw units and rounds, e.g. 23.5 * 10 gives 235.
		ValueVal = ValueVal * ValueDivide;
		
		// 23.46 * 10 = 234.6 becomes 235, and -2.5 becomes -2.
		int vi=(int) Math.round(ValueVal);
		String cList = Integer.toString(vi);
		// An activity that does not override toString yields its full class name, which is matched
		// here. If no listed name matches, the result is dropped. Only MainActivity also receives
		// the minimum.
		String myActivity=getActivity().toString().toUpperCase(Locale.ROOT);
		if(myActivity.contains("DISTILLATIONACTIVITY")){
		((DistillationActivity) getActivity()).okClicked(cList);
		}
		if(myActivity.contains("DISTILLATIONACTIVFRAC")){
		((DistillationActivFrac) getActivity()).okClicked(cList);
		}
		if(myActivity.contains("BEERACTIVITY")){
		((BeerActivity) getActivity()).okClicked(cList);	
		}
		if(myActivity.contains("RECTIFICATIONACTIVITY")){
		((RectificationActivity) getActivity()).okClicked(cList);	
		}
		if(myActivity.contains("NBKACTIVITY")){
		((NBKActivity) getActivity()).okClicked(cList);	
		}
		if(myActivity.contains("HLDACTIVITY")){
		((HLDActivity) getActivity()).okClicked(cList);	
		}
		if(myActivity.contains("MAINACTIVITY")){
			((MainActivity) getActivity()).okClicked(cList,ValueMin);	
			}
		if(myActivity.contains("POWERTERMACTIVITY")){
		((PowerTermActivity) getActivity()).okClicked(cList);	
		}
		
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	public static interface OnLinkItemSelectedListener {
		public void onItemSelected(String linkId);
	}

}
