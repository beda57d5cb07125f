/*
 * Edits a set of numeric settings in a dialog. It reads them from the fragment tag, lets the user
 * change them with step buttons or by typing, clamps them to fixed ranges, and on OK passes them
 * to RectificationActivity.okClickedSR. The tag is a semicolon list: its first seven fields become
 * the numeric fields, and its next thirty are joined into one string, TempCHIM. TempCHIM is handed
 * to a second dialog created as CustomDialogTempCHIM and is replaced by values delivered to
 * onActivityResult or okClickedTable. onCreateDialog must run before ControlValue, ContolInterface
 * and SetInterface, because it binds every view they write to; button clicks, editor actions and
 * OK all pass through ControlValue, which keeps the fields and the editor texts in step.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class CustomDialogSRNastr extends DialogFragment implements DialogInterface.OnClickListener
{
//---------- описание кастомной диалоговой гуи --------------------
private View myform=null;
/**
 * Views bound by findViewById in onCreateDialog; they stay null until then.
 */
Switch switchNastr;
CheckBox checkBoxKube,checkBoAutoNastr;
Button btnNastrTable,btnPlusProc,btnMinusProc,btnPlus10Proc,btnMinus10Proc,
        btnPlusSub,btnMinusSub,
        btnPlusAdd,btnMinusAdd,
        btnPlusTime,btnMinusTime,btnPlusMin,btnMinusMin,btnMinusPeriod,btnPlusPeriod;
EditText editProc,editSub,editAdd,editTime,editMin,editPeriod;
/**
 * Set from the string resource textNastrOtborSR during onCreateDialog; nothing else in this class
 * reads it.
 */
public String NameParam;//только для диалога
// ---------------------- данные ---------------------
String myTag;
/**
 * Percentage shown in editProc, clamped by ControlValue to 0..100.
 */
public double ProcChimSR=0;
/**
 * Shown in editSub and clamped to -125..125; IncrementCHIM uses the same range.
 */
public double DecrementCHIM=0;
/**
 * Shown in editMin and clamped to -10..100.
 */
public  double minProcChimOtbSR=0;
public  double IncrementCHIM=0;
/**
 * Editor value of tag field 4: the raw value divided by 60 and truncated, while TimeAutoIncCHIMN
 * holds the raw value. For example, 150 shows as 2 and is sent back as 120.
 */
public  double TimeAutoIncCHIM=0;
public  double TimeAutoIncCHIMN=0;
/**
 * Kept in -14..15. Its sign drives the checkboxes: greater than 0 ticks checkBoxKube, less than 0
 * ticks checkBoAutoNastr, and 0 ticks neither.
 */
public  double CntCHIM=0;
/**
 * Editor value of tag field 5: the raw value divided by 100 and truncated, clamped to 1..650.
 * timeChimRectOtbSRN holds the raw value, so 1250 shows as 12 and OK sends 1200.
 */
public  double timeChimRectOtbSR=0;
public  double timeChimRectOtbSRN=0;
/**
 * TempCHIMN keeps the thirty table fields as read from the tag; TempCHIM is the current copy
 * passed to and returned from the table dialog. Both end with a trailing ';'.
 */
String TempCHIM, TempCHIMN;//строка данных

//--------------------- диалоговая форма для таблици-------------------
DialogFragment dlgNastrTable;
//---------------------- простые методы --------------------------------------
public  double MyValue(String str)
{
    // Parses after turning commas into dots, so "12,5" gives 12.5 and "7" gives 7. If the first
    // attempt throws, it retries with dots turned into commas. Input that still fails, including
    // null (replace throws, and the catch handles it), yields 0 rather than an exception.
    double value;
    try
    {
       value=Double.valueOf(str.replace(",","."));
    }
    catch (Exception e1)
    {
        try
        {
            value=Double.valueOf(str.replace(".",","));
        }
        catch (Exception e2)
        {
            value=0;//при не верном вводе
            e1.printStackTrace();
        }
    }
    return value;
}


