/*
 * Shows an editable table of up to eight fraction rows, each with an angle, a temperature and a
 * power, plus a row count set by plus/minus buttons or by two checkboxes that force two or three
 * rows. Every click reaches one listener that changes CountFractionDist and then calls
 * ContolInterface, which clamps the count, redraws all eight rows through ControlValue and enables
 * only the first count rows. Clicking a row opens CustomDialogEditFractionDist with this fragment
 * as target, and its answer comes back through onActivityResult into the shared arrays. On OK the
 * count and arrays are packed into an Intent, with temperatures above zero scaled by ten, and
 * handed to the host activity.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogFractionDist extends DialogFragment
		implements DialogInterface.OnClickListener {
	/** This form is attached to AlertDialog */
	private View form = null;
	public String NameParam;
    

	String Value;
	double ValueMax = 0, ValueMin = 0, ValueDivide;
	double ValueAdd;
	boolean ValueEnd = false;
	/**
	 * Row count, held as a double and clamped to 1..8 only inside ControlValue, so a plus or minus
	 * click can leave it at 0 or 9 until the refresh that follows.
	 */
	double CountFractionDist;
	DialogFragment dlgeditFraction;
	EditText editCount;
	Button btnPlus,btnMinus;
	CheckBox checkBoxKlp, checkBoxKlp3;
	
	/**
	 * Row i of the table, labelled i+1, shows index i of these three arrays; values stay stored
	 * for rows beyond the count and are still sent to the host.
	 */
	public double TempFractionDist[] = new double[8];
	public double PowerFractionDist[] = new double[8];
	public double AngleFractionDist[] = new double[8];
	/**
	 * Filled in onCreateDialog; ControlValue, ContolInterface and the listener setup expect all
	 * eight entries to be set.
	 */
	TextView     tempCHIM[] = new TextView[8];
	
	String myTag;
	String tCHIM,pCHIM,aCHIM;
	
	/**
	 * Commas become dots before parsing, so "3,0" gives 3.0; when no parse succeeds the first
	 * exception is printed and 0 is returned.
	 */
	public double MyValue(String str) {
		double tmpDouble;
		try {
            str = str.replace(",", ".");
            tmpDouble = Double.valueOf(str);
        } catch (Exception e) {
            try {
                str = str.replace(".", ",");
                tmpDouble = Double.valueOf(str);
            } catch (Exception e2) {
                e.printStackTrace();
                tmpDouble = 0;
            }
        }
		return tmpDouble;
	}
	
	public void ControlValue()
	{		
	
        // The views exist only after onCreateDialog, so earlier calls do nothing.
        if (editCount == null)
            return;

        try {
    		// Clamp to 1..8: a 0 left by a minus click becomes 1, and a 9 left by a plus click
    		// becomes 8.
    		if(CountFractionDist<1) 
            {
    			CountFractionDist = 1;
    		}
        	if(CountFractionDist>8) 
            {
    			CountFractionDist = 8;
    		}
    		
    		// The count field is display-only; it changes only through the buttons and checkboxes.
    		editCount.setEnabled(false);
    		editCount.setText(this.MyFormat(CountFractionDist, 0));
    		
    		// The checkbox marks follow the count: 2 checks the first, 3 the second, and any other
    		// count clears both, which also resets a checkbox whose click the handler turned into
    		// another count.
    		checkBoxKlp.setChecked(false);
    		checkBoxKlp3.setChecked(false);
    		if(CountFractionDist == 2) checkBoxKlp.setChecked(true);
    		if(CountFractionDist == 3) checkBoxKlp3.setChecked(true);
    		for(int i = 0; i<8;i++)
    		{
    			// Boxed into an Object array so it goes to String.format as varargs; row 3 with
    			// angle 45, temperature 78.5 and power 1200 prints as 3, 45°, 78.5°C and 1200W,
    			// padded to the field widths.
    			Object [] tmp = {(double) (i+1), AngleFractionDist[i], TempFractionDist[i], PowerFractionDist[i]};
    			String str = String.format("%2.0f %3.0f\u00B0 %5.1f\u00B0C %10.0fW",tmp);
    			// A negative temperature is shown through a resource format with its absolute
    			// value, and a temperature of exactly 125 through another format that shows no
    			// temperature.
    			if(TempFractionDist[i] < 0)
    			{
    				str =  String.format(getString(R.string.textFractionFormat1),(double)(i+1), AngleFractionDist[i], (double)(-TempFractionDist[i]), PowerFractionDist[i]);
    			}
    			if(TempFractionDist[i] == 125)
    			{
    				str =  String.format(getString(R.string.textFrationFormat2),(double)(i+1), AngleFractionDist[i], PowerFractionDist[i]);    				
    			}
    			tempCHIM[i].setText(str);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	public void openFractionDist(final int num){
		// Setting this fragment as target sends the editor's result to onActivityResult; the tag
		// packs the 1-based row number, angle, power and temperature as num;angle;power;temp, so
		// row 2 may give "2;45.0;1200.0;78.5".
		dlgeditFraction.setTargetFragment(CustomDialogFractionDist.this, 1);
		dlgeditFraction.show(getFragmentManager(), Integer.toString(num)+";"+Double.toString(AngleFractionDist[num-1])+";"+Double.toString(PowerFractionDist[num-1])+";"+Double.toString(TempFractionDist[num-1]));
	}; 

	
	/**
	 * ControlValue runs first, so the loops see the clamped count; with count 3, rows 0-2 are
	 * enabled and 3-7 disabled.
	 */
	public void ContolInterface() {
			
	       if (editCount == null)
	            return;

	       ControlValue();
	     	   
	       int i;
			for(i=0; i<CountFractionDist; ++i)
			{
				tempCHIM[i].setEnabled(true);
			}
			for(i=(int)CountFractionDist; i<8;++i)
			{
				tempCHIM[i].setEnabled(false);
			}	 	
	};
	/**
	 * Uses 0, 1 or 2 decimals in the default locale; any other n, or a formatting failure, gives
	 * "0".
	 */
	public String MyFormat(Double x, int n) {
		String str = "0";
		try {
            if (n == 0)
                return String.format("%.0f", x);
            if (n == 1)
                return String.format("%.1f", x);
            if (n == 2)
                return String.format("%.2f", x);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return str;		 
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater(); 				
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.input_fraction_dist, null, false);     		
		// The scaling values come from the host activity's Intent; a missing extra defaults to
		// 100, so the ratios below are 1 and sizes stay unchanged.
		int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
		int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
		int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
		RelativeLayout.LayoutParams LayoutParams;
		// scale margins, sizes and text of the children to the screen
		for (int i = 0; i < rl.getChildCount(); ++i) { 
	          TextView ltv=(TextView)rl.getChildAt(i);
	          try
	          {
	        	  LayoutParams = (RelativeLayout.LayoutParams) ltv.getLayoutParams();
		          // Only positive values are scaled, so MATCH_PARENT and WRAP_CONTENT keep their
		          // negative constants. Vertical values use the same wPixels over wOriginal. With wOriginal 480 and wPixels
		          // 720, a margin of 40 becomes 60.
		          if(LayoutParams.leftMargin>0) LayoutParams.leftMargin = LayoutParams.leftMargin * wPixels / wOriginal;
		          if(LayoutParams.topMargin>0) LayoutParams.topMargin = LayoutParams.topMargin * wPixels / wOriginal;
		          if(LayoutParams.width>0) LayoutParams.width = LayoutParams.width * wPixels / wOriginal;
		          if(LayoutParams.height>0) LayoutParams.height = LayoutParams.height * wPixels / wOriginal;
	        	  double dimensionTextSize = ltv.getTextSize();
	        	  if (dimensionTextSize>0) 
	        	  {
	        		  // With 20 px text, wPixels 720, wOriginal 480 and fontProc 110, this gives 20*720*110/48000 =
	        		  // 33 px.
	        		  int intTextSize = (int)(dimensionTextSize * wPixels * fontProc / (wOriginal * 100));
	        		  try
	        		  {
	        			  ltv.setTextSize(TypedValue.COMPLEX_UNIT_PX, intTextSize);  
	        		  }
	        		  catch(Exception ex)
	        	      {
	        	      }	        		 
	        	  }
	          }
	          catch(Exception ex)
	          {
	          }
		}  
		this.form = rl;
		
		
		// One editor instance per dialog creation; openFractionDist reuses it for every row.
		dlgeditFraction = new CustomDialogEditFractionDist();
		
		try {
			editCount = (EditText) form.findViewById(R.id.editCountTable);
			btnPlus = (Button) form.findViewById(R.id.buttonPlusCountTable);
			btnMinus = (Button) form.findViewById(R.id.buttonMinusCountTable);
			checkBoxKlp = (CheckBox) form.findViewById(R.id.checkBoxKlp);
			checkBoxKlp3 = (CheckBox) form.findViewById(R.id.checkBoxKlp3);
			tempCHIM[0] = (TextView) form.findViewById(R.id.textView01);
			tempCHIM[1] = (TextView) form.findViewById(R.id.textView02);
			tempCHIM[2] = (TextView) form.findViewById(R.id.textView03);
			tempCHIM[3] = (TextView) form.findViewById(R.id.textView04);
			tempCHIM[4] = (TextView) form.findViewById(R.id.textView05);
			tempCHIM[5] = (TextView) form.findViewById(R.id.textView06);
			tempCHIM[6] = (TextView) form.findViewById(R.id.textView07);
			tempCHIM[7] = (TextView) form.findViewById(R.id.textView08);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    
	    // One listener serves the eight rows, both buttons and both checkboxes, and each path ends
	    // with ContolInterface, which clamps the count and redraws.
	    View.OnClickListener clickTableCHIM = new View.OnClickListener() {
	        public void onClick(View v) {
					String TAG;
					int id = v.getId();
					switch (id)
			    	{
			    	
			    	case R.id.checkBoxKlp:
			    			// Checking sets the count to 2; unchecking while the count is 2 falls
			    			// back to 4, and unchecking at any other count leaves it alone.
			    			if(checkBoxKlp.isChecked())
			    			{
			    				if (CountFractionDist!=2) CountFractionDist = 2;
			    			}
			    			else
			    			{
			    				if (CountFractionDist==2) CountFractionDist = 4;
			    			}
			    		break;
			    	case R.id.checkBoxKlp3:
		    				if(checkBoxKlp3.isChecked())
			    			{
		    					if (CountFractionDist!=3) CountFractionDist = 3;	                		
			    			}
		    				else
		    				{
		    					if (CountFractionDist==3) CountFractionDist = 4;
		    				}		    			
		    		break;		
					
			    	// No bound here: ControlValue clamps afterwards, so plus at 8 yields 9 and is
			    	// drawn as 8.
			    	case R.id.buttonPlusCountTable:
							CountFractionDist +=1;
			    		break;
			    	case R.id.buttonMinusCountTable:
							CountFractionDist -=1;
			    		break;
			    	default:
			    		// the row views carry their 1-based number in the tag
			    		try {
							// A tag of "5" opens the editor for row 5, that is array index 4; a
							// view without a tag throws, and the exception is only printed.
							TAG = v.getTag().toString();
							int iNew = (int) MyValue(TAG);
							openFractionDist(iNew);
						} catch (Exception e) {
							e.printStackTrace();
						}
			    		break;
			    	}
					ContolInterface();
	        }
	    };
	    for(int i = 0; i<8;i++)
	    {
	    	tempCHIM[i].setOnClickListener(clickTableCHIM);
	    }
	    btnPlus.setOnClickListener(clickTableCHIM);
	    btnMinus.setOnClickListener(clickTableCHIM);
	    checkBoxKlp.setOnClickListener(clickTableCHIM);
	    checkBoxKlp3.setOnClickListener(clickTableCHIM);
	    // Draws the initial state, so values assigned to the fields before the dialog is shown
	    // appear at once.
	    ContolInterface();	     
	    
		// OK routes to onClick below; Cancel has no listener and only closes, so its edits never
		// reach the host.
		return adb.setTitle(NameParam)
				.setView(form)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	public interface OnLinkItemSelectedListener {
		abstract void onItemSelected(String name);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The editor's NumStr is used directly as the array index, and only that row's
	    // temperature, power and angle are replaced.
	    if (resultCode == Activity.RESULT_OK){
	    	int NumStr = data.getIntExtra("NumStr", 0);
	    	TempFractionDist[NumStr] = data.getDoubleExtra("temp", 0);
	    	PowerFractionDist[NumStr] = data.getDoubleExtra("Power", 0);
	    	AngleFractionDist[NumStr] = data.getDoubleExtra("Angle", 0);
	    	ContolInterface();
	    }
	    if (resultCode==MainActivity.STATUS_DATA){
	    	int i;	    	
	    	// A full data set: the count and all eight rows arrive as int extras, and missing ones
	    	// read as 0.
	    	CountFractionDist = data.getIntExtra("CountFractionDist", 0);
	    	for(i = 0; i < 8;i++)
	    	{
	    		// positive temperatures are passed multiplied by 10
	    		TempFractionDist[i] = data.getIntExtra("TempFractionDist"+Integer.toString(i), 0);
	    		// The division is done in double, so 785 becomes 78.5; zero and negative values
	    		// are kept as sent.
	    		if(TempFractionDist[i]>0) TempFractionDist[i] = TempFractionDist[i] / 10;
	    		PowerFractionDist[i] = data.getIntExtra("PowerFractionDist"+Integer.toString(i), 0);
	    		AngleFractionDist[i] = data.getIntExtra("AngleFractionDist"+Integer.toString(i), 0);	    		
	    	}
	    	ContolInterface();
	    }
	}
	

	/**
	 * The host is picked by its class name, as in the sibling dialogs.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent inDist;
		inDist = new Intent();
		int i;
		// The count is truncated to int, and rows beyond the count are sent as well.
		inDist.putExtra("CountFractionDist", (int) CountFractionDist);
    	for(i = 0; i < 8;i++)
    	{
    		// Mirrors the loading step: 78.5 goes out as 785, while zero or negative values are
    		// cast without scaling, so -15.7 is sent as -15.
    		if(TempFractionDist[i]>0) inDist.putExtra("TempFractionDist"+Integer.toString(i), (int) (TempFractionDist[i]*10));
    		else inDist.putExtra("TempFractionDist"+Integer.toString(i), (int)TempFractionDist[i] );
    		inDist.putExtra("PowerFractionDist"+Integer.toString(i), (int)PowerFractionDist[i]);
    		inDist.putExtra("AngleFractionDist"+Integer.toString(i), (int)AngleFractionDist[i]);
    	}    	
		// An activity whose upper-cased toString matches none of the three substrings receives
		// nothing.
		String myActivity = getActivity().toString().toUpperCase(Locale.ROOT);
		if (myActivity.contains("DISTILLATIONACTIVITY")) ((DistillationActivity) this.getActivity()).okClickedFraction(inDist);
		if (myActivity.contains("DISTILLATIONACTIVFRAC")) ((DistillationActivFrac) this.getActivity()).okClickedFraction(inDist);		
		if (myActivity.contains("NBKACTIVITY")) ((NBKActivity) this.getActivity()).okClickedFraction(inDist);
	}
	
	/**
	 * Both handlers only delegate; nothing is stored on dismiss or cancel.
	 */
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	};

	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	};

	
}
