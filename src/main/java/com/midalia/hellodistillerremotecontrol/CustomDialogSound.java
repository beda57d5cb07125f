/*
 * Shows a sound-settings dialog. Its checkboxes are filled from three integers in the fragment
 * tag, and the integers are written back to MainActivity.okClickedSound when OK is pressed.
 * onCreateDialog scales the inflated layout to the screen using extras from the activity's Intent,
 * parses the tag, and maps the values onto the checkboxes; single bits of BeepStateProcess drive
 * most of them. onClick rebuilds the integers from the checkbox states. The checkbox fields are
 * assigned only in onCreateDialog, so ControlValue and onClick need it to have run first.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogSound extends DialogFragment implements DialogInterface.OnClickListener {
	private View form = null;
	public interface OnLinkItemSelectedListener {
		void onItemSelected(String link);
	}
	String myTag;
	double tempStab;
	double tempReStab;

	CheckBox checkBeepKeyPress;
	CheckBox checkBeepEnd;
	CheckBox checkBeepState;
	CheckBox checkNoBeepLow;
	CheckBox checkBoxNoSound;
	CheckBox checkBoxRCBОStart;
	CheckBox checkBoxRCBОEnd;
	CheckBox checkBoxRCBОErr;
	CheckBox checkBoxExtRegPWM;
	CheckBox checkBoxRazgon;
	
	
	public String NameParam;
	/**
	 * Packed flags: bit 1 ExtRegPWM, 2 NoBeepLow, 8 NoSound, 32 Razgon, 64 RCBО end, 128 RCBО
	 * start; any non-zero value also ticks checkBeepState.
	 */
	public int BeepStateProcess = 0; 
	public int BeepEndProcess = 0;
	public int BeepKeyPress = 0;
	int NumStr;
	/**
	 * Turns commas into dots before parsing, so "12,5" gives 12.5; if that fails it retries with
	 * dots turned into commas, and if both fail it prints the first exception and returns 0.
	 */
	public double MyValue(String text){
		double result=0;
		try {

			result=Double.valueOf(text.replace(",","."));

		} catch (Exception ex) {
			try {
				result=Double.valueOf(text.replace(".",","));
			}catch (Exception ex1){
			ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Clamps both temperatures into 0..125 (-3 becomes 0, 130 becomes 125) and ticks
	 * checkBoxRCBОErr, which throws NullPointerException unless onCreateDialog has looked that box
	 * up.
	 */
	public void ControlValue(){

		if (tempStab < 0) {
			tempStab = 0;
		}

		if (tempStab > 125) {
			tempStab = 125;
		}

		if (tempReStab < 0) {
			tempReStab = 0;
		}

		if (tempReStab > 125) {
			tempReStab = 125;
		}
		checkBoxRCBОErr.setChecked(true);
		
	}

	public void ControlInterface(){

		ControlValue();
	}

	/**
	 * Uses the default locale's decimal separator; qt values other than 0, 1 or 2 return "0".
	 */
	public String MyFormat(Double value, int qt){
		String result="0";
		try {
			if (qt == 0) {
				result = String.format("%.0f", value);
			}
			if (qt == 1) {
				result = String.format("%.1f", value);
			}
			if (qt == 2) {
				result = String.format("%.2f", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.input_sound,null,false);

		// Missing extras default to 100, which makes every scale factor 1.
		int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
		int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);
		int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);

		// Scale child positions, sizes and fonts from the original layout size to the screen
		int cViewGroup = view.getChildCount();
		// CheckBox is a TextView, so the checkboxes are scaled too; any other child throws
		// ClassCastException, which is caught so that child keeps its size and the loop goes on.
		for (int i = 0; i < cViewGroup; i++) {
			try {
				TextView TView = (TextView)view.getChildAt(i);
				RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams)TView.getLayoutParams();
				// Only positive values are scaled, so 0, MATCH_PARENT and WRAP_CONTENT are kept;
				// integer division truncates, e.g. 40 * 1080 / 720 = 60.
				if(lParams.leftMargin > 0) {
					lParams.leftMargin = lParams.leftMargin * wPixels / wOriginal;
				}
				if(lParams.topMargin > 0) {
					lParams.topMargin = lParams.topMargin * wPixels / wOriginal;
				}

				if(lParams.width > 0) {
					lParams.width = lParams.width * wPixels / wOriginal;
				}
				if(lParams.height > 0) {
					lParams.height = lParams.height * wPixels / wOriginal;
				}
				double fSize= TView.getTextSize();
				if(fSize > 0) {
					// fontProc is a percentage: 30 px at wPixels 1080, wOriginal 720 and 100%
					// gives 45 px.
					fSize = (int)(fSize * wPixels * fontProc / (100 * wOriginal));
					TView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fSize);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		form = view;

		try {
			NameParam = getString(R.string.textSettingSound);
			// The zero padding keeps items[0..2] in range: tag "137;1" becomes
			// "137;1;0;0;0;0;0;0", giving 137, 1 and 0, and a null tag becomes "null;0;…", which
			// MyValue turns into 0.
			myTag = getTag() + ";0;0;0;0;0;0";
			String[] items = myTag.split(";");
			BeepStateProcess = (int) MyValue(items[0]);
			BeepEndProcess = (int) MyValue(items[1]);
			BeepKeyPress=(int)MyValue(items[2]);
			checkBeepKeyPress=(CheckBox)form.findViewById(R.id.checkBeepKeyPress);
			checkBeepEnd=(CheckBox)form.findViewById(R.id.checkBeepEnd);
			checkBeepState=(CheckBox)form.findViewById(R.id.checkBeepState);
			checkBeepEnd=(CheckBox)form.findViewById(R.id.checkBeepEnd);
			checkNoBeepLow=(CheckBox)form.findViewById(R.id.checkNoBeepLow);
			checkBoxNoSound=(CheckBox)form.findViewById(R.id.checkBoxNoSound);
			checkBoxRCBОStart=(CheckBox)form.findViewById(R.id.checkBoxRCBOStart);
			checkBoxRCBОEnd=(CheckBox)form.findViewById(R.id.checkBoxRCBOEnd);
			checkBoxRCBОErr=(CheckBox)form.findViewById(R.id.checkBoxRCBOErr);
			checkBoxExtRegPWM=(CheckBox)form.findViewById(R.id.checkBoxExtRegPWM);
			checkBoxRazgon=(CheckBox)form.findViewById(R.id.checkBoxRazgon);

			if (BeepKeyPress == 0) {
				checkBeepKeyPress.setChecked(false);
			} else {
				checkBeepKeyPress.setChecked(true);
			}

			if (BeepEndProcess == 0) {
				checkBeepEnd.setChecked(false);
			} else {
				checkBeepEnd.setChecked(true);
			}
			if (BeepStateProcess == 0) {
				checkBeepState.setChecked(false);
			} else {
				checkBeepState.setChecked(true);
			}
			// Worked case: 137 = 128 + 8 + 1 ticks NoSound, RCBОStart and ExtRegPWM and clears
			// NoBeepLow, RCBОEnd and Razgon.
			if((BeepStateProcess & 8) !=0){
				checkBoxNoSound.setChecked(true);
			}else{
				checkBoxNoSound.setChecked(false);
			}

			if((BeepStateProcess & 2) !=0){
				checkNoBeepLow.setChecked(true);
			}else{
				checkNoBeepLow.setChecked(false);
			}

			if((BeepStateProcess & 128) !=0){
				checkBoxRCBОStart.setChecked(true);
			}else{
				checkBoxRCBОStart.setChecked(false);
			}

			if((BeepStateProcess & 64) !=0){
				checkBoxRCBОEnd.setChecked(true);
			}else{
				checkBoxRCBОEnd.setChecked(false);
			}

			if((BeepStateProcess & 1) !=0){
				checkBoxExtRegPWM.setChecked(true);
			}else{
				checkBoxExtRegPWM.setChecked(false);
			}

			if((BeepStateProcess & 32) !=0){
				checkBoxRazgon.setChecked(true);
			}else{
				checkBoxRazgon.setChecked(false);
			}



			ControlInterface();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		// Exceptions above are only printed, so the dialog still opens; Cancel has no listener and
		// just closes it, while OK calls onClick.
		return ad.setTitle(NameParam)
				.setView(form)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	// Flag updates are kept within 16 bits
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (checkBeepKeyPress.isChecked()) {
			BeepKeyPress = 1;
		} else {
			BeepKeyPress = 0;
		}
		if (checkBeepEnd.isChecked()) {
			BeepEndProcess = 1;
		} else {
			BeepEndProcess = 0;
		}

		// Each flag is set with OR, or cleared with XOR only when already set; bits with no
		// checkbox (4, 16 and those above 128) carry over from the tag value.
		if (checkBeepState.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 1);
		} else {
			if((BeepStateProcess & 1) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 1);
			}
		}

		if (checkBoxNoSound.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 8);
		} else {
			if((BeepStateProcess & 8) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 8);
			}
		}

		if (checkNoBeepLow.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 2);
		} else {
			if((BeepStateProcess & 2) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 2);
			}
		}

		if (checkBoxRCBОStart.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 128);
		} else {
			if((BeepStateProcess & 128) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 128);
			}
		}

		if (checkBoxRCBОEnd.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 64);
		} else {
			if((BeepStateProcess & 64) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 64);
			}
		}

		// checkBeepState also acts on bit 1, but this step runs later, so bit 1 ends up following
		// checkBoxExtRegPWM.
		if (checkBoxExtRegPWM.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 1);
		} else {
			if((BeepStateProcess & 1) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 1);
			}
		}

		if (checkBoxRazgon.isChecked()) {
			BeepStateProcess = (char) (BeepStateProcess | 32);
		} else {
			if((BeepStateProcess & 32) !=0){
				BeepStateProcess = (char) (BeepStateProcess ^ 32);
			}
		}
		
		
		((MainActivity) getActivity()).okClickedSound(BeepStateProcess,BeepEndProcess,BeepKeyPress);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}	
}
