/*
 * A dialog for editing two numbers, a temperature and a time, plus an on/off switch, and handing
 * them to the host activity. The starting values come from the fragment tag, read as
 * semicolon-separated fields. Every button and editor handler does the same three steps: re-read
 * the text fields into the shared fields ValueTemp and ValueTime, change them, then let
 * ControlValue clamp them and write them back. The OK button clamps once more and passes the
 * truncated integers to BeerActivity.okClickedPause.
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
import android.widget.Switch;
import android.widget.TextView;

public class CustomDialogPause extends DialogFragment  implements DialogInterface.OnClickListener {
    private View form=null;
    Button btnPlusTemp, btnMinusTemp, btnPlusTime, btnMinusTime;
    Button btnPlusTemp10, btnMinusTemp10, btnPlusTime10, btnMinusTime10;
    EditText EditValueTemp, EditValueTime;
    /**
     * State shared by every handler: ValueTemp is clamped to 0..100 and ValueTime to 0..250;
     * ValueCheck is 0 when the switch is on and 1 when it is off.
     */
    double ValueTemp, ValueTime, ValueCheck;
    String Value;
    String myTag;
    Switch swithEndPause;
    double ValueAdd, ValueDivide, ValueMax = 0, ValueMin = 0;
    public String NameParam;
    boolean ValueEnd = false;


    /**
     * Tries dot as the decimal separator first (input "12,5" gives 12.5), then comma; if both
     * parses fail, or Value is null, the result stays 0 and the first exception is printed.
     */
    public double MyValue (String Value)
    {
        double MyValue = 0;
        try {
            MyValue = Double.valueOf(Value.replace(",", "."));
         }
            catch (Exception e) {
                try {
                    MyValue = Double.valueOf(Value.replace(".", ","));
                    }
                    catch (Exception E) {
                        e.printStackTrace();
                }
            }
        return MyValue;
    }

    /**
     * Clamping writes the values back into both fields, so the user sees the corrected number,
     * e.g. a time of 260 becomes "250".
     */
    public void ControlValue ()
    {
        if (ValueTemp < 0) ValueTemp = 0;
        if (ValueTime < 0) ValueTime = 0;
        if (ValueTemp > 100) ValueTemp = 100;
        if (ValueTime > 250) ValueTime = 250;
        EditValueTime.setText(MyFormat(ValueTime, 0));
        EditValueTemp.setText(MyFormat(ValueTemp, 1));
    }

    /**
     * Any nonzero ModeFormat gives one decimal (37.46 gives "37.5"), zero gives none;
     * String.format uses the default locale, so the separator may be a comma, which MyValue has to
     * accept when the text is read back.
     */
    public String MyFormat (Double Value, int ModeFormat)
    {
        String result = "";
        try {
        if (Math.abs(ModeFormat)>0) result = (String.format("%.1f", Value));
        else result = (String.format("%.0f", Value));
        }
        catch (Exception e){
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int fontProc, wOriginal, wPixels;
        float fTextSize;
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());        
        LayoutInflater inflater=getActivity().getLayoutInflater();
        RelativeLayout layoutDialog=(RelativeLayout)inflater.inflate(R.layout.input_pause, null, false);
        fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
        wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
        // Scales each child from a design width wOriginal to the real width wPixels, e.g. a
        // leftMargin of 20 with 720 and 1080 gives 30; the multiply comes before the integer
        // divide so precision is not lost, and only positive sizes change, so MATCH_PARENT and
        // WRAP_CONTENT keep their negative codes.
        for(int i = 0; i < layoutDialog.getChildCount(); i++) {
            try {
                TextView child = (TextView) layoutDialog.getChildAt(i);
                int startX = ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin;
                if (startX > 0) ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin = startX * wPixels / wOriginal;
                int startY = ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin;
                if (startY > 0) ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin = startY * wPixels / wOriginal;
                int dw = ((RelativeLayout.LayoutParams) child.getLayoutParams()).width;
                if (dw > 0) ((RelativeLayout.LayoutParams) child.getLayoutParams()).width = dw * wPixels / wOriginal;
                int dh = ((RelativeLayout.LayoutParams) child.getLayoutParams()).height;
                if (dh > 0) ((RelativeLayout.LayoutParams) child.getLayoutParams()).height = dh * wPixels / wOriginal;
                // The text size is also scaled by fontProc percent and then truncated: 30 px with
                // 1080/720 and fontProc 110 gives 49.5, which becomes 49. A child that is not a
                // TextView fails the cast, is caught, and is left unscaled.
                double textSize = child.getTextSize();
                if (textSize > 0) {
                    fTextSize = (int) (textSize * wPixels * fontProc / (wOriginal * 100));
                    child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        form = layoutDialog;
        try {
            // Six "0" fields are appended so atributes[1] to atributes[3] exist even when the tag
            // carries only a name: "Pause;65" reads as temp 65, time 0, check 0. A null tag
            // becomes the text "null".
            myTag = getTag()+";0;0;0;0;0;0";
            String[] atributes = myTag.split(";");
            NameParam = atributes[0];
            ValueTemp = MyValue(atributes[1]);
            ValueTime = MyValue(atributes[2]);
            ValueCheck = MyValue(atributes[3]);
            // The step is 1, so the ten-step buttons move a value by 10.
            ValueAdd = 1;
            ValueMin = 0;
            ValueMax = 100;
            EditValueTemp = (EditText) form.findViewById(R.id.editTemp);
            EditValueTime = (EditText) form.findViewById(R.id.editTime);
            EditValueTemp.setText(MyFormat(ValueTemp, 1));
            EditValueTime.setText(MyFormat(ValueTime, 0));
            btnPlusTemp = (Button) form.findViewById(R.id.buttonPlusTemp);
            btnMinusTemp = (Button) form.findViewById(R.id.buttonMinusTemp);
            btnPlusTemp10 = (Button) form.findViewById(R.id.buttonPlusTemp10);
            btnMinusTemp10 = (Button) form.findViewById(R.id.buttonMinusTemp10);
            btnPlusTime = (Button) form.findViewById(R.id.buttonPlusTime);
            btnMinusTime = (Button) form.findViewById(R.id.buttonMinusTime);
            btnPlusTime10 = (Button) form.findViewById(R.id.buttonPlusTime10);
            btnMinusTime10 = (Button) form.findViewById(R.id.buttonMinusTime10);
            // A check value of 0 turns the switch on; onClick maps it back the same way.
            swithEndPause = (Switch) form.findViewById(R.id.switchEndPause);

            // Значение
            swithEndPause.setChecked((ValueCheck == 0) ? true : false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Re-reading both fields before applying the step keeps text the user typed but did not
        // confirm. Example: the temp field holds "95", the +10 button gives 105, and ControlValue
        // writes "100.0".
        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueTemp =  MyValue(EditValueTemp.getText().toString());
                ValueTime =  MyValue(EditValueTime.getText().toString());
                switch (v.getId()) {
                    case R.id.buttonPlusTemp:
                        ValueTemp = ValueTemp + ValueAdd;
                        break;
                    case R.id.buttonPlusTemp10:
                        ValueTemp = ValueTemp + 10*ValueAdd;
                        break;
                    case R.id.buttonMinusTemp:
                        ValueTemp = ValueTemp - ValueAdd;
                        break;
                    case R.id.buttonMinusTemp10:
                        ValueTemp = ValueTemp - 10*ValueAdd;
                        break;
                    case R.id.buttonPlusTime:
                        ValueTime = ValueTime + ValueAdd;
                        break;
                    case R.id.buttonPlusTime10:
                        ValueTime = ValueTime + 10*ValueAdd;
                        break;
                    case R.id.buttonMinusTime:
                        ValueTime = ValueTime - ValueAdd;
                        break;
                    case R.id.buttonMinusTime10:
                        ValueTime = ValueTime - 10*ValueAdd;
                        break;
                }
                ControlValue ();
            }
        };


        // вызываем обработчик на восемь кнопок
        btnPlusTemp.setOnClickListener(oclBtnOk);
        btnPlusTemp10.setOnClickListener(oclBtnOk);
        btnMinusTemp.setOnClickListener(oclBtnOk);
        btnMinusTemp10.setOnClickListener(oclBtnOk);
        btnPlusTime.setOnClickListener(oclBtnOk);
        btnPlusTime10.setOnClickListener(oclBtnOk);
        btnMinusTime.setOnClickListener(oclBtnOk);
        btnMinusTime10.setOnClickListener(oclBtnOk);

        // добаляем на два поля EditText обработчик

        TextView.OnEditorActionListener editIptLstn = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the field that fired is re-parsed, but both fields are reformatted.
                // Returning true reports every editor action as handled.
                switch (v.getId()) {
                    case R.id.editTemp:
                        ValueTemp =  MyValue(EditValueTemp.getText().toString());
                        break;
                    case R.id.editTime:
                        ValueTime =  MyValue(EditValueTime.getText().toString());
                        break;
                }
                ControlValue ();
                return true;
            }
        };


        // Устанавливаем обработчики
        EditValueTime.setOnEditorActionListener(editIptLstn);
        EditValueTemp.setOnEditorActionListener(editIptLstn);


        // The positive button calls this fragment's onClick; the negative button has no listener,
        // so cancelling just closes the dialog without telling the host.
        return builder.setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

     public interface OnLinkItemSelectedListener{
            abstract void onItemSelected(String item);
        }

        /**
         * Only the positive button is wired here, so which is not checked. Values are re-read and
         * clamped because the user may have typed without confirming. The casts to int truncate
         * (37.9 gives 37), and the switch maps back to 0 when on and 1 when off. The host activity
         * must be a BeerActivity, or the cast throws.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // берем входные значения
            ValueTemp =  MyValue(EditValueTemp.getText().toString());
            ValueTime =  MyValue(EditValueTime.getText().toString());
            ControlValue ();
            // ValueCheck
            if (swithEndPause.isChecked()) ValueCheck = 0; else ValueCheck = 1;
            ((BeerActivity)getActivity()).okClickedPause((int)ValueTemp,(int)ValueTime,(int)ValueCheck);
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

        }

    }
