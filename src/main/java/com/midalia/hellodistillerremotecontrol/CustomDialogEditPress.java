/*
 * Builds an AlertDialog for editing PressAtm, TimePress, ProcCorrPress1 and ProcCorrPress2,
 * scaling every layout child by intent extras first. PressAtm and TimePress are seeded from the
 * semicolon-separated fragment tag, and the two ProcCorr values from the activity intent. Each
 * button, radio or switch click rereads all four fields, applies a step of 1, and calls
 * ContolInterface. That call clamps the values, rewrites the fields and enables or disables the
 * controls by the switch. OK does the same read and clamp, stores the ProcCorr values back in the
 * intent, and passes PressAtm, TimePress and the switch state to the host activity's
 * okClickedPressAtm.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogEditPress extends DialogFragment implements DialogInterface.OnClickListener {
    private View form = null;
    public String NameParam;
    String myTag;

    //Параметры коррекции давления
    int PressAtm,TimePress,ProcCorrPress1,ProcCorrPress2;

    /**
     * Filled in by onCreateDialog; ControlValue and ContolInterface dereference these, so they
     * must not run before the findViewById calls succeed.
     */
    Button buttonPlusAtm,buttonMinusAtm,buttonPlusTime,buttonMinusTime,buttonPlusProc1,buttonMinusProc1,buttonPlusProc2,buttonMinusProc2;
    EditText EditPressAtm,EditTimePress,EditProc1,EditProc2;
    RadioButton radioPressBMP280,radioPressManual,radioPressNone;
    Switch switchNastrPressAtm;

    /**
     * Tries the text with commas turned into dots, then with dots turned into commas, so "12,5"
     * and "12.5" both give 12.5. Text that fails both, such as "" or "abc", prints the first
     * exception and gives 0. Null also gives 0, because both replace calls throw inside the try
     * blocks.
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
     * Clamps PressAtm to 640..820 and TimePress to 0..254, then applies the selected mode.
     * ProcCorrPress1 and ProcCorrPress2 are written back unclamped.
     */
    public void ControlValue() {
        if (PressAtm < 640) PressAtm = 640;
        if (PressAtm > 820) PressAtm = 820;
        if (TimePress < 0) TimePress = 0;
        if (TimePress > 254) TimePress = 254;

        // Manual mode keeps TimePress only within 5..25 and otherwise resets it to 25, so 3 or 40
        // both become 25. BMP280 raises anything below 30 to 30, and none forces 0.
        if (radioPressManual.isChecked()) if (TimePress > 25 || TimePress < 5) TimePress = 25;
        if (radioPressNone.isChecked()) TimePress = 0;
        if (radioPressBMP280.isChecked()) if (TimePress < 30) TimePress = 30;

        // Writing the clamped values back makes the fields the source of truth, because every
        // listener rereads them before changing anything.
        EditPressAtm.setText(MyFormat(Double.valueOf(PressAtm),0));
        EditTimePress.setText(MyFormat(Double.valueOf(TimePress),0));
        EditProc1.setText(MyFormat(Double.valueOf(ProcCorrPress1),0));
        EditProc2.setText(MyFormat(Double.valueOf(ProcCorrPress2),0));
    }
    /**
     * The switch gates the time, mode and ProcCorr controls only; the PressAtm field and its plus
     * and minus buttons stay enabled either way.
     */
    public void ContolInterface() {
        ControlValue();
        if (switchNastrPressAtm.isChecked()) {
            buttonMinusTime.setEnabled(true);
            buttonPlusTime.setEnabled(true);
            EditTimePress.setEnabled(true);
            radioPressBMP280.setEnabled(true);
            radioPressManual.setEnabled(true);
            radioPressNone.setEnabled(true);
            buttonPlusProc1.setEnabled(true);
            buttonMinusProc1.setEnabled(true);
            buttonPlusProc2.setEnabled(true);
            buttonMinusProc2.setEnabled(true);
            EditProc1.setEnabled(true);
            EditProc2.setEnabled(true);
        } else {
            buttonMinusTime.setEnabled(false);
            buttonPlusTime.setEnabled(false);
            EditTimePress.setEnabled(false);
            radioPressBMP280.setEnabled(false);
            radioPressManual.setEnabled(false);
            radioPressNone.setEnabled(false);
            buttonPlusProc1.setEnabled(false);
            buttonMinusProc1.setEnabled(false);
            buttonPlusProc2.setEnabled(false);
            buttonMinusProc2.setEnabled(false);
            EditProc1.setEnabled(false);
            EditProc2.setEnabled(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        LayoutInflater adbInflater = getActivity().getLayoutInflater();
        // Inflated without a parent, so the layout params keep the sizes from the layout file
        // until the loop below rescales them.
        RelativeLayout DialogLayout = (RelativeLayout) adbInflater.inflate(R.layout.input_edit_press,null,false);

        // Each extra defaults to 100, so an intent without them gives a scale factor of 100/100 =
        // 1 and leaves sizes and fonts unchanged.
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
                // Vertical values use wPixels over wOriginal too, with integer division: topMargin
                // 40, wPixels 1080, wOriginal 720 gives 60.
                if (params.topMargin > 0) params.topMargin = params.topMargin * wPixels / wOriginal;
                // Integer math multiplies before dividing, so a width of 100 with wPixels 1080 and
                // wOriginal 720 gives 150.
                if (params.width > 0) params.width = params.width * wPixels / wOriginal;
                if (params.height > 0 ) params.height = params.height * wPixels / wOriginal;
                //Шрифт
                float ktextSize = tv.getTextSize() ;
                if (ktextSize > 0) {
                    // Text is scaled by width and by fontProc percent, then truncated: 30px with
                    // wPixels 1080, fontProc 100 and wOriginal 720 gives 30*1080*100/72000 = 45px.
                    ktextSize = (int) (ktextSize * (double)wPixels * (double)fontProc / (double)(wOriginal * 100));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ktextSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        form = DialogLayout;
        try{
            // Padding the tag guarantees at least two fields after split. A tag "760;40" yields
            // 760 and 40. A null tag becomes "null;0;...", which parses to 0 and is later clamped
            // to 640.
            myTag = this.getTag() + ";0;0;0;0;0;0";
            String[] myParam = myTag.split(";");
            PressAtm =  (int) MyValue(myParam[0]);
            TimePress =  (int) MyValue(myParam[1]);

            ProcCorrPress1 = getActivity().getIntent().getIntExtra("ProcCorrPress1",0); //0 - не загружены значения
            ProcCorrPress2 = getActivity().getIntent().getIntExtra("ProcCorrPress2",0); //0 - не загружены значения

            EditTimePress =  (EditText)  form.findViewById(R.id.editTimePress);
            EditPressAtm =  (EditText)  form.findViewById(R.id.editPressAtm);

            buttonPlusProc1 = (Button) form.findViewById(R.id.buttonPlusProc1);
            buttonPlusProc2 = (Button) form.findViewById(R.id.buttonPlusProc2);
            buttonMinusProc1 = (Button) form.findViewById(R.id.buttonMinusProc1);
            buttonMinusProc2 = (Button) form.findViewById(R.id.buttonMinusProc2);
            EditProc1 = (EditText) form.findViewById(R.id.editProc1);
            EditProc2 = (EditText) form.findViewById(R.id.editProc2);

            buttonPlusTime = (Button) form.findViewById(R.id.buttonPlusTime);
            buttonMinusTime = (Button) form.findViewById(R.id.buttonMinusTime);
            buttonPlusAtm = (Button) form.findViewById(R.id.buttonPlusAtm);
            buttonMinusAtm = (Button) form.findViewById(R.id.buttonMinusAtm);

            radioPressBMP280 = (RadioButton) form.findViewById(R.id.radioPressBMP280);
            radioPressManual =  (RadioButton) form.findViewById(R.id.radioPressManual);
            radioPressNone =  (RadioButton) form.findViewById(R.id.radioPressNone);
            switchNastrPressAtm = (Switch) form.findViewById(R.id.switchNastrPressAtm);

            // The starting mode is inferred from the tag's time: 30 or more selects BMP280, 1..29
            // selects manual, and 0 or less selects none. For example, 40 selects BMP280.
            if (TimePress >= 30) radioPressBMP280.setChecked(true);
            else if (TimePress > 0) radioPressManual.setChecked(true);
            else radioPressNone.setChecked(true);


            // Reads the text fields first so typed but unconfirmed values are kept, then applies
            // a step of 1 and re-clamps. Radio buttons and the switch match no case, so clicking
            // them only re-clamps under the newly selected mode; for example, choosing none zeroes
            // the time.
            OnClickListener BtnListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Обновляем значения из полей.
                    PressAtm =  (int) MyValue(EditPressAtm.getText().toString());
                    TimePress =  (int) MyValue(EditTimePress.getText().toString());
                    ProcCorrPress1 =  (int) MyValue(EditProc1.getText().toString());
                    ProcCorrPress2 =  (int) MyValue(EditProc2.getText().toString());
                    // Ids not listed here fall through with no step, so that click only re-clamps.
                    switch (v.getId()) {
                        case R.id.buttonPlusAtm:PressAtm++;break;
                        case R.id.buttonMinusAtm:PressAtm--;break;
                        case R.id.buttonPlusTime:TimePress++;break;
                        case R.id.buttonMinusTime:TimePress--;break;
                        case R.id.buttonPlusProc1:ProcCorrPress1++;break;
                        case R.id.buttonPlusProc2:ProcCorrPress2++;break;
                        case R.id.buttonMinusProc1:ProcCorrPress1--;break;
                        case R.id.buttonMinusProc2:ProcCorrPress2--;break;
                    }
                    // A step past a bound is undone here; for example, PressAtm 820 plus one gives
                    // 821, which ControlValue clamps back to 820.
                    ContolInterface();
                }
            };
            buttonMinusAtm.setOnClickListener(BtnListener);
            buttonPlusAtm.setOnClickListener(BtnListener);
            buttonMinusTime.setOnClickListener(BtnListener);
            buttonPlusTime.setOnClickListener(BtnListener);
            buttonPlusProc1.setOnClickListener(BtnListener);
            buttonPlusProc2.setOnClickListener(BtnListener);
            buttonMinusProc1.setOnClickListener(BtnListener);
            buttonMinusProc2.setOnClickListener(BtnListener);

            radioPressNone.setOnClickListener(BtnListener);
            radioPressManual.setOnClickListener(BtnListener);
            radioPressBMP280.setOnClickListener(BtnListener);
            // The switch also has a checked-change listener below, which runs first on a toggle
            // and reads the fields the same way; a second pass changes nothing.
            switchNastrPressAtm.setOnClickListener(BtnListener);


            // Only the field whose editor action fired is reread. Edits to ProcCorrPress1 or
            // ProcCorrPress2 are picked up later, by the next click or by OK. Returning true
            // consumes the action.
            TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case R.id.editPressAtm:
                            PressAtm =  (int) MyValue(EditPressAtm.getText().toString());
                            break;
                        case R.id.editTimePress:
                            TimePress =  (int) MyValue(EditTimePress.getText().toString());
                            break;
                    }
                    ContolInterface();
                    return true;
                }
            };
            // Forwards the switch toggle to BtnListener; the switch id matches no case, so the
            // effect is a reread and re-gating under the new switch state.
            CompoundButton.OnCheckedChangeListener SwitchListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    BtnListener.onClick(compoundButton);
                }
            };
            EditPressAtm.setOnEditorActionListener(editListener);
            EditTimePress.setOnEditorActionListener(editListener);
            switchNastrPressAtm.setOnCheckedChangeListener(SwitchListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies clamping to the tag values and sets the initial enabled state before the dialog
        // is shown. For example, a tag of "900;10" with manual mode shows 820 and 10.
        ContolInterface();
        // Cancel has no listener, so cancelling sends nothing back and leaves the intent extras
        // untouched.
        return ad.setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
    /**
     * Rereads all fields rather than trusting the fields' values, because typed text is not parsed
     * until an editor action or click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Обновляем значения из полей.
        PressAtm =  (int) MyValue(EditPressAtm.getText().toString());
        TimePress =  (int) MyValue(EditTimePress.getText().toString());
        ProcCorrPress1 =  (int) MyValue(EditProc1.getText().toString());
        ProcCorrPress2 =  (int) MyValue(EditProc2.getText().toString());

        ContolInterface();

        // The host is recognised by substring match on its uppercased toString; the four checks
        // are independent, so the call goes to each host class whose name text matches.
        String myActivity =getActivity().toString().toUpperCase(Locale.ROOT);
        //Сохраняем данные
        getActivity().getIntent().putExtra("ProcCorrPress1",ProcCorrPress1);
        getActivity().getIntent().putExtra("ProcCorrPress2",ProcCorrPress2);

        if (myActivity.contains("RECTIFICATIONACTIVITY"))((RectificationActivity) getActivity()).okClickedPressAtm(PressAtm,TimePress,switchNastrPressAtm.isChecked());
        if (myActivity.contains("DISTILLATIONACTIVITY"))((DistillationActivity) getActivity()).okClickedPressAtm(PressAtm,TimePress,switchNastrPressAtm.isChecked());
        if (myActivity.contains("DISTILLATIONACTIVFRAC"))((DistillationActivFrac) getActivity()).okClickedPressAtm(PressAtm,TimePress,switchNastrPressAtm.isChecked());
        if (myActivity.contains("NBKACTIVITY"))((NBKActivity) getActivity()).okClickedPressAtm(PressAtm,TimePress,switchNastrPressAtm.isChecked());
    }

    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog);    }
    @Override
    public void onCancel(DialogInterface dialog) {      super.onCancel(dialog);    }

    /**
     * Supports 0, 1 or 2 decimals; any other count or a formatting error gives "0". String.format
     * uses the default locale, which may write a comma decimal separator; MyValue accepts either
     * separator. With 0 digits, 759.6 is shown as "760".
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
