/*
 * Lets the user edit a power value and a pressure-control mode, then hands both to MainActivity.
 * onCreateDialog inflates and rescales the layout, reads the starting bit field and powers from
 * the activity's intent, and attaches one shared click listener to the step buttons, radios,
 * checkbox and switch. That listener re-reads the text box, adjusts the value, and calls
 * ContolInterface to clamp it, redisplay it and enable or disable the radios. PowerOnePhase and
 * the text box hold the same value, so each handler reads the box before changing it. Pressing OK
 * re-reads the box, rewrites bits 0x08, 0x10 and 0x20 of UprNasosNBK from the checked radio, and
 * calls okClickedNBK.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class CustomDialogEditPVK extends DialogFragment implements DialogInterface.OnClickListener{
	private View form=null;
	public String NameParam;
	String myTag;
	/**
	 * Control bit field taken from the intent; bits 0x08, 0x10 and 0x20 map to the three
	 * non-"none" radios.
	 */
	int UprNasosNBK=0;
	/**
	 * PowerOnePhase is the edited value; PowerPhase is only the basis for the recommended value.
	 */
	Double PowerOnePhase,PowerPhase;
	
	RadioButton  radioPressClose, radioVKD, radioPressNone, radioPressOpen;
	EditText ValueBox;
	Button btnPlus, btnMinus, btnPlus10, btnMinus10;
	CheckBox checkBoxRecommend;
	Switch switchNastrPressAtm;

	/**
	 * Parses user input, accepting a comma as decimal separator; e.g. "12,5" gives 12.5. Text that
	 * still fails to parse, including empty or null input, yields 0.
	 */
	public double MyValue(String str) {
		double result=0;
		try {
			// Это число вводится с десятичным разделителем ДОЛЖНА БЫТЬ ТОЧКА
			result = Double.valueOf(str.replace(",", "."));
	      } catch (Exception ex) {
	    	  try {
	  		// Это число вводится с десятичным разделителем ДОЛЖНА БЫТЬ Запятая
	  		result = Double.valueOf(str.replace(".", ","));
	    	  } catch (Exception ex1) {
	    		  ex.printStackTrace();
	    		  result=0;
	    	  }
	      }
		return result;
	}
	/**
	 * Keeps the value within 0..32000 and rewrites the box as a whole number, so -30 shows as "0"
	 * and 40000 as "32000".
	 */
	public void ControlValue(){
		if (PowerOnePhase<0)
			PowerOnePhase=0D;
		if (PowerOnePhase>32000)
			PowerOnePhase=32000D;
		ValueBox.setText(MyFormat(PowerOnePhase, 0));
	}
	/**
	 * Called after every listener action so the box always shows the clamped value and the radios
	 * are usable only while the switch is on.
	 */
	public void ContolInterface() {
		ControlValue();
		if (switchNastrPressAtm.isChecked()){
        	radioPressOpen.setEnabled(true);
        	radioPressClose.setEnabled(true);
        	radioPressNone.setEnabled(true);
        	radioVKD.setEnabled(true);
        } else {
        	radioPressOpen.setEnabled(false);
        	radioPressClose.setEnabled(false);
        	radioPressNone.setEnabled(false);
        	radioVKD.setEnabled(false);
        };
	}

	/**
	 * Supports 0, 1 or 2 decimals; any other digit count returns "0".
	 */
	public String MyFormat(Double value, int digits) {
		try{
			if(digits==0)
				return String.format("%.0f", value);
			else if(digits==1)
				return String.format("%.1f", value);
			else if(digits==2)
				return String.format("%.2f", value);
		}catch (Exception ex) {
			ex.printStackTrace();
			return "0";
		}
		return "0";
	};

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.input_edit_pvk, null,false);
		
		int fontProc=getActivity().getIntent().getIntExtra("fontProc", 100);
		int wOriginal=getActivity().getIntent().getIntExtra("wOriginal", 100);
		int wPixels=getActivity().getIntent().getIntExtra("wPixels", 100);
		
		// Rescales each child from the design width wOriginal to the screen width wPixels,
		// vertical values by the same ratio. Only positive sizes are touched, so
		// MATCH_PARENT and WRAP_CONTENT stay as they are. A child that is not a TextView fails the
		// cast and is left unscaled.
		for (int i = 0; i < childLayout.getChildCount(); i++) {
			try {
				TextView c = (TextView) childLayout.getChildAt(i);
				LayoutParams currentParams = (LayoutParams) c.getLayoutParams();
				if (currentParams.leftMargin > 0)
					currentParams.leftMargin = currentParams.leftMargin * wPixels	/ wOriginal;
				if (currentParams.topMargin > 0)
					currentParams.topMargin = currentParams.topMargin * wPixels / wOriginal;
				if (currentParams.width > 0)
					currentParams.width = currentParams.width * wPixels	/ wOriginal;
				if (currentParams.height > 0)
					currentParams.height = currentParams.height * wPixels / wOriginal;
				if (c.getTextSize() > 0) {
					c.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (c.getTextSize() * (double)wPixels * fontProc	/ (wOriginal * 100)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		form = childLayout;

		try {
			// The appended fields make the split yield at least seven tokens even when the tag
			// carries none.
			myTag = getTag()+";0;0;0;0;0;0";
			String[] tokens = myTag.split(";");
			
			UprNasosNBK=getActivity().getIntent().getIntExtra("UprNasosNBK", 0);
			// Intent extras are ints and are widened to double, so the starting value is always
			// whole.
			PowerOnePhase=(double) getActivity().getIntent().getIntExtra("PowerOnePhase", 0);
			PowerPhase=(double) getActivity().getIntent().getIntExtra("PowerPhase0", 0);

			
			radioPressOpen = (RadioButton) form.findViewById(R.id.radioPressOpen);
            radioPressClose = (RadioButton) form.findViewById(R.id.radioPressClose);
            radioPressNone = (RadioButton) form.findViewById(R.id.radioPressNone);
            radioVKD = (RadioButton) form.findViewById(R.id.radioVKD);
            
            ValueBox = (EditText)form.findViewById(R.id.editValue);
            ValueBox.setText(MyFormat(PowerOnePhase,0));
            
            btnPlus = (Button)form.findViewById(R.id.buttonPlus);
            btnMinus = (Button)form.findViewById(R.id.buttonMinus);
            btnPlus10 = (Button)form.findViewById(R.id.buttonPlus10);
            btnMinus10 = (Button)form.findViewById(R.id.buttonMinus10);
            checkBoxRecommend = (CheckBox) form.findViewById(R.id.checkBoxRecommend);
            switchNastrPressAtm = (Switch) form.findViewById(R.id.switchNastrPressAtm);
            
            // bits 0x08 / 0x10 / 0x20: pressure open / pressure close / VKD
            if((UprNasosNBK & 0x38)==0){
            	radioPressNone.setChecked(true);
            }else{
            	if((UprNasosNBK & 0x08)!=0){
            		radioPressOpen.setChecked(true);
            	}else{
            		if((UprNasosNBK & 0x10)!=0){
                		radioPressClose.setChecked(true);
                	}else{
                		radioVKD.setChecked(true);
                	}
            		
            	}
            }

			OnClickListener oclBtnOk = new OnClickListener() {
				public void onClick(View v) {
					// Reading the box first keeps a typed but unconfirmed value as the base for
					// the step.
					PowerOnePhase=MyValue(ValueBox.getText().toString());
					switch (v.getId()) {
					case R.id.buttonPlus10:
						// The buttons named with 10 step by 100, the others by 10.
						PowerOnePhase+=100.0; 
						break;
					case R.id.buttonMinus10:
						PowerOnePhase-=100.0;
						break;
					case R.id.buttonPlus:
						PowerOnePhase+=10.0; 
						break;
					case R.id.buttonMinus:
						PowerOnePhase-=10.0;
						break;	
					case R.id.checkBoxRecommend:
						if (checkBoxRecommend.isChecked()){
							// The long cast truncates before integer division, so PowerPhase 2500
							// gives 17500/1000 = 17, then 1700; unchecking leaves the value
							// unchanged.
							PowerOnePhase=(long) (PowerPhase*7D)/1000L * 100D;
						}
						break;	
					}
					ContolInterface() ;
				}
			};
			radioPressNone.setOnClickListener(oclBtnOk);
			radioPressOpen.setOnClickListener(oclBtnOk);
			radioPressClose.setOnClickListener(oclBtnOk);
			radioVKD.setOnClickListener(oclBtnOk);
			switchNastrPressAtm.setOnClickListener(oclBtnOk);
			btnPlus.setOnClickListener(oclBtnOk);
			btnMinus.setOnClickListener(oclBtnOk);
			btnPlus10.setOnClickListener(oclBtnOk);
			btnMinus10.setOnClickListener(oclBtnOk);
			checkBoxRecommend.setOnClickListener(oclBtnOk);
			// Toggling the switch by drag does not fire the click listener, so this listener also
			// routes changes through oclBtnOk to refresh the radios' enabled state.
			switchNastrPressAtm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					oclBtnOk.onClick(buttonView); // reads the box first, so a typed value stays
				}
			});
			OnEditorActionListener onEditAction = new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// On any editor action from the box, the typed text is parsed and then clamped
					// and reformatted; returning true consumes the action.
					if (v.getId()==R.id.editValue) 
						PowerOnePhase=MyValue(ValueBox.getText().toString());
					ControlValue();
					return true;
				}
			};
			ValueBox.setOnEditorActionListener(onEditAction);
			

			} catch (Exception e)	{
			e.printStackTrace();
		}

		ContolInterface() ;
        return builder
        		.setTitle(R.string.textNastrInputPVK)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    };

    public void onClick(DialogInterface dialog, int which) {
    	// The box is read here without ControlValue, so a typed value outside 0..32000 is passed
    	// on as parsed.
    	PowerOnePhase=MyValue(ValueBox.getText().toString());
    	
        // 0xc7 clears bits 0x08, 0x10 and 0x20 and every bit above 0x80 before the chosen bit is
        // set; e.g. 0x4A with the close radio becomes 0x42, then 0x52.
        if(radioPressNone.isChecked())	UprNasosNBK&=0xc7;
        if(radioPressOpen.isChecked()){
        	UprNasosNBK&=0xc7;
        	UprNasosNBK|=0x08;
        }
        if(radioPressClose.isChecked()){
        	UprNasosNBK&=0xc7;
        	UprNasosNBK|=0x10;
        }
        if(radioVKD.isChecked()){
        	UprNasosNBK&=0xc7;
        	UprNasosNBK|=0x20;
        }
    	       
        ((MainActivity)getActivity()).okClickedNBK(UprNasosNBK, switchNastrPressAtm.isChecked()  ,PowerOnePhase);
    };
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    };
	public interface OnLinkItemSelectedListener {
		void onItemSelected(String title);
	}

}