public  void openTableCHIM()
    {
            // Request code 1 marks this fragment as the target, so a result can come back to
            // onActivityResult here.
            dlgNastrTable.setTargetFragment(this, 1);
            // The tag carries the current count and the table, for example count 3 and "a;b;" give
            // "3;a;b;". The cast to int drops any fraction of CntCHIM.
            dlgNastrTable.show(getFragmentManager(), Integer.toString((int)CntCHIM)+";"+TempCHIM);
    }
//----------------- контроль введённых значений с редакторов
    public void ControlValue()
    {
        // Clamps each field to its allowed range and then rewrites all six editors, so an
        // out-of-range entry such as 105 in editProc reappears as 100.
        if(ProcChimSR<0){ProcChimSR=0;}
        if(ProcChimSR>100){ProcChimSR=100;}
        if(DecrementCHIM<-125){DecrementCHIM=-125;}
        if(DecrementCHIM>125){DecrementCHIM=125;}
        if(IncrementCHIM<-125){IncrementCHIM=-125;}
        if(IncrementCHIM>125){IncrementCHIM=125;}
        if(minProcChimOtbSR<-10){minProcChimOtbSR=-10;}
        if(minProcChimOtbSR>100){minProcChimOtbSR=100;}
        if(TimeAutoIncCHIM<0){TimeAutoIncCHIM=0;}
        if(TimeAutoIncCHIM>1200){TimeAutoIncCHIM=1200;}//20 часов-ётак
        if(CntCHIM<-14){CntCHIM=-14;}
        if(CntCHIM>15){CntCHIM=15;}
        // Only this field has a lower bound above zero, so a typed 0 or a negative period becomes
        // 1.
        if(timeChimRectOtbSR>650){timeChimRectOtbSR=650;}//10 часов максимум
        if(timeChimRectOtbSR<1)
        {
            timeChimRectOtbSR=1;//1 мин минимум
        }

        // Format precision 0 rounds half up, so a field holding 12.6 displays "13", and the next
        // read of the editor stores 13.
        editProc.setText(MyFormat(ProcChimSR,0));
        editSub.setText(MyFormat(DecrementCHIM,0));
        editAdd.setText(MyFormat(IncrementCHIM,0));
        editMin.setText(MyFormat(minProcChimOtbSR,0));
        editTime.setText(MyFormat(TimeAutoIncCHIM,0));
        editPeriod.setText(MyFormat(timeChimRectOtbSR,0));
        // Only the auto checkbox is refreshed here; checkBoxKube is updated only by SetInterface.
        if (CntCHIM<0)
        {
            checkBoAutoNastr.setChecked(true);
        }
        else
        {
            checkBoAutoNastr.setChecked(false);
        }
    }


