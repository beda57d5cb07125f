/*
 * Shows a number-entry dialog titled with the fragment tag. Its start value, step, divisor and
 * limits come from double extras of the host activity's intent. The divisor scales the value for
 * display and back. The step buttons and the keyboard action change the value through
 * ControlValue, which clamps it and rewrites the box. On OK the rounded raw value goes back in an
 * Intent to the host's okClickedI, together with the NameValue extra received at start.
 * onCreateDialog fills the fields that the listeners and onClick rely on, so it must run first.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogInputValue extends DialogFragment implements
		DialogInterface.OnClickListener {
	private View form = null;
	public String NameParam;
	double ValueMax = 0.0;
	double ValueMin = 0.0;
	double ValueDivide;
	EditText ValueBox;
	String Value;
	String NameValue;
	double ValueVal;
	double ValueAdd;
	Button btnPlus;
	Button btnMinus;
	Button btnPlus10;
	Button btnMinus10;

	String myTag;

	/**
	 * Turns a comma into a dot before parsing, and tries the reverse if that fails. Anything that
	 * still fails, null included, gives 0; for example "7,5" gives 7.5.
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
		
	// Clamping is skipped only when both limits are 0, which is what missing min and max extras
	// produce. With limits 10 to 50, a value of 3 becomes 10.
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
	 * Shows one decimal when |divisor| > 1 and none otherwise; 7.25 with divisor 1 shows as 7.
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
	    // Each extra falls back to 100 when absent, so the layout and font stay unscaled.
	    wPixels=getActivity().getIntent().getIntExtra("wPixels", 100);;		  
		
		// scale the layout's children to the screen size
		for (int i=0;i<l.getChildCount();i++){
			try{
			// Button and EditText pass this cast, while other children throw an exception that is
			// caught and keep their size.
			TextView myL=(TextView)l.getChildAt(i);
				final android.widget.RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)myL.getLayoutParams();	
				
				int ss=params.leftMargin;
				// Negative MATCH_PARENT and WRAP_CONTENT are skipped. For example, 15 * 1080 / 720
				// = 22, because integer division drops the .5.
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
					// For example, 20 px at 1080/720 and 100% gives 30 px.
					fs=fs*wPixels*fontProc/(wOriginal*100);
					myL.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fs));
				}
				
			  }
			catch(Exception e){e.printStackTrace();}
			}				
		form=l;		
		
		
		try {
			// The whole tag is used only as the dialog title; unlike a split tag, it holds no
			// values.
			myTag = getTag();
			NameParam=myTag;

			Value = getActivity().getIntent().getStringExtra("Value");
			NameValue = getActivity().getIntent().getStringExtra("NameValue");

			// A missing double extra reads as 0, so without extras the dialog starts at 0 with a
			// step of 0.
			ValueVal = getActivity().getIntent().getDoubleExtra("ValueVal",0);
			ValueAdd = getActivity().getIntent().getDoubleExtra("ValueAdd",0);
			ValueDivide = getActivity().getIntent().getDoubleExtra("ValueDivide",0);
			ValueMin = getActivity().getIntent().getDoubleExtra("ValueMin",0);
			ValueMax = getActivity().getIntent().getDoubleExtra("ValueMax",0);
			
			// A divisor of 0 becomes 1; otherwise a raw 235 with divisor 10 is shown as 23.5.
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
		
		// Reading the box before stepping keeps typed edits. A step is ValueAdd, or ten times it
		// for the 10 buttons, in display units.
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
		// This converts back to raw units and rounds to the nearest whole number.
		ValueVal = ValueVal * ValueDivide;
		
		// 7.45 * 10 = 74.5 becomes 75, and -0.5 becomes 0, because Math.round rounds halves
		// upward.
		int vi=(int) Math.round(ValueVal);
		String cList = Integer.toString(vi);
		String myActivity=getActivity().toString().toUpperCase(Locale.ROOT);
		Intent iReturn=new Intent();
		iReturn.putExtra("Value", cList);
		// The rounded number is stored as an int extra, so the receiver must read it with
		// getIntExtra. NameValue may be null if it was never supplied.
		iReturn.putExtra("ValueVal", vi);
		iReturn.putExtra("NameValue", NameValue);
		// The host is picked by its uppercased class name from toString. Hosts not listed here
		// never receive the Intent.
		if(myActivity.contains("BEERACTIVITY")){
		((BeerActivity) getActivity()).okClickedI(iReturn);	
		}
		if(myActivity.contains("RECTIFICATIONACTIVITY")){
		((RectificationActivity) getActivity()).okClickedI(iReturn);	
		}
		if(myActivity.contains("HLDACTIVITY")){
		((HLDActivity) getActivity()).okClickedI(iReturn);	
		}
		if(myActivity.contains("POWERTERMACTIVITY")){
		((PowerTermActivity) getActivity()).okClickedI(iReturn);	
		}
		if(myActivity.contains("DISTILLATIONACTIVITY")){
			((DistillationActivity) getActivity()).okClickedI(iReturn);	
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
