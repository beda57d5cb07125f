/*
 * Builds an AlertDialog for the two times tempStab and tempReStab, scaling layout children by
 * intent extras. Both values come from the semicolon-separated fragment tag. A negative tempStab
 * selects the absolute radio and is held as a positive number while the dialog is open. Plus and
 * minus buttons step by 60, the checkbox switches tempReStab between 0 and a nonzero value, and
 * ControlValue clamps both values and writes them back. OK rereads the fields, clamps, restores
 * the negative sign for absolute mode, and calls okClickedTimeStab on RectificationActivity.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogEditStabRect extends DialogFragment implements DialogInterface.OnClickListener {
    private View form = null;
    public String NameParam;
    String myTag;

    //Время стабилизации
    int NumStr;
    /**
     * While the dialog is open, tempStab is non-negative and the sign is carried by
     * radioButtonTimeAbs instead; tempReStab of 0 means the checkbox is off.
     */
    double tempStab,tempReStab;
    Button btnPlusTimeStab,btnMinusTimeStab,btnPlusTimeReStab,btnMinusTimeReStab;
    EditText Stab,ReStab;
    RadioButton radioButtonTimeAbs,radioButtonTimeDiff;
    CheckBox checkBoxReStab;

    /**
     * Parses with either decimal separator; empty, null or unparsable text gives 0.
     */
    public double MyValue(String MyString) {
        try {
            return Double.parseDouble(MyString.replace(",","."));
        } catch (Exception e) {
            try {
                return Double.parseDouble(MyString.replace(".", ","));
            } catch (Exception e1) {
                e.printStackTrace();
                return 0;
            }
        }

    }
    /**
     * Clamps tempStab to 0..65000 and tempReStab to -18000..32000. The checkbox is then derived
     * from the value rather than the reverse, so stepping tempReStab from 60 down to 0 unchecks it
     * and disables its field and buttons.
     */
    public void ControlValue() {
        if (tempStab < 0) tempStab= 0;
        if (tempStab > 65000) tempStab = 65000;
        if (tempReStab < -18000) tempReStab= -18000;
        if (tempReStab > 32000) tempReStab = 32000;

        if (tempReStab == 0)  checkBoxReStab.setChecked(false);
        else checkBoxReStab.setChecked(true);
        if  (checkBoxReStab.isChecked()) {
            ReStab.setEnabled(true);
            btnPlusTimeReStab.setEnabled(true);
            btnMinusTimeReStab.setEnabled(true);
        } else {
            ReStab.setEnabled(false);
            btnPlusTimeReStab.setEnabled(false);
            btnMinusTimeReStab.setEnabled(false);
        }

        // With 0 digits any fraction is rounded for display, so a typed 90.5 is shown and later
        // reread as 91.
        Stab.setText(MyFormat(Double.valueOf(tempStab),0));
        ReStab.setText(MyFormat(Double.valueOf(tempReStab),0));
    }
    /**
     * Every refresh goes through ControlValue, so the checkbox, enabled states and field texts
     * always follow the clamped values.
     */
    public void ControlInterface() {
        ControlValue();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        LayoutInflater adbInflater = getActivity().getLayoutInflater();
        RelativeLayout DialogLayout = (RelativeLayout) adbInflater.inflate(R.layout.input_editstab_rect,null,false);

        int fontProc =  getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
        int wPixels =   getActivity().getIntent().getIntExtra("wPixels",  100);
        //пройдемся по всем элементам разметки
        for (int i=0; i<DialogLayout.getChildCount(); i++) {
            try {
                TextView tv = (TextView) DialogLayout.getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                //Пересчет разрешения
                if (params.leftMargin > 0)params.leftMargin = params.leftMargin * wPixels / wOriginal;
                if (params.topMargin > 0) params.topMargin = params.topMargin * wPixels / wOriginal;
                if (params.width > 0) params.width = params.width * wPixels / wOriginal;
                if (params.height > 0 ) params.height = params.height * wPixels / wOriginal;
                //Шрифт
                float ktextSize = tv.getTextSize() ;
                if (ktextSize > 0) {
                    ktextSize = (int) (ktextSize * (double)wPixels * (double)fontProc / (double)(wOriginal * 100));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ktextSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        form = DialogLayout;
        try{
            //Тег: время стабилизации;время повторной стабилизации
            NameParam = getString(R.string.textNastrTimeStab);
            // Padding keeps myParam[1] present even for a one-value tag: "1800" gives tempStab
            // 1800 and tempReStab 0.
            myTag = this.getTag() + ";0;0;0;0;0;0";
            String[] myParam = myTag.split(";");
            tempStab =  MyValue(myParam[0]);
            tempReStab =  MyValue(myParam[1]);

            Stab =  (EditText)  form.findViewById(R.id.editStab);
            ReStab =  (EditText)  form.findViewById(R.id.editReStab);

            btnPlusTimeStab = (Button) form.findViewById(R.id.buttonPlusTimeStab);
            btnMinusTimeStab = (Button) form.findViewById(R.id.buttonMinusTimeStab);
            btnPlusTimeReStab = (Button) form.findViewById(R.id.buttonPlusTimeReStab);
            btnMinusTimeReStab = (Button) form.findViewById(R.id.buttonMinusTimeReStab);
            radioButtonTimeAbs = (RadioButton) form.findViewById(R.id.radioButtonTimeAbs);
            radioButtonTimeDiff = (RadioButton) form.findViewById(R.id.radioButtonTimeDiff);
            checkBoxReStab = (CheckBox) form.findViewById(R.id.checkBoxReStab);



            // The sign must be removed before ControlInterface runs at the end of this block,
            // because ControlValue would clamp a negative tempStab to 0. For example, a tag of
            // "-1800;0" checks absolute and shows 1800.
            if (tempStab < 0) {
                radioButtonTimeAbs.setChecked(true);
                radioButtonTimeDiff.setChecked(false);
                tempStab = -tempStab;
            } else {
                radioButtonTimeAbs.setChecked(false);
                radioButtonTimeDiff.setChecked(true);
            }

            OnClickListener BtnListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Обновляем значения из полей.
                    tempStab =  MyValue(Stab.getText().toString());
                    tempReStab =  MyValue(ReStab.getText().toString());
                    switch (v.getId()) {
                        case R.id.buttonMinusTimeReStab:tempReStab=tempReStab-60;break;
                        case R.id.buttonMinusTimeStab:tempStab=tempStab-60;break;
                        case R.id.buttonPlusTimeReStab:tempReStab=tempReStab+60;break;
                        case R.id.buttonPlusTimeStab:tempStab=tempStab+60;break;

                        // The checkbox has already toggled when the click arrives. Checking it
                        // with tempReStab 0 sets 3600, so ControlValue keeps it checked.
                        // Unchecking sets 0, so ControlValue keeps it unchecked.
                        case R.id.checkBoxReStab:
                            //Если включили повторную стабилизацию
                            if (checkBoxReStab.isChecked()) {
                                if (tempReStab == 0) tempReStab =  3600;
                            } else
                                tempReStab =  0;
                            break;

                        // The two radios are kept mutually exclusive here by hand; clicking one
                        // clears the other.
                        case R.id.radioButtonTimeAbs:if (radioButtonTimeAbs.isChecked()) radioButtonTimeDiff.setChecked(false);
                                                        else radioButtonTimeDiff.setChecked(true);
                            break;
                        case R.id.radioButtonTimeDiff:if (radioButtonTimeDiff.isChecked()) radioButtonTimeAbs.setChecked(false);
                                                        else radioButtonTimeAbs.setChecked(true);
                            break;
                    }
                    ControlInterface();
                }
            };
            btnPlusTimeStab.setOnClickListener(BtnListener);
            btnMinusTimeStab.setOnClickListener(BtnListener);
            btnPlusTimeReStab.setOnClickListener(BtnListener);
            btnMinusTimeReStab.setOnClickListener(BtnListener);
            checkBoxReStab.setOnClickListener(BtnListener);
            radioButtonTimeAbs.setOnClickListener(BtnListener);
            radioButtonTimeDiff.setOnClickListener(BtnListener);

            // Only the field whose editor action fired is reread before clamping; returning true
            // consumes the action.
            TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case R.id.editStab: tempStab =  MyValue(Stab.getText().toString());break;
                        case R.id.editReStab: tempReStab =  MyValue(ReStab.getText().toString());break;
                    }
                    ControlValue();
                    return true;
                }
            };
            Stab.setOnEditorActionListener(editListener);
            ReStab.setOnEditorActionListener(editListener);
            // Runs after the sign flip and listener setup so the fields show the clamped tag
            // values from the start.
            ControlInterface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad.setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
    /**
     * A time of 1800 with absolute checked is sent as -1800, matching how the tag encodes absolute
     * mode.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Обновляем значения из полей.
        tempStab =  MyValue(Stab.getText().toString());
        tempReStab =  MyValue(ReStab.getText().toString());
        ControlValue();
        if (radioButtonTimeAbs.isChecked()) {
            tempStab = -tempStab;
        }
        ((RectificationActivity) getActivity()).okClickedTimeStab(tempStab,tempReStab);
    }

    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog);    }
    @Override
    public void onCancel(DialogInterface dialog) {      super.onCancel(dialog);    }

    /**
     * Supports 0, 1 or 2 decimals in the default locale; other counts or a formatting error give
     * "0".
     */
    public String MyFormat(Double A,int digits) {
        try{
            if (digits == 0)return String.format("%.0f", A);
            else
            if (digits == 1)return String.format("%.1f", A);
            else
            if (digits == 2)return String.format("%.2f", A);
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
    public interface OnLinkItemSelectedListener {
        void onItemSelected(String link);
    }
}