// блок контроля интерфейса

    public  void ContolInterface()
    {
        // Values are clamped before enabling, so every click leaves the editors showing valid
        // numbers.
        ControlValue();
        // The switch gates the Sub, Min, Add, Time and Period controls and the table button. The
        // percentage buttons and editProc are never disabled by this method.
        if(switchNastr.isChecked()==true)
        {
            btnPlusSub.setEnabled(true);btnMinusSub.setEnabled(true);editSub.setEnabled(true);

            btnMinusMin.setEnabled(true);btnPlusMin.setEnabled(true);editMin.setEnabled(true);

            btnPlusAdd.setEnabled(true);btnMinusAdd.setEnabled(true);editAdd.setEnabled(true);

            btnMinusTime.setEnabled(true);btnPlusTime.setEnabled(true);editTime.setEnabled(true);
            editPeriod.setEnabled(true);
            checkBoxKube.setEnabled(true);
            btnPlusPeriod.setEnabled(true);  btnMinusPeriod.setEnabled(true);
            checkBoxKube.setEnabled(false);
            checkBoAutoNastr.setEnabled(false);
            btnNastrTable.setEnabled(true);
        }
        else
        {
            btnPlusSub.setEnabled(false);btnMinusSub.setEnabled(false);editSub.setEnabled(false);
            btnMinusMin.setEnabled(false);btnPlusMin.setEnabled(false);editMin.setEnabled(false);
            btnPlusAdd.setEnabled(false);
            btnMinusAdd.setEnabled(false);editAdd.setEnabled(false);
            btnMinusTime.setEnabled(false);btnPlusTime.setEnabled(false);editTime.setEnabled(false);
            editPeriod.setEnabled(false);btnNastrTable.setEnabled(false);
            checkBoxKube.setEnabled(false);
            btnNastrTable.setEnabled(false);
            btnPlusPeriod.setEnabled(false);  btnMinusPeriod.setEnabled(false);
        }
        // Whatever the branch above did, both checkboxes end up disabled, so they only display the
        // sign of CntCHIM and cannot be toggled by the user.
        checkBoxKube.setEnabled(false);
        checkBoAutoNastr.setEnabled(false);
    }


    public void SetInterface()
    {
        // Sets both checkboxes from the sign of CntCHIM and enables the table button only while
        // the switch is on. onActivityResult calls it after a new count arrives.
        if (CntCHIM>0)
        {
          checkBoxKube.setChecked(true);
        }
        else
        {
            checkBoxKube.setChecked(false);
        }

        if (CntCHIM<0)
        {
            checkBoAutoNastr.setChecked(true);
        }
        else
        {
            checkBoAutoNastr.setChecked(false);
        }

        if(switchNastr.isChecked()==true)
        {
            btnNastrTable.setEnabled(true);
        }
        else
        {
            btnNastrTable.setEnabled(false);
        }
    }






    /**
     * k selects 0, 1 or 2 decimals; any other k leaves the result "0". String.format uses the
     * default locale, so with 1 or 2 decimals the separator may be a comma, which MyValue accepts
     * when reading the text back.
     */
    public String MyFormat(Double  value,int k)
    {
        String result="0";
        try
        {
            if(k==0)
            {
                result=String.format("%.0f", value) ;
            }

            if(k==1)
            {
                result=String.format("%.1f", value) ;
            }
            if(k==2)
            {
                result=String.format("%.2f", value) ;
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return  result;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        RelativeLayout rl=(RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.input_srnastr, null,false);

        // Screen scaling inputs come from the host activity's intent; if an extra is missing it
        // defaults to 100.
        int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);
        int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);


        // Only direct children of the root layout are scaled. A child that is not a TextView
        // throws ClassCastException in the cast, which the catch swallows, so that child is left
        // as it is.
        for(int i=0;i<rl.getChildCount();i++)
        {
            try
            {
                TextView tv =(TextView) rl.getChildAt(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tv.getLayoutParams();
                // Horizontal and vertical values scale by wPixels/wOriginal, in integer
                // arithmetic. For example, wPixels 1080 and
                // wOriginal 720 turn a margin of 40 into 60. Only positive values are scaled, so
                // MATCH_PARENT and WRAP_CONTENT stay unchanged. If none of the extras are passed,
                // all of them default to 100 and the scale is 1.
                if(layoutParams.leftMargin>0){layoutParams.leftMargin=wPixels*layoutParams.leftMargin/wOriginal;}
                if(layoutParams.topMargin>0){layoutParams.topMargin=wPixels*layoutParams.topMargin/wOriginal;}
                if(layoutParams.width>0){layoutParams.width=wPixels*layoutParams.width/wOriginal;}
                if(layoutParams.height>0){layoutParams.height=wPixels*layoutParams.height/wOriginal;}
                // getTextSize returns pixels, so the size is set back in pixels after scaling by
                // wPixels/wOriginal and by fontProc percent. For example, 30 px with 1080/720 and
                // fontProc 100 gives 45 px.
                double d=tv.getTextSize();
                if(d>0)
                {

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(wPixels*d*fontProc/(wOriginal*100)));
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }


        myform=rl;
        // A new table dialog is created with each dialog build; openTableCHIM only shows it.
        dlgNastrTable=new CustomDialogTempCHIM();  //таблица мощности и даных

        // настройка инпутов
        try
        {
            NameParam=getString(R.string.textNastrOtborSR);//только для диалога
            // The six appended zeros fill tag fields that are absent. The loop below reads parts 7
            // to 36, so the tag must carry at least 37 fields in total; otherwise the index error
            // jumps to the catch and the rest of this setup is skipped.
            myTag=getTag()+";0;0;0;0;0;0";
            String[] tagValues=myTag.split(";");
            ProcChimSR=MyValue(tagValues[0]);
            DecrementCHIM=MyValue(tagValues[1]);
            minProcChimOtbSR=MyValue(tagValues[2]);
            IncrementCHIM=MyValue(tagValues[3]);
            // The N copies keep the raw tag values before the unit conversion two lines below.
            TimeAutoIncCHIM=TimeAutoIncCHIMN=MyValue(tagValues[4]);
            timeChimRectOtbSR=timeChimRectOtbSRN=MyValue(tagValues[5]);
            TimeAutoIncCHIM=(int)(TimeAutoIncCHIM/60);
            timeChimRectOtbSR=(int)(timeChimRectOtbSR/100);
            CntCHIM=MyValue(tagValues[6]);
            TempCHIMN="";
            // Joins tag fields 7..36 back into one ';'-terminated string, so thirty table values
            // travel as TempCHIM.
            for(int i=0;i<30;i++)
            {
                TempCHIMN=TempCHIMN+tagValues[i+7]+";";
            }
            TempCHIM=TempCHIMN;
            // привязка интерфейса(редакторы)
            editProc = (EditText) myform.findViewById(R.id.editPeriodGlv);
            editSub =  (EditText) myform.findViewById(R.id.editSub);
            editMin  = (EditText) myform.findViewById(R.id.editMin);
            editAdd  = (EditText) myform.findViewById(R.id.editAdd);
            editTime = (EditText) myform.findViewById(R.id.editTime);
            editPeriod = (EditText) myform.findViewById(R.id.editPeriod);
            // привязка интерфейса(*свичи)
            switchNastr = (Switch) myform.findViewById(R.id.switchNastr);
            checkBoxKube = (CheckBox) myform.findViewById(R.id.checkBoxKube);
            checkBoAutoNastr = (CheckBox) myform.findViewById(R.id.checkBoxAutoNastr);
            // Starting unchecked means ContolInterface, run at the end of setup, opens with the
            // settings controls disabled.
            switchNastr.setChecked(false);
            //привязка кнопок
            btnPlusProc = (Button) myform.findViewById(R.id.buttonPlusProc);
            btnMinusProc = (Button) myform.findViewById(R.id.buttonMinusPeriodGlv);
            btnPlus10Proc = (Button) myform.findViewById(R.id.buttonPlusPeriodGlv);
            btnMinus10Proc = (Button) myform.findViewById(R.id.buttonMinus10Proc);
            btnPlusSub = (Button) myform.findViewById(R.id.buttonPlusSub);
            btnMinusSub = (Button) myform.findViewById(R.id.buttonMinusSub);
            btnPlusMin = (Button) myform.findViewById(R.id.buttonPlusMin);
            btnMinusMin = (Button) myform.findViewById(R.id.buttonMinusMin);
            btnPlusTime = (Button) myform.findViewById(R.id.buttonPlusTime);
            btnMinusTime = (Button) myform.findViewById(R.id.buttonMinusTime);
            btnMinusAdd = (Button) myform.findViewById(R.id.buttonMinusAdd);
            btnPlusAdd = (Button) myform.findViewById(R.id.buttonPlusAdd);
            btnPlusPeriod = (Button) myform.findViewById(R.id.buttonPlusPeriod);
            btnMinusPeriod = (Button) myform.findViewById(R.id.buttonMinusPeriod);
            btnNastrTable = (Button) myform.findViewById(R.id.buttonNastrTable);

            // *************************** СОЗДАНИЕ листенеров нажатия кнопок *******************************
            View.OnClickListener oclBtnBTN = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
//обновляем поля ввода
                ProcChimSR=MyValue(editProc.getText().toString());
                DecrementCHIM=MyValue(editSub.getText().toString());
                minProcChimOtbSR=MyValue(editMin.getText().toString());
                IncrementCHIM=MyValue(editAdd.getText().toString());
                TimeAutoIncCHIM=MyValue(editTime.getText().toString());
                timeChimRectOtbSR=MyValue(editPeriod.getText().toString());

//-----------------------------------------------------------------------------------------------------------
// настройка характеристики
                    switch (v.getId())
                    {
                        case R.id.buttonPlusProc:
                            ProcChimSR=ProcChimSR+1;
                            break;

                        case R.id.buttonMinusPeriodGlv:
                            ProcChimSR=ProcChimSR-1;
                            break;

                        case R.id.buttonPlusPeriodGlv:
                            ProcChimSR=ProcChimSR+10;
                            break;

                        case R.id.buttonMinus10Proc:
                            ProcChimSR=ProcChimSR-10;
                            break;

                        case R.id.buttonPlusSub:
                            DecrementCHIM=DecrementCHIM+1;
                            break;

                        case R.id.buttonMinusSub:
                            DecrementCHIM=DecrementCHIM-1;
                            break;

                        case R.id.buttonPlusAdd:
                            IncrementCHIM=IncrementCHIM+1;
                            break;

                        case R.id.buttonMinusAdd:
                            IncrementCHIM=IncrementCHIM-1;
                            break;

                        case R.id.buttonPlusTime:
                            TimeAutoIncCHIM=TimeAutoIncCHIM+1;
                            break;

                        case R.id.buttonMinusTime:
                            TimeAutoIncCHIM=TimeAutoIncCHIM-1;
                            break;

                        case R.id.buttonPlusMin:
                            minProcChimOtbSR=minProcChimOtbSR+1;
                            break;

                        case R.id.buttonMinusMin:
                            minProcChimOtbSR=minProcChimOtbSR-1;
                            break;

                        case R.id.buttonPlusPeriod:
                            timeChimRectOtbSR=timeChimRectOtbSR+1;
                            break;

                        case R.id.buttonMinusPeriod:
                            timeChimRectOtbSR=timeChimRectOtbSR-1;
                            break;

                        // Opens the table without calling ControlValue on its result; the new
                        // count and table arrive later through okClickedTable or onActivityResult.
                        case R.id.buttonNastrTable://таблица наст коэфициентов
                            openTableCHIM();
                            break;
                        default:break;
                    }
//конец настройки таблицы настроечных коэф для кубаСР
                    ContolInterface();
                }
            };
//настраиваем листенеры
            btnPlusProc.setOnClickListener(oclBtnBTN);
            btnPlus10Proc.setOnClickListener(oclBtnBTN);
            btnMinusProc.setOnClickListener(oclBtnBTN);
            btnMinus10Proc.setOnClickListener(oclBtnBTN);
            btnPlusSub.setOnClickListener(oclBtnBTN);
            btnPlusAdd.setOnClickListener(oclBtnBTN);
            btnMinusSub.setOnClickListener(oclBtnBTN);
            btnMinusAdd.setOnClickListener(oclBtnBTN);
            btnPlusTime.setOnClickListener(oclBtnBTN);
            btnMinusTime.setOnClickListener(oclBtnBTN);
            btnPlusMin.setOnClickListener(oclBtnBTN);
            btnMinusMin.setOnClickListener(oclBtnBTN);
            btnMinusPeriod.setOnClickListener(oclBtnBTN);
            btnPlusPeriod.setOnClickListener(oclBtnBTN);
            btnNastrTable.setOnClickListener(oclBtnBTN);
            switchNastr.setOnClickListener(oclBtnBTN);
            checkBoxKube.setOnClickListener(oclBtnBTN);

            // A change of the switch state, whether by touch or by setChecked, reruns the button
            // handler, so enabling follows the switch.
            switchNastr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Runs before the click listener: the editors are read first, so typed values stay.
                    oclBtnBTN.onClick(buttonView);
                }
            });

