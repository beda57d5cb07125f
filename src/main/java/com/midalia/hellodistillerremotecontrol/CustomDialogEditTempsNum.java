/*
 * Builds a dialog with five rows, each pairing a label with a spinner that offers the same five
 * option strings, to choose a 0..4 index per row. Initial indexes come from the fragment tag as
 * semicolon-separated numbers and are kept in ds1820_nums. Each spinner's tag holds its row
 * number, so one shared selection listener can find which spinner fired. Choosing an option
 * recolours that spinner's text to match the label at the chosen index. OK collects the five
 * selected positions into Intent extras and passes them to the host MainActivity; Cancel sends
 * nothing.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class CustomDialogEditTempsNum extends DialogFragment implements DialogInterface.OnClickListener {

    String Value;
    String myTag;
        
	private View form = null;
        
	public String NameParam;
	double ValueMax=0.0;
	double ValueMin=0.0;
	double ValueAdd,ValueDivide;

	//Настройки для ИНТЕРФЕЙСА
	public final int MAX_DS18B20=5;
	
	/**
	 * One selected option index per row, within 0..MAX_DS18B20-1 after the range check in
	 * onCreateDialog, and refreshed from the spinners on OK.
	 */
	public int[] ds1820_nums=new int[MAX_DS18B20];

	/**
	 * Row labels; their text colours are copied onto any spinner showing the same index.
	 */
	TextView tempNums[]=new TextView[MAX_DS18B20];

	Spinner tempNumSpin[]=new Spinner[MAX_DS18B20];
	
	/**
	 * Accepts a dot or a comma by trying a comma-to-dot replacement first and a dot-to-comma one
	 * second; unparseable or null input gives 0. Callers here cast the result to int, so "2.7"
	 * becomes 2.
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

	public void ContolInterface() {
		ControlValue(); /* корректируем значения вводимые пользователем */
		}

	public void ControlValue() {
		}

	/**
	 * Returns the value with 0, 1 or 2 decimals in the default locale; any other NumDec or a
	 * formatting error gives "0".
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

	public void openFractionDist(int FractionNum) {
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
	sView = (RelativeLayout) factoryUs.inflate(R.layout.input_temps_num, null, false);

    //выбираем стиль layout
	int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
	// Scaling inputs from the host intent default to 100, which leaves sizes unchanged when the
	// extras are absent.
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
    // Example: 20 px text with wPixels 1080, wOriginal 720 and fontProc 100 becomes
    // (int)(20*1080*100/72000) = 30 px.
    if (k > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(k * wPixels * fontProc / (wOriginal * 100)));

	} catch (Exception e)
	{
	e.printStackTrace();
	}
        
    }
    // текущая форма диалогового окна
    form=sView;

    // ВАРИАНТЫ

    String[] strVariants = { getString(R.string.text1Kub), 
	    					 getString(R.string.text2Def),
	    					 getString(R.string.text3TSA),
	    					 getString(R.string.text4Dt),
	    					 getString(R.string.text5Dt)}; 
    
    try

    {
        
        myTag=getTag();
        // Appending six zeros guarantees at least seven fields, so indexes 0..4 exist even for a
        // short tag. A null tag becomes "null", which parses to 0. Example: tag "4;3" yields 4, 3,
        // 0, 0, 0.
        myTag=myTag+";"+"0;0;0;0;0;0";
        
        //*разбираем настроечный STring*//
        String[] strPARAM=myTag.split(";");
        ds1820_nums[0]=(int) MyValue(strPARAM[0]);
        ds1820_nums[1]=(int) MyValue(strPARAM[1]);
        ds1820_nums[2]=(int) MyValue(strPARAM[2]);
        ds1820_nums[3]=(int) MyValue(strPARAM[3]);
        ds1820_nums[4]=(int) MyValue(strPARAM[4]);
        
        //*установка номеров датчиков по умочанию если меньше 0 или больше 4*//
        for (int j=0;j<MAX_DS18B20;j++) 
        {
                // A value outside 0..4 falls back to the row's own index, so row j defaults to
                // option j; tag "9;1;2;3;-1" gives 0, 1, 2, 3, 4.
                if (ds1820_nums[j]<0) {ds1820_nums[j]=j;}
                if (ds1820_nums[j]>(MAX_DS18B20-1)) {ds1820_nums[j]=j;} 
        }
                
        //*ИНИЦАЛИЗАЦИЯ TextView*//

        tempNums[0]=(TextView) form.findViewById(R.id.textView01);
        tempNums[1]=(TextView) form.findViewById(R.id.textView02);
        tempNums[2]=(TextView) form.findViewById(R.id.textView03);
        tempNums[3]=(TextView) form.findViewById(R.id.textView04);
        tempNums[4]=(TextView) form.findViewById(R.id.textView05);

        //* Адаптер для подключение массива со строковыми значениями к элементу Spinner *//

        ArrayAdapter<String> adapter = null;
        // One adapter over the five option strings is shared by all spinners, so a position
        // selects the same text in every row and the clamped ds1820_nums values are valid
        // positions.
        adapter = new ArrayAdapter<String> (this.getActivity(), android.R.layout.simple_spinner_dropdown_item, strVariants);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        tempNumSpin[0] = (Spinner) form.findViewById(R.id.spinnerNum01);
        tempNumSpin[0].setAdapter(adapter);
        tempNumSpin[0].setPrompt(getString(R.string.textTempDt1));
        tempNumSpin[0].setSelection(ds1820_nums[0]);
        // The row number stored as an Integer tag is how the shared selection listener finds which
        // spinner fired.
        tempNumSpin[0].setTag(0);
        
        tempNumSpin[1] = (Spinner) form.findViewById(R.id.spinnerNum02);
        tempNumSpin[1].setAdapter(adapter);
        tempNumSpin[1].setPrompt(getString(R.string.textTempDt2));
        tempNumSpin[1].setSelection(ds1820_nums[1]);
        tempNumSpin[1].setTag(1);

        tempNumSpin[2] = (Spinner) form.findViewById(R.id.spinnerNum03);
        tempNumSpin[2].setAdapter(adapter);
        tempNumSpin[2].setPrompt(getString(R.string.textTempDt3));
        tempNumSpin[2].setSelection(ds1820_nums[2]);
        tempNumSpin[2].setTag(2);
        
        tempNumSpin[3] = (Spinner) form.findViewById(R.id.spinnerNum04);
        tempNumSpin[3].setAdapter(adapter);
        tempNumSpin[3].setPrompt(getString(R.string.textTempDt4));
        tempNumSpin[3].setSelection(ds1820_nums[3]);
        tempNumSpin[3].setTag(3);

        tempNumSpin[4] = (Spinner) form.findViewById(R.id.spinnerNum05);
        tempNumSpin[4].setAdapter(adapter);
        tempNumSpin[4].setPrompt(getString(R.string.textTempDt5));
        tempNumSpin[4].setSelection(ds1820_nums[4]);
        tempNumSpin[4].setTag(4);
        }
    catch (Exception e)
    {
    	e.printStackTrace();
    }

        //* ///*ОБРАБОТКА СОБЫТИЙ В ОКНЕ НАСТРОЙКИ*/

        //* ///*ОБРАБОТКА СОБЫТИЙ НАЖАТИЙ В ОКНЕ*/
        View.OnClickListener btnListener = new View.OnClickListener() 
        {
                @Override
                public void onClick(View v) {

                           //выбор условия где в сожержимом View находится значение
                           if(v.getId()==R.id.checkBoxKlp) {;}    

                           else
                           {
                               // находим нужный элемент и выполняем с ним определенные действия
                               try {
                                       String sv = v.getTag().toString();
                                       MyValue(sv);
                               } 
                               catch (Exception e) 
                               {
                                       e.printStackTrace();
                               }
                               
                           }

                           // Проверка значений
                           ContolInterface();
                }
        };
        // Shared by all five spinners. parent.getChildAt(0) is the spinner's displayed item view,
        // and for an ArrayAdapter the selected item id equals the position, so the text takes the
        // colour of tempNums at that position. Example: choosing option 3 in any row colours that
        // row's text like the fourth label.
        AdapterView.OnItemSelectedListener spItemSelected0=new AdapterView.OnItemSelectedListener()
        {
                @Override
                public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
                {
                        //Получаем выбранный объект
                        String item=(String)parent.getItemAtPosition(position);
                        // Проверка значений
                        ContolInterface();
                        try {
                            Object S = parent.getTag(); 
                            int myTagSpin0 = (Integer)S;
                                ((TextView)parent.getChildAt(0))
                                .setTextColor(tempNums[(int) tempNumSpin[myTagSpin0].getSelectedItemId()].getTextColors());
                        }
                        catch (Exception e)
                        {
                        	e.printStackTrace();
                        }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                        // Проверка значений
                        ContolInterface();
                }
        };

        // добавляем обработчик клика
        for (int i=0;i<MAX_DS18B20;i++) 
        {
                // Depends on all five entries of tempNums and tempNumSpin having been looked up in
                // the block above.
                tempNums[i].setOnClickListener(btnListener);
                tempNumSpin[i].setOnItemSelectedListener(spItemSelected0);
        }
        // Проверка значений
	ContolInterface();

	// OK routes to this fragment's onClick; Cancel has no listener and reports nothing.
	return adb2
    .setTitle(NameParam)
    .setView(form)
    .setPositiveButton(android.R.string.ok, this)
    .setNegativeButton(android.R.string.cancel, null)
    .create();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
    // RESULT_OK and MainActivity.STATUS_DATA both lead only to a ContolInterface call; any other
    // result code gets no handling beyond the superclass call.
    if (resultCode == Activity.RESULT_OK) {
        intent.getIntExtra("NumStr",0);
		
		// Проверка значений
		ContolInterface();		
        }
    
    if (resultCode == MainActivity.STATUS_DATA) {
		// Проверка значений
		ContolInterface();
    }
    }
    
	public void onClick(DialogInterface dialog, int which) {


        Intent i = new Intent();
    	
        
        // For the ArrayAdapter the selected item id equals the position, so each stored value
        // follows the option order 0..4.
        for (int j=0; j<MAX_DS18B20; j++) 
        	{
        		ds1820_nums[j]=(int) tempNumSpin[j].getSelectedItemId();
        	}
        
        // Extras are keyed "tempNum0" to "tempNum4" by row and handed to the host, which must be a
        // MainActivity or the cast throws.
        for (int j=0; j<MAX_DS18B20; j++) 
        	{
        		i.putExtra("tempNum"+Integer.toString(j),ds1820_nums[j]);
        	}
        ((MainActivity)getActivity()).okClickedtempsNum(i);

	}

	//  Для определения действия  "закрытия" нашего окна 
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	  	
}
