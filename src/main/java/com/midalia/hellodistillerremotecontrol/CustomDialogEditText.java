package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

// диалог для ввода текстового значения

public class CustomDialogEditText extends DialogFragment implements DialogInterface.OnClickListener {

	
    /**
     * Dialog for entering a single text value. The title and the starting text come from the host
     * activity's intent, not from the tag. OK hands the text to MainActivity.okClickedLocalIP.
     */
    String NameValue;
	String InputValue;

    String myTag;
        
	private View form = null;

	EditText editTextInput;
	int UprNasosNBK=0;

	public void ContolInterface() {
		ControlValue(); /* корректируем значения вводимые пользователем */
		}

	/**
	 * There are no checks here, so ContolInterface does nothing in this dialog.
	 */
	public void ControlValue() {
		}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder adb2 = new AlertDialog.Builder(getActivity());
	

	LayoutInflater factoryUs = getActivity().getLayoutInflater();
	
	RelativeLayout sView;
	// получаем файл разметки
	sView = (RelativeLayout) factoryUs.inflate(R.layout.input_edit_text, null, false);

    //выбираем стиль layout
	int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
	int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
	int wPixels = getActivity().getIntent().getIntExtra("wPixels",100);
	
	// Scales every child from the reference size to the screen width using integer arithmetic.
	// Vertical values use the same ratio. Children that are not TextViews fail the cast
	// and stay unscaled.
	for (int i=0; i<sView.getChildCount();i++){
	try {
    TextView view = (TextView) sView.getChildAt(i);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
    if(layoutParams.leftMargin > 0) layoutParams.leftMargin = layoutParams.leftMargin * wPixels / wOriginal; // расстояние от левого края
    if(layoutParams.topMargin > 0) layoutParams.topMargin = layoutParams.topMargin * wPixels / wOriginal;
    if(layoutParams.width > 0) layoutParams.width = layoutParams.width * wPixels / wOriginal;
    if(layoutParams.height > 0) layoutParams.height = layoutParams.height * wPixels / wOriginal;
    double k = view.getTextSize(); // текущий размер шрифта
    if (k > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(k * wPixels * fontProc / (wOriginal * 100)));

	} catch (Exception e)
	{
	e.printStackTrace();
	}
        
    }
    // текущая форма диалогового окна
    form=sView;

    try

    {
        
        myTag=getTag();
        //* ///*ИНИЦАЛИЗАЦИЯ*/

        editTextInput=(EditText) form.findViewById(R.id.editTextInput);

        // These extras come from the activity's intent. They are read every time the dialog is
        // created.
        NameValue = this.getActivity().getIntent().getStringExtra("NameValue");

        InputValue = this.getActivity().getIntent().getStringExtra("InputValue");

        editTextInput.setText(InputValue);
        }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
        // Проверка значений
	ContolInterface();

	return adb2
    .setTitle(NameValue)
    .setView(form)
    .setPositiveButton(android.R.string.ok, this)
    .setNegativeButton(android.R.string.cancel, null)
    .create();

	}
    
	public void onClick(DialogInterface dialog, int which) {

		String localIP;
		
	// The text is passed on exactly as typed, with no trimming or checks. The host activity must
	// be a MainActivity, or the cast fails.
	localIP=editTextInput.getText().toString();
	
	((MainActivity)getActivity()).okClickedLocalIP(localIP);
	}

	//  Для определения действия  "закрытия" нашего окна 
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	  	
}