//конец листенера кнопок

//настройка листенера редакторов
            TextView.OnEditorActionListener myEditorActionListener = new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reads only the editor whose action fired, then ControlValue clamps it and
                    // rewrites every editor. Unlike a button click, this does not change which
                    // controls are enabled.
                    switch (v.getId())
                    {
                        case R.id.editPeriodGlv:
                            ProcChimSR=MyValue(editProc.getText().toString());
                            break;

                        case R.id.editSub:
                            DecrementCHIM=MyValue(editSub.getText().toString());
                            break;

                        // This case continues into the editAdd case, so an action on editMin also
                        // re-reads editAdd.
                        case R.id.editMin:
                            minProcChimOtbSR=MyValue(editMin.getText().toString());
                        case R.id.editAdd:
                            IncrementCHIM=MyValue(editAdd.getText().toString());
                            break;

                        case R.id.editTime:
                            TimeAutoIncCHIM=MyValue(editTime.getText().toString());
                            break;
                        case R.id.editPeriod:
                            timeChimRectOtbSR=MyValue(editPeriod.getText().toString());
                        default:break;

                    }
                    ControlValue();
                    // Returning true marks the editor action as handled.
                    return true;
                }
            };
//настраиваем листенер на редакторы
            editProc.setOnEditorActionListener(myEditorActionListener);
            editSub.setOnEditorActionListener(myEditorActionListener);
            editMin.setOnEditorActionListener(myEditorActionListener);
            editAdd.setOnEditorActionListener(myEditorActionListener);
            editTime.setOnEditorActionListener(myEditorActionListener);
            editPeriod.setOnEditorActionListener(myEditorActionListener);

