/*
 * Shows an editable table of up to MAX_FRACTION rows, each with an angle and a temperature, and a
 * row count changed by plus/minus buttons. As in CustomDialogFractionDist, every click goes to one
 * listener that adjusts CountFractionRect and calls ContolInterface, which clamps the count,
 * redraws the rows through ControlValue and enables only the first count rows. Row clicks open
 * CustomDialogEditFractionDist targeted at this fragment, passing -1 in the power slot, and
 * results return through onActivityResult. OK packs the count and rows into an Intent for
 * RectificationActivity.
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

public class CustomDialogFractionRect extends DialogFragment
		implements DialogInterface.OnClickListener {
	/** This form is attached to AlertDialog */
	private View form = null;
	public String NameParam;
    

	String Value;
	double ValueMax = 0, ValueMin = 0, ValueDivide;
	double ValueAdd;
	boolean ValueEnd = false;
	/**
	 * Row count as a double, clamped to 1..MAX_FRACTION only in ControlValue, so it can briefly
	 * sit at 0 or 6.
	 */
	double CountFractionRect;
	DialogFragment dlgeditFraction;
	EditText editCount;
	Button btnPlus,btnMinus;
	CheckBox checkBoxKlp;
	
	
	/**
	 * Sets the array sizes and every loop bound, but onCreateDialog fills exactly five row views,
	 * and the listener setup expects each one to be set.
	 */
	public final int MAX_FRACTION = 5;
	public double TempFractionRect[] = new double[MAX_FRACTION];
	public double AngleFractionRect[] = new double[MAX_FRACTION];
	TextView     tempCHIM[] = new TextView[MAX_FRACTION];
	
	String myTag;
	String tCHIM,pCHIM,aCHIM;
	
	/**
	 * Commas become dots before parsing; if no parse succeeds the first exception is printed and 0
	 * is returned.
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
    		// With MAX_FRACTION at 5, a count of 0 becomes 1 and a count of 6 becomes 5.
    		if(CountFractionRect<1) 
            {
    			CountFractionRect = 1;
    		}
        	if(CountFractionRect>MAX_FRACTION) 
            {
    			CountFractionRect = MAX_FRACTION;
    		}
    		
    		editCount.setEnabled(false);
    		editCount.setText(this.MyFormat(CountFractionRect, 0));
    		
    		for(int i = 0; i<MAX_FRACTION;i++)
    		{
    			// Row 2 with angle 30 and temperature 65.2 prints as 2, 30° and 65.2°C, padded to
    			// the field widths; a negative temperature prints its absolute value with a text
    			// suffix, and exactly 125 prints no temperature.
    			Object [] tmp = {(double) (i+1), AngleFractionRect[i], TempFractionRect[i]};
    			String str = String.format("%2.0f %3.0f\u00B0 %5.1f\u00B0C",tmp);
    			if(TempFractionRect[i] < 0)
    			{
    				str =  String.format("%2.0f %3.0f\u00B0 %4.0fмин", (double)(i+1), AngleFractionRect[i], (double)(-TempFractionRect[i]));
    			}
    			if(TempFractionRect[i] == 125)
    			{
    				str =  String.format("%2.0f %3.0f\u00B0  Объем", (double)(i+1), AngleFractionRect[i]);    				
    			}
    			tempCHIM[i].setText(str);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	public void openFractionDist(final int num){
		dlgeditFraction.setTargetFragment(CustomDialogFractionRect.this, 1);
		// The tag has the same num;angle;power;temp shape as in the distillation dialog, with -1.0
		// in the power slot because these rows hold no power value.
		dlgeditFraction.show(getFragmentManager(), Integer.toString(num)+";"+Double.toString(AngleFractionRect[num-1])+";"+Double.toString(-1f)+";"+Double.toString(TempFractionRect[num-1]));
	}; 

	
	public void ContolInterface() {
			
	       if (editCount == null)
	            return;

	       ControlValue();
	     	   
	       int i;
			// ControlValue has already clamped the count; with count 2, rows 0-1 are enabled and
			// 2-4 disabled.
			for(i=0; i<CountFractionRect; ++i)
			{
				tempCHIM[i].setEnabled(true);
			}
			for(i=(int)CountFractionRect; i<MAX_FRACTION;++i)
			{
				tempCHIM[i].setEnabled(false);
			}	 	
	};
	/**
	 * Uses 0, 1 or 2 decimals; any other n, or a formatting failure, gives "0".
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
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.input_fraction_rect, null, false);     		
		int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
		// Missing extras default to 100, which leaves sizes unchanged.
		int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
		int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
		RelativeLayout.LayoutParams LayoutParams;
		// scale margins, sizes and text of the children to the screen
		for (int i = 0; i < rl.getChildCount(); ++i) { 
	          try
	          {
	        	  // The cast sits inside the try, so for a child that is not a TextView the
	        	  // exception is printed and the child stays unscaled.
	        	  TextView ltv=(TextView)rl.getChildAt(i);
	        	  LayoutParams = (RelativeLayout.LayoutParams) ltv.getLayoutParams();
		          // Only positive values are scaled, so MATCH_PARENT and WRAP_CONTENT stay as they
		          // are. With wOriginal 480 and wPixels 720, a margin of 40 becomes 60.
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
	        		   	  ex.printStackTrace();
	        	      }	        		 
	        	  }
	          }
	          catch(Exception ex)
	          {
	   		   	  ex.printStackTrace();
	          }
		}  
		this.form = rl;
		
		
		// The editor class used by the distillation dialog is reused here.
		dlgeditFraction = new CustomDialogEditFractionDist();
		
		try {
			editCount = (EditText) form.findViewById(R.id.editCountTable);
			btnPlus = (Button) form.findViewById(R.id.buttonPlusCountTable);
			btnMinus = (Button) form.findViewById(R.id.buttonMinusCountTable);
			checkBoxKlp = (CheckBox) form.findViewById(R.id.checkBoxKlp);
			tempCHIM[0] = (TextView) form.findViewById(R.id.textView01);
			tempCHIM[1] = (TextView) form.findViewById(R.id.textView02);
			tempCHIM[2] = (TextView) form.findViewById(R.id.textView03);
			tempCHIM[3] = (TextView) form.findViewById(R.id.textView04);
			tempCHIM[4] = (TextView) form.findViewById(R.id.textView05);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    
	    View.OnClickListener clickTableCHIM = new View.OnClickListener() {
	        public void onClick(View v) {
					String TAG;
					int id = v.getId();
					switch (id)
			    	{
			    	
			    	// The checkbox changes no count; the click still reaches the refresh below.
			    	case R.id.checkBoxKlp:
			    		break;
			    		
			    	// Unbounded here: plus at 5 gives 6, which ControlValue clamps back to 5.
			    	case R.id.buttonPlusCountTable:
							CountFractionRect +=1;
			    		break;
			    	case R.id.buttonMinusCountTable:
							CountFractionRect -=1;
			    		break;
			    	default:
			    		// the row views carry their 1-based number in the tag
			    		try {
							// A tag of "3" opens the editor for array index 2; a view without a
							// tag throws, and the exception is only printed.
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
	    for(int i = 0; i<MAX_FRACTION;i++)
	    {
	    	tempCHIM[i].setOnClickListener(clickTableCHIM);
	    }
	    btnPlus.setOnClickListener(clickTableCHIM);
	    btnMinus.setOnClickListener(clickTableCHIM);
	    checkBoxKlp.setOnClickListener(clickTableCHIM);
	    ContolInterface();	     
	    
		// OK routes to onClick below; Cancel only closes, so its edits are never sent.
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
	    // Only the row at index NumStr is overwritten, and no power extra is read.
	    if (resultCode == Activity.RESULT_OK){
	    	int NumStr = data.getIntExtra("NumStr", 0);
	    	TempFractionRect[NumStr] = data.getDoubleExtra("temp", 0);
	    	AngleFractionRect[NumStr] = data.getDoubleExtra("Angle", 0);
	    	ContolInterface();
	    }
	    if (resultCode==MainActivity.STATUS_DATA){
	    	int i;	    	
	    	// The extras use the Rect key names, and a missing one reads as 0.
	    	CountFractionRect = data.getIntExtra("CountFractionRect", 0);
	    	for(i = 0; i < MAX_FRACTION;i++)
	    	{
	    		// positive temperatures are passed multiplied by 10
	    		TempFractionRect[i] = data.getIntExtra("TempFractionRect"+Integer.toString(i), 0);
	    		// The division is done in double, so 652 becomes 65.2; zero and negative values
	    		// stay as sent.
	    		if(TempFractionRect[i]>0) TempFractionRect[i] = TempFractionRect[i] / 10;
	    		AngleFractionRect[i] = data.getIntExtra("AngleFractionRect"+Integer.toString(i), 0);	    		
	    	}
	    	ContolInterface();
	    }
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent inDist;
		inDist = new Intent();
		int i;
		// The count is truncated to int, and rows past the count are sent too.
		inDist.putExtra("CountFractionRect", (int) CountFractionRect);
    	for(i = 0; i < MAX_FRACTION;i++)
    	{
    		// 65.2 is sent as 652; non-positive values are truncated without scaling, so -10.6
    		// goes out as -10.
    		if(TempFractionRect[i]>0) inDist.putExtra("TempFractionRect"+Integer.toString(i), (int) (TempFractionRect[i]*10));
    		else inDist.putExtra("TempFractionRect"+Integer.toString(i), (int)TempFractionRect[i] );
    		inDist.putExtra("AngleFractionRect"+Integer.toString(i), (int)AngleFractionRect[i]);
    	}    	
		((RectificationActivity) this.getActivity()).okClickedFraction(inDist);		
	}
	
	/**
	 * Both handlers only delegate; no state is kept on dismiss or cancel.
	 */
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	};

	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	};

	
}
