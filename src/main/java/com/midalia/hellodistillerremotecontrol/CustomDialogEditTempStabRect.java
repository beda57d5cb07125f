/*
 * Builds a dialog for editing three one-decimal values, each with a text field and plus and minus
 * buttons. Initial values come from the fragment tag as semicolon-separated numbers in tenths, and
 * they live in tempStab, tempReStab and tempDeltaVZ while the dialog is open. Every button press,
 * editor action and the OK button first copies field text into those fields. ControlValue then
 * clamps them, writes them back and refreshes two sum labels. OK hands the three clamped values to
 * the host RectificationActivity; Cancel sends nothing.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogEditTempStabRect extends DialogFragment implements DialogInterface.OnClickListener {
	int NumStr;
    String myTag;
    
	private View form = null;
	public String NameParam;
	
	/**
	 * Working values in display units, which are the tag's numbers divided by ten; ControlValue
	 * keeps them within its ranges.
	 */
	double tempStab=0.0;
	double tempReStab=0.0;
	double tempDeltaVZ=0.0;

    Button btnPlusTimeStab,btnMinusTimeStab,btnPlusTimeReStab,btnMinusTimeReStab;
    
	EditText Stab,ReStab,VZ;

	/**
	 * Read-only labels showing tempStab + tempReStab and tempStab + tempDeltaVZ, refreshed by
	 * every ControlValue call.
	 */
	TextView textStop,textVZ;
	
	Button btnPlusVZ,btnMinusVZ;
	
	/**
	 * Parses a number written with either a dot or a comma, so "12,5" gives 12.5. A comma is first
	 * turned into a dot; if that still fails, dots are turned into commas and tried again.
	 * Unparseable input, including null, returns 0 instead of throwing.
	 */
	public double MyValue(String input) {
		double myDbl=0;
		try {
		myDbl=Double.valueOf(input.replace(",","."));
		}
		catch (Exception e) {
			try {
				myDbl=Double.valueOf(input.replace(".",","));
				}
				catch (Exception e2) {
					e.printStackTrace();
				}
		}
		return myDbl;
		}

	/**
	 * Clamps tempStab to 0..125 and the other two to 0..12.5, then overwrites all three fields and
	 * both sum labels with one-decimal text. Example: tempStab 130 and tempReStab 2 become 125.0
	 * and 2.0, and textStop shows 127.0. It needs the views looked up in onCreateDialog, so it
	 * must not run before them.
	 */
	public void ControlValue() {
		if ( tempStab < 0.0 ) 
		{
			tempStab =0.0;
		}
		if ( tempStab > 125.0 ) 
		{
			tempStab =125.0;
		}
		if ( tempReStab < 0.0 ) 
		{
			tempReStab =0.0;
		}
		if ( tempReStab > 12.5 ) 
		{
			tempReStab =12.5;
		}
		if ( tempDeltaVZ < 0.0 ) 
		{
			tempDeltaVZ =0.0;
		}
		if ( tempDeltaVZ > 12.5 ) 
		{
			tempDeltaVZ =12.5;
		}

		Stab.setText(MyFormat(Double.valueOf(tempStab),1));
		ReStab.setText(MyFormat(Double.valueOf(tempReStab),1));
		VZ.setText(MyFormat(Double.valueOf(tempDeltaVZ),1));

		textStop.setText(MyFormat(Double.valueOf(tempStab+tempReStab),1));
		textVZ.setText(MyFormat(Double.valueOf(tempStab+tempDeltaVZ),1));
     	  
		}
	
	public void ControlInterface() {
		ControlValue(); /* корректируем значения вводимые пользователем */
		}

	/**
	 * Formats with 0, 1 or 2 decimals in the default locale, so the separator may be a comma,
	 * which MyValue accepts back. Any other NumDec, or a formatting failure, yields "0". Example:
	 * MyFormat(3.14159, 1) gives "3.1" in a dot locale.
	 */
	public String MyFormat(Double inDbl,int NumDec) {
		try
			{
			if (NumDec==0)
			{
				return String.format("%.0f", inDbl);
			}
			else
				if (NumDec==1)
			{
				return String.format("%.1f", inDbl);
			}
				else
				if (NumDec==2)
			{
				return String.format("%.2f", inDbl);
			}
			}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ("0");
		}
	
    public interface OnLinkItemSelectedListener 
    { 
            public void onItemSelected(String point); 
    }       


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder adb2 = new AlertDialog.Builder(getActivity());
	

	LayoutInflater factoryUs = getActivity().getLayoutInflater();
	
	RelativeLayout sView;
	// получаем файл разметки
	sView = (RelativeLayout) factoryUs.inflate(R.layout.input_edit_tempstab_rect, null, false);
	
    //выбираем стиль layout
	int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
	// Scaling inputs come from the host activity's intent and each defaults to 100, so absent
	// extras leave sizes at 100/100 and text at 100 percent.
	int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
	int wPixels = getActivity().getIntent().getIntExtra("wPixels",100);
    
	// Scales every child from the reference size to the screen width using integer arithmetic. For
	// example, a margin of 20 with wPixels 1080 and wOriginal 720 becomes 30. Vertical values use
	// the same ratio.
	for (int i=0; i<sView.getChildCount();i++){
		try {
        TextView view = (TextView) sView.getChildAt(i);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(layoutParams.leftMargin > 0) layoutParams.leftMargin = layoutParams.leftMargin * wPixels / wOriginal; // расстояние от левого края
        if(layoutParams.topMargin > 0) layoutParams.topMargin = layoutParams.topMargin * wPixels / wOriginal;   // расстояние от верхнего края
        if(layoutParams.width > 0) layoutParams.width = layoutParams.width * wPixels / wOriginal;
        if(layoutParams.height > 0) layoutParams.height = layoutParams.height * wPixels / wOriginal;
        double k = view.getTextSize(); // текущий размер шрифта

        // Text size is scaled by the width ratio and then by fontProc percent: 20 px with 1080/720
        // and fontProc 110 becomes (int)(20*1080*110/72000) = 33.
        if (k > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(k * wPixels * fontProc / (wOriginal * 100)));

        } 
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	// текущая форма диалогового окна
	form=sView;
	
	try {
		
	NameParam = getString(R.string.textTempStabKolonna);
        
        myTag=getTag();
        // добавили значения по умолчанию
        myTag=myTag+";"+"0;0;0;0;0;0";
        
        //*разбираем настроечный STring*//
        String[] strPARAM=myTag.split(";");
        // The appended zeros guarantee at least seven fields, so indexes 0..2 exist even for a
        // short tag. Example: tag "785;15" gives 78.5, 1.5 and 0.0. A null tag becomes the text
        // "null", which parses to 0.
        tempStab=MyValue(strPARAM[0])/10.0;
        tempReStab=MyValue(strPARAM[1])/10.0; 
        tempDeltaVZ=MyValue(strPARAM[2])/10.0;

		Stab = (EditText) form.findViewById(R.id.editStab);
		ReStab = (EditText) form.findViewById(R.id.editReStab);
		VZ = (EditText) form.findViewById(R.id.editVZ);
		
		btnPlusTimeStab=(Button) form.findViewById(R.id.buttonPlusTimeStab);
		btnMinusTimeStab=(Button) form.findViewById(R.id.buttonMinusTimeStab);
		btnPlusTimeReStab=(Button) form.findViewById(R.id.buttonPlusTimeReStab);
		btnMinusTimeReStab=(Button) form.findViewById(R.id.buttonMinusTimeReStab);

		textStop = (TextView) form.findViewById(R.id.textStop);
		textVZ = (TextView) form.findViewById(R.id.textVZ);
		
        btnPlusVZ = (Button) form.findViewById(R.id.btnPlusVZ);
        btnMinusVZ = (Button) form.findViewById(R.id.btnMinusVZ);

	 	View.OnClickListener btnListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				// All three fields are re-read first so typing not yet confirmed in any field
				// survives the press; only the value matching the pressed button then moves by
				// 0.1.
				tempStab=MyValue(String.valueOf(Stab.getText()));
				tempReStab=MyValue(String.valueOf(ReStab.getText()));
				tempDeltaVZ=MyValue(String.valueOf(VZ.getText()));
				
				// проверка нажатия кнопки
				switch (v.getId()) {
				
				case R.id.buttonPlusTimeStab:
					tempStab = tempStab + 0.1;								
					break;					
				case R.id.buttonMinusTimeStab:
					tempStab = tempStab - 0.1;								
					break;					
				case R.id.buttonPlusTimeReStab:
					tempReStab = tempReStab + 0.1;								
					break;					
				case R.id.buttonMinusTimeReStab:
					tempReStab = tempReStab - 0.1;								
					break;					
				case R.id.btnPlusVZ:
					tempDeltaVZ = tempDeltaVZ + 0.1;								
					break;					
				case R.id.btnMinusVZ:
					tempDeltaVZ = tempDeltaVZ - 0.1;								
					break;					
					
				}
				// Проверка значений
				ControlInterface();
			}
		};
		
        // добавляем обработчик клика
		btnPlusTimeStab.setOnClickListener(btnListener);
		btnMinusTimeStab.setOnClickListener(btnListener);
		btnPlusTimeReStab.setOnClickListener(btnListener);
		btnMinusTimeReStab.setOnClickListener(btnListener);
		btnPlusVZ.setOnClickListener(btnListener);
		btnMinusVZ.setOnClickListener(btnListener);

		 TextView.OnEditorActionListener OnEditorActionLine = new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					
						// Only the field whose editor action fired is re-read; returning true
						// marks the action as handled.
						switch (textView.getId()) {
						case R.id.editStab:
							tempStab=MyValue(String.valueOf(Stab.getText()));
							break;
						case R.id.editReStab:
							tempReStab=MyValue(String.valueOf(ReStab.getText()));
							break;
						case R.id.editVZ:
							tempDeltaVZ=MyValue(String.valueOf(VZ.getText()));
							break;
						}
							// Проверка значений
							ControlValue();
			 				
		    	    return true;
		    	}
		    };
		    
			Stab.setOnEditorActionListener(OnEditorActionLine);
			ReStab.setOnEditorActionListener(OnEditorActionLine);
			VZ.setOnEditorActionListener(OnEditorActionLine);
        // Initial pass that clamps the tag values and fills the fields and labels before the
        // dialog is shown.
        ControlInterface();

	}
    catch (Exception e)
    {
    	// A failure during setup is only printed; the dialog is still created.
    	e.printStackTrace();
    }
			
	return adb2
    .setTitle(NameParam)
    .setView(form)
    .setPositiveButton(android.R.string.ok, this)
    .setNegativeButton(android.R.string.cancel, null)
    .create();
    }
    
	/**
	 * Reads the fields once more, clamps them and passes the three values to the host, which must
	 * be a RectificationActivity or the cast throws.
	 */
	public void onClick(DialogInterface dialog, int which) {
		
		tempStab=MyValue(String.valueOf(Stab.getText()));
		tempReStab=MyValue(String.valueOf(ReStab.getText()));
		tempDeltaVZ=MyValue(String.valueOf(VZ.getText()));

		// Проверка значений
		ControlValue();
		
		((RectificationActivity)getActivity()).okClickedTempStab(tempStab,tempReStab,tempDeltaVZ);
	}

	//  Для определения действия  "закрытия" нашего окна 
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	  	
}
