/*
 * Shows a dialog for editing a table of up to 15 temperature/value pairs plus a signed row count,
 * then hands the edited table back to the target fragment. onCreateDialog scales the inflated
 * layout to the screen and parses the fragment tag into CntCHIM, tempK and CHIM. It then wires one
 * click listener to the plus/minus buttons, the auto check box and the 15 row views. Every change
 * ends in ContolInterface, which clamps the count, redraws the rows and enables only the first
 * |count| rows. Tapping a row opens a second editor whose result returns through onActivityResult,
 * and OK packs the arrays into a semicolon string.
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

public class CustomDialogTempCHIM extends DialogFragment implements DialogInterface.OnClickListener{
	private View form=null;
	DialogFragment dlgeditTempCHIM;
	public String NameParam;
	/**
	 * Sign carries the auto flag (negative means the check box is ticked), and the magnitude is
	 * the number of active rows; ControlValue keeps it within -15..15.
	 */
	double CntCHIM;
	String Value;
	double ValueMax=0,ValueMin=0,ValueAdd,ValueDivide;
	boolean ValueEnd=false;
	/**
	 * Held in the tag's units divided by 10; onClick multiplies by 10 again when sending the table
	 * back.
	 */
	public double [] tempK=new double [15]; 
	public double [] CHIM=new double [15];
	TextView []tempCHIM= new TextView[15];
	String tCHIM,myTag;
	Button btnPlus,btnMinus;
	CheckBox checkBoxAuto;
	EditText editCount;
	
	/**
	 * Accepts either decimal separator, so "2,5" becomes 2.5; if both parse attempts fail the
	 * result is 0 instead of an exception.
	 */
	public double MyValue(String Value){
		double b;
		try {
			b=Double.valueOf(Value.replace(",", "."));
		} catch (Exception e) {
			try {
				b=Double.valueOf(Value.replace(".", ","));
			} catch (Exception e1) {
				b=0;
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Clamps the count first, so plus/minus clicks past the limits are simply absorbed, e.g. 15 +
	 * 1 is reset to 15.
	 */
	public void ControlValue(){
		if (CntCHIM<-15) CntCHIM=-15;
		if (CntCHIM>15) CntCHIM=15;
		editCount.setEnabled(false);
		editCount.setText(MyFormat(CntCHIM, 0));
		if (CntCHIM<0) {
			checkBoxAuto.setChecked(true);
		} else {
			checkBoxAuto.setChecked(false);
		}
		String tSt;
        for (int i=0;i<15;i++) {
			try {
				// Row number, temperature with one decimal and value with none, in fixed widths so
				// the rows line up as columns.
				tSt= String.format("%2.0f %11.1f %10.0f",(double) (i+1),tempK[i],CHIM[i]);
			} catch (Exception e) {
				tSt="";
				e.printStackTrace();
			}
			tempCHIM [i].setText(tSt);
        }
	}
	
	/**
	 * Num is 1-based, so row 3 reads tempK[2]; the tag passes "3;temp;value" and request code 1
	 * routes the editor's result back to this fragment.
	 */
	public void openEditCHIM(int Num){
		dlgeditTempCHIM.setTargetFragment(this, 1);
		dlgeditTempCHIM.show(getFragmentManager(), String.valueOf(Num) + ";" + Double.toString(tempK[Num-1]) + ";" + Double.toString(CHIM[Num-1]));
	}
	
	public void ContolInterface(){
		ControlValue();
		int iMax; 
		// Absolute value of the count, so a count of -4 still enables rows 1 to 4.
		if (CntCHIM<0){
			iMax=(int) -CntCHIM;
		} else {
			iMax=(int) CntCHIM;
		}
		for (int i=0;i<iMax;i++){
			tempCHIM[i].setEnabled(true);
		}
		for (int i=iMax;i<15;i++){
			tempCHIM[i].setEnabled(false);
		}
	}
	
    /**
     * Only x of 0, 1 or 2 is formatted, using the default locale's decimal separator; any other x
     * or a formatting error yields "0".
     */
    public String MyFormat (Double Value, int x){
        String FormatStr;
        try {
            if (x==0) {
                FormatStr="%.0f";
                return String.format(FormatStr, Value);
            };
            if (x==1) {
                FormatStr="%.1f"; 
                return String.format(FormatStr, Value);
            };
            if (x==2) {
                FormatStr="%.2f";
                return String.format(FormatStr, Value);
            };
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return "0";
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout relativeLayout=(RelativeLayout) inflater.inflate(R.layout.input_tempchim, null, false);
		
		// Each extra defaults to 100, so missing extras leave sizes unchanged (100/100).
		int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
		int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);										
		int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);
		
		for (int i = 0; i < relativeLayout.getChildCount(); i++) {
			try {
				TextView mView=(TextView) relativeLayout.getChildAt(i);
				RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams)mView.getLayoutParams();
				// Integer arithmetic: a 10px margin with wPixels 1080 and wOriginal 720 becomes
				// 10*1080/720 = 15.
				if (lParams.leftMargin>0) lParams.leftMargin=lParams.leftMargin*wPixels/wOriginal;
				if (lParams.topMargin>0) lParams.topMargin=lParams.topMargin*wPixels/wOriginal;
				if (lParams.width>0) lParams.width=lParams.width*wPixels/wOriginal;
				if (lParams.height>0) lParams.height=lParams.height*wPixels/wOriginal;
				double tSize=mView.getTextSize();
				if (tSize>0) {
					// Text also scales by fontProc percent and is truncated, e.g. 30px at 1080/720
					// and fontProc 100 gives 45px.
					float tSize2=(int) (tSize*wPixels*fontProc/(wOriginal*100));
					mView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		form=relativeLayout;
		dlgeditTempCHIM=new CustomDialogEditTempCHIM();
		
		try {
			// Tag is "count;t1;v1;...;t15;v15"; the appended zeros pad a shorter tag so trailing
			// pairs read as 0.
			myTag=getTag()+";0;0;0;0;0;0";
			String [] mass=myTag.split(";");
			CntCHIM=MyValue(mass[0]);
			for (int i=0;i<15;i++){
				// Tag temperature is in tenths, so "235" becomes 23.5.
				tempK[i]=(MyValue(mass[i*2+1])/10);
				CHIM[i]=MyValue(mass[i*2+2]);
			}
			editCount=((EditText)form.findViewById(R.id.editCountTable));
			btnPlus=((Button)form.findViewById(R.id.buttonPlusCountTable));
			btnMinus=((Button)form.findViewById(R.id.buttonMinusCountTable));
			checkBoxAuto=((CheckBox)form.findViewById(R.id.checkBoxAuto));
			tempCHIM[0]=((TextView)form.findViewById(R.id.textView01));
			tempCHIM[1]=((TextView)form.findViewById(R.id.textView02));
			tempCHIM[2]=((TextView)form.findViewById(R.id.textView03));
			tempCHIM[3]=((TextView)form.findViewById(R.id.textView04));
			tempCHIM[4]=((TextView)form.findViewById(R.id.textView05));
			tempCHIM[5]=((TextView)form.findViewById(R.id.textView06));
			tempCHIM[6]=((TextView)form.findViewById(R.id.textView07));
			tempCHIM[7]=((TextView)form.findViewById(R.id.textView08));
			tempCHIM[8]=((TextView)form.findViewById(R.id.textView09));
			tempCHIM[9]=((TextView)form.findViewById(R.id.textView10));
			tempCHIM[10]=((TextView)form.findViewById(R.id.textView11));
			tempCHIM[11]=((TextView)form.findViewById(R.id.textView12));
			tempCHIM[12]=((TextView)form.findViewById(R.id.textView13));
			tempCHIM[13]=((TextView)form.findViewById(R.id.textView14));
			tempCHIM[14]=((TextView)form.findViewById(R.id.textView15));
		} catch (Exception e) {
			e.printStackTrace();
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
				case R.id.buttonPlusCountTable:	CntCHIM+=1;	break;
				case R.id.buttonMinusCountTable: CntCHIM+=-1; break;
				case R.id.checkBoxAuto: 
					if (checkBoxAuto.isChecked()){
						if (CntCHIM>0) CntCHIM=-CntCHIM;
					} else {
						if (CntCHIM<0) CntCHIM=-CntCHIM;
					}
				break;
				// Any other view is a table row whose tag holds its 1-based row number.
				default:
					try {
						String Tag=v.getTag().toString();
						int a=(int)MyValue(Tag);
						openEditCHIM(a);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after every click so the text, check box and enabled rows always match
				// CntCHIM.
				ContolInterface();
			}
		};
		for (int i=0;i<15;i++){
			tempCHIM[i].setOnClickListener(click);
		}
		btnPlus.setOnClickListener(click);
		btnMinus.setOnClickListener(click);
		checkBoxAuto.setOnClickListener(click);
		ContolInterface();
		// Cancel has no listener, so it closes without reporting anything to the target.
		return dlg.setTitle(NameParam).setView(form)
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create();	
	}	
	
	public interface OnLinkItemSelectedListener {
		void onItemSelected(String nodeLink);
	}
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK){
			// The returned NumStr is used directly as the array index, defaulting to 0 when
			// absent.
			int a=data.getIntExtra("NumStr", 0);
			tempK[a]=data.getDoubleExtra("tempK", 0);
			CHIM[a]=data.getDoubleExtra("CHIM", 0);
			ContolInterface();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tCHIM="";
		Intent intent = new Intent();
		intent.putExtra("CntCHIM", CntCHIM);
		for (int i=0;i<15;i++){
			// Casting truncates, so 23.47 becomes 234 tenths; every pair ends with ";", including
			// the last.
			tCHIM=tCHIM + Integer.toString((int)(tempK[i]*10)) + ";" + Integer.toString((int)CHIM[i])+";";
		}
		intent.putExtra("TempCHIM", tCHIM);
		try{
			// Wrapped because a missing target fragment would throw here and the result would be
			// dropped.
			getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