//конец листенера редакторов

// блок показа установленных настроечных коэфициэнтов
        SetInterface();
        ContolInterface();
// конец блока показа установленных настроечных коэфициэнтов
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }


        // OK is routed to this class's onClick; Cancel has no listener and only closes the dialog.
        // The dialog is built even if the setup above threw.
        return bld.setView(myform )
                .setPositiveButton(android.R.string.ok,this)
                .setNegativeButton(android.R.string.cancel,null)
                .create();
    }

    //---------------------- методы вызываемые другими диалоговыми окнами ------------

    public void okClickedTable(double newCntCHIM,String newTempCHIM)
    {
        // Stores the table result as given, without clamping and without refreshing the
        // checkboxes.
        CntCHIM=newCntCHIM;
        TempCHIM=newTempCHIM;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result replaces the count and table
        // from the CntCHIM and TempCHIM extras. The count defaults to 0 when the extra is absent.
        if (resultCode== Activity.RESULT_OK)
        {
            CntCHIM=data.getDoubleExtra("CntCHIM",0);
            TempCHIM=data.getStringExtra("TempCHIM");
            SetInterface();
        }
    }




    @Override
    public void onClick(DialogInterface dialog, int which) {
// здесь обработка ок
        ProcChimSR=MyValue(editProc.getText().toString());
        DecrementCHIM=MyValue(editSub.getText().toString());
        minProcChimOtbSR=MyValue(editMin.getText().toString());
        IncrementCHIM=MyValue(editAdd.getText().toString());
        TimeAutoIncCHIM=MyValue(editTime.getText().toString());
        timeChimRectOtbSR=MyValue(editPeriod.getText().toString());
        ControlValue();

        // Converts back to the tag's units, period times 100 and time times 60. With period 12 and
        // time 5, this sends 1200 and 300.
        timeChimRectOtbSRN=timeChimRectOtbSR*100;
        TimeAutoIncCHIMN=TimeAutoIncCHIM*60;
        ((RectificationActivity)getActivity()).okClickedSR((int)ProcChimSR,
                (int)DecrementCHIM,
                (int)minProcChimOtbSR,
                (int)IncrementCHIM,
                (int)TimeAutoIncCHIMN,
                (int)timeChimRectOtbSRN, (int) CntCHIM, TempCHIM,switchNastr.isChecked());//вызов метода родительского активити
    }





    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only delegates to the base class; nothing is sent to the activity when the dialog is
        // dismissed.
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only delegates to the base class, so edited values are dropped and
        // okClickedSR is not called.
        super.onCancel(dialog);
    }


    public interface OnLinkItemSelectedListener
    {
        /**
         * Callback that receives a single link string.
         */
        void onItemSelected(String link);
    }




}
