/*
 * Shows an editing dialog for a set of pump and control values and hands the edited values back to
 * the hosting NBKActivity. onCreateDialog does several things in order: it inflates the layout and
 * rescales its children by the ratio of two widths passed in the activity's intent, then parses a
 * semicolon-separated fragment tag into the fields, and then attaches listeners to the controls.
 * Each listener changes a field or widget and then calls ControlInterface, which first calls
 * ControlValue to clamp Speed and redraw the labels, and then enables or disables the dependent
 * widgets. Pressing OK calls onClick, which rebuilds the low bits of UprNasosNBK and sends every
 * value through okClickedSpeed.
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class CustomDialogEditNBK extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnLinkItemSelectedListener{
        void onItemSelected(String link);
    }
    static int MAX_PWR=100;
    private View form = null;
    public String NameParam;
    String myTag;
    TextView textTime;
    TextView textSpeed;
    EditText EditSpeed;
    EditText EditTempNBK;
    /**
     * Raw power value. ControlValue clamps it to 0..125 and shows it as Speed*8/10 percent, so 125
     * is displayed as 100.0%.
     */
    double Speed;
    /**
     * Held in whole units, but it is read from the tag and sent back in tenths. A value of exactly
     * 0 is treated as "temperature off".
     */
    double tempNBK;
    double TimeVoda;
    int FlAvtonom;
    TextView textMin;
    TextView textDelta;
    TextView textMax;
    SeekBar seekBarMin;
    SeekBar seekBarDelta;
    SeekBar seekBarPIDTime;
    CheckBox checkBoxPIDOff;
    CheckBox checkBoxTempOff;
    CheckBox checkOffPump;
    Switch switchUprNBK;
    Button btnPlus10Power;
    Button btnMinus10Power;
    Button btnPlusPower;
    Button btnMinusPower;
    Button btnPlus10TempNBK;
    Button btnMinus10TempNBK;
    Button btnPlusTempNBK;
    Button btnMinusTempNBK;
    RadioButton radioHi;
    RadioButton radioLow;
    RadioButton radioCHIM;
    RadioButton radioCHIMFast;
    /**
     * Bit field whose low three bits select one of the four radio modes. The higher bits pass
     * through the dialog unchanged.
     */
    int UprNasosNBK=0;
    /**
     * Tries a dot decimal separator first (comma replaced), and then a comma separator (dot
     * replaced). For example, "12,5" gives 12.5. If both attempts throw, including for a null msg,
     * which throws on replace, the result is 0.
     */
    public double MyValue(String msg){
        double res=0;
        try {
            res = Double.valueOf(msg.replace(",", "."));
        } catch (Exception e0) {
            try {
                res = Double.valueOf(msg.replace(".", ","));
            } catch (Exception e1) {
                e0.printStackTrace();
            }
        }
        return res;
    }
    /**
     * Clamps only Speed; tempNBK is never range-checked. Must run after onCreateDialog has bound
     * the widgets, because every line dereferences a view field.
     */
    public void ControlValue(){
        if (Speed<0) Speed=0;
        if (Speed>125) Speed=125;
        // The checkbox follows the value, so a temperature that reaches exactly 0 from any path
        // (stepping buttons, typed text, parsed tag) ticks "off".
        if (tempNBK==0) checkBoxTempOff.setChecked(true); else checkBoxTempOff.setChecked(false);
        // Worked example with min progress 80 and delta progress 25: min 80*5/10 = 40.0, delta
        // 25/10 = 2.5, stop (400+25)/10 = 42.5. So each min step is half a unit and each delta
        // step a tenth.
        textMin.setText(getString(R.string.textMinPressNBK) + ": " + MyFormat(seekBarMin.getProgress()*5.0/10, 1) + getString(R.string.textMm));
        textDelta.setText(getString(R.string.textDeltaPressNBK) + ": " + MyFormat(seekBarDelta.getProgress()/10.0, 1) + getString(R.string.textMm));
        textMax.setText(getString(R.string.textPressNBKStop) + ": " + MyFormat((seekBarMin.getProgress()*5.0+seekBarDelta.getProgress())/10.0, 1) + getString(R.string.textMm));
        // Each step of this seek bar counts as 5 seconds, so progress 6 shows 30. The int overload
        // of MyFormat is picked here.
        textTime.setText(getString(R.string.textPeriodNBK) + ": " + MyFormat(seekBarPIDTime.getProgress() *5, 0) + getString(R.string.textSecSocr));
        EditSpeed.setText(MyFormat(Speed * 8.0 / 10, 1) + "%");
        // Rewrites both edit fields from the fields, so any text typed but not yet confirmed is
        // overwritten on every refresh.
        EditTempNBK.setText(MyFormat(tempNBK, 1));
    }
    /**
     * ControlValue runs first so that checkBoxTempOff already reflects tempNBK when the
     * temperature buttons are enabled or disabled below.
     */
    public void ControlInterface(){
        ControlValue();
        // A min progress of 0 means the regulation is off: the checkbox is ticked and both
        // pressure bars are locked. The user gets them back only by unticking checkBoxPIDOff,
        // which restores progress 80. The time bar stays enabled in both branches.
        if (seekBarMin.getProgress()==0) {
            checkBoxPIDOff.setChecked(true);
            seekBarDelta.setEnabled(false);
            seekBarMin.setEnabled(false);
            seekBarPIDTime.setEnabled(true);
        }
        else {
            checkBoxPIDOff.setChecked(false);
            seekBarDelta.setEnabled(true);
            seekBarMin.setEnabled(true);
            seekBarPIDTime.setEnabled(true);
        }
        if (!checkBoxTempOff.isChecked()) {
            btnMinus10TempNBK.setEnabled(true);
            btnMinusTempNBK.setEnabled(true);
            btnPlus10TempNBK.setEnabled(true);
            btnPlusTempNBK.setEnabled(true);
            EditTempNBK.setEnabled(true);
        }
        else {
            btnMinus10TempNBK.setEnabled(false);
            btnMinusTempNBK.setEnabled(false);
            btnPlus10TempNBK.setEnabled(false);
            btnPlusTempNBK.setEnabled(false);
            EditTempNBK.setEnabled(false);
        }
        // The four mode radios are usable only while the switch is on. The switch starts off, so
        // they are disabled when the dialog opens.
        if (switchUprNBK.isChecked()) {
            radioCHIM.setEnabled(true);
            radioCHIMFast.setEnabled(true);
            radioHi.setEnabled(true);
            radioLow.setEnabled(true);
        }
        else {
            radioCHIM.setEnabled(false);
            radioCHIMFast.setEnabled(false);
            radioHi.setEnabled(false);
            radioLow.setEnabled(false);
        }
    }
    /**
     * Supports only 0, 1 or 2 decimals; any other length returns "0". String.format uses the
     * default locale, so the output can contain a decimal comma, which is why MyValue accepts both
     * separators.
     */
    public String MyFormat(Double S, int lenght){
        try {
            if (lenght==0) return String.format("%.0f",S);
            if (lenght==1) return String.format("%.1f",S);
            if (lenght==2) return String.format("%.2f",S);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
    /**
     * Adding 0.0 turns the int into a double, because %f throws IllegalFormatConversionException
     * for an Integer argument.
     */
    public String MyFormat(int S, int lenght){
        try {
            if (lenght==0) return String.format("%.0f",0.0+S);
            if (lenght==1) return String.format("%.1f",0.0+S);
            if (lenght==2) return String.format("%.2f",0.0+S);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        RelativeLayout inflater = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.input_edit_nbk, null, false);
        // All three extras default to 100. With the defaults, the scale ratio is 1 and the font
        // factor is 100%, so nothing changes size.
        int fontProc=getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal=getActivity().getIntent().getIntExtra("wOriginal",100);
        int wPixels=getActivity().getIntent().getIntExtra("wPixels",100);
        float ff;
        // Example with wOriginal 720 and wPixels 1080: a leftMargin of 20 becomes 20*1080/720 = 30
        // in integer maths. A 30 px font with fontProc 110 becomes 30*1080*110/720/100 = 49.5,
        // truncated to 49 px.
        for(int i=0; i<inflater.getChildCount(); i++) {
            try {
                View v=inflater.getChildAt(i);
                // Children that are not TextViews, such as a SeekBar, throw ClassCastException
                // here. The outer catch then skips them, so they keep their original layout and
                // size.
                TextView tv=(TextView)v;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                // Only positive values are scaled, so MATCH_PARENT and WRAP_CONTENT (both
                // negative) keep their meaning.
                if (lp.leftMargin>0) lp.leftMargin = lp.leftMargin*wPixels/wOriginal;
                if (lp.topMargin>0) lp.topMargin = lp.topMargin*wPixels/wOriginal;
                if (lp.width>0) lp.width = lp.width*wPixels/wOriginal;
                if (lp.height>0) lp.height = lp.height*wPixels/wOriginal;
                double fontSZ=tv.getTextSize();
                if (fontSZ>0) {
                    ff = (int)(fontSZ*wPixels*fontProc/wOriginal/100);
                    try {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ff);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        form = inflater;
        try {
            // Appending six "0" fields guarantees that split yields at least six entries, even for
            // a short or missing tag. Missing fields then parse to 0, and a null tag becomes
            // "null", which MyValue also turns into 0. Example: "100;80;25;6;1;930" gives Speed
            // 100, min 80, delta 25, time 6, mode bits 1 and temperature 93.0.
            myTag=getTag()+";0;0;0;0;0;0";
            String[] mBuf=myTag.split(";");

            EditSpeed = (EditText) form.findViewById(R.id.editPower);
            EditTempNBK = (EditText) form.findViewById(R.id.editTempNBK);
            btnPlus10Power = (Button) form.findViewById(R.id.buttonPlus10Power);
            btnMinus10Power = (Button) form.findViewById(R.id.buttonMinus10Power);
            btnPlusPower = (Button) form.findViewById(R.id.buttonPlusPower);
            btnMinusPower = (Button) form.findViewById(R.id.buttonMinusPower);
            btnPlus10TempNBK = (Button) form.findViewById(R.id.buttonPlus10TempNBK);
            btnMinus10TempNBK = (Button) form.findViewById(R.id.buttonMinus10TempNBK);
            btnPlusTempNBK = (Button) form.findViewById(R.id.buttonPlusTempNBK);
            btnMinusTempNBK = (Button) form.findViewById(R.id.buttonMinusTempNBK);
            checkBoxPIDOff = (CheckBox) form.findViewById(R.id.checkBoxPIDOff);
            checkBoxTempOff = (CheckBox) form.findViewById(R.id.checkBoxTempOff);
            seekBarMin = (SeekBar) form.findViewById(R.id.seekBarProcPower);
            seekBarDelta = (SeekBar) form.findViewById(R.id.seekBarKP);
            seekBarPIDTime= (SeekBar) form.findViewById(R.id.seekBarPIDTime);
            textMin = (TextView) form.findViewById(R.id.textProcPower);
            textDelta = (TextView) form.findViewById(R.id.textKP);
            textMax = (TextView) form.findViewById(R.id.textView43);
            textTime = (TextView) form.findViewById(R.id.textViewPIDTime);
            // Field order in the tag is speed, min progress, delta progress, time progress, mode
            // bits, then temperature in tenths.
            Speed=MyValue(mBuf[0]);
            seekBarMin.setProgress((int)MyValue(mBuf[1]));
            seekBarDelta.setProgress((int)MyValue(mBuf[2]));
            seekBarPIDTime.setProgress((int)MyValue((mBuf[3])));
            UprNasosNBK=(int)MyValue((mBuf[4]));
            // Converts from tenths, so 930 becomes 93.0. onClick multiplies by 10 and rounds on
            // the way back.
            tempNBK = MyValue((mBuf[5]))/ 10;

            radioHi=(RadioButton)form.findViewById(R.id.radioHi);
            radioLow=(RadioButton)form.findViewById(R.id.radioLow);
            radioCHIM=(RadioButton)form.findViewById(R.id.radioCHIM);
            radioCHIMFast=(RadioButton)form.findViewById(R.id.radioCHIMFast);
            switchUprNBK=(Switch) form.findViewById(R.id.switchUprNBK);
            // Clears everything first so that exactly one radio is checked by the selection that
            // follows.
            switchUprNBK.setChecked(false);
            radioCHIM.setChecked(false);
            radioCHIMFast.setChecked(false);
            radioHi.setChecked(false);
            radioLow.setChecked(false);
            checkOffPump = (CheckBox) form.findViewById(R.id.checkOffPump);
            // Only the low three bits decide the mode: 5 selects CHIM, 3 selects CHIMFast, 0
            // selects Low, and any other value (1, 2, 4, 6, 7) selects Hi.
            if ((UprNasosNBK&7)==5) radioCHIM.setChecked(true);
            else if ((UprNasosNBK&7)==3) radioCHIMFast.setChecked(true);
            else if ((UprNasosNBK&7)==0) radioLow.setChecked(true);
            else  radioHi.setChecked(true);

            // Every branch falls through to ControlInterface, which clamps Speed. For example, 120
            // plus 10 is stored as 130 and immediately cut back to 125.
            View.OnClickListener oclButton = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.buttonPlus10Power:
                            Speed = Speed + 10;
                            break;
                        case R.id.buttonMinus10Power:
                            Speed = Speed - 10;
                            break;
                        case R.id.buttonPlusPower:
                            Speed = Speed + 1;
                            break;
                        case R.id.buttonMinusPower:
                            Speed = Speed - 1;
                            break;
                        case R.id.buttonPlus10TempNBK:
                            tempNBK = tempNBK + 1;
                            break;
                        case R.id.buttonMinus10TempNBK:
                            tempNBK = tempNBK - 1;
                            break;
                        case R.id.buttonPlusTempNBK:
                            tempNBK = tempNBK + 0.1;
                            break;
                        case R.id.buttonMinusTempNBK:
                            tempNBK = tempNBK - 0.1;
                            break;
                        // The checkbox has already toggled when the click arrives. Ticking it
                        // zeroes min; unticking it while min is 0 restores 80. setProgress fires
                        // the seek bar listener, which refreshes the interface again.
                        case R.id.checkBoxPIDOff:
                            if (checkBoxPIDOff.isChecked()) {
                                if (seekBarMin.getProgress()!=0) seekBarMin.setProgress(0);
                            }
                            else {
                                if (seekBarMin.getProgress()==0) seekBarMin.setProgress(80);
                            }
                            break;
                        // Unticking restores a default of 93. Ticking sets 0, which ControlValue
                        // then keeps ticked.
                        case R.id.checkBoxTempOff:
                            if (checkBoxTempOff.isChecked()) {
                                tempNBK = 0;
                            }
                            else {
                                tempNBK = 93;
                            }
                            break;
                        // Each radio case explicitly clears the other three so that exactly one
                        // mode stays checked.
                        case R.id.radioHi:
                            radioCHIM.setChecked(false);
                            radioCHIMFast.setChecked(false);
                            radioHi.setChecked(true);
                            radioLow.setChecked(false);
                            break;
                        case R.id.radioLow:
                            radioCHIM.setChecked(false);
                            radioCHIMFast.setChecked(false);
                            radioHi.setChecked(false);
                            radioLow.setChecked(true);
                            break;
                        case R.id.radioCHIM:
                            radioCHIM.setChecked(true);
                            radioCHIMFast.setChecked(false);
                            radioHi.setChecked(false);
                            radioLow.setChecked(false);
                            break;
                        case R.id.radioCHIMFast:
                            radioCHIM.setChecked(false);
                            radioCHIMFast.setChecked(true);
                            radioHi.setChecked(false);
                            radioLow.setChecked(false);
                            break;
                        // Only ticking has an effect, by zeroing Speed. Unticking leaves Speed as
                        // it is.
                        case R.id.checkOffPump:
                            if (checkOffPump.isChecked()) {
                                Speed = 0;
                                ControlValue();
                            }
                            break;
                    }
                    ControlInterface();
                }
            };

            // Only the temperature field is parsed from text. An editor action on EditSpeed just
            // calls ControlValue, which rewrites the speed field from Speed and discards the typed
            // text. Returning true marks the action as consumed.
            TextView.OnEditorActionListener onEditListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case  R.id.editTempNBK:
                            tempNBK= MyValue(EditTempNBK.getText().toString());
                            break;
                    }
                    ControlValue();
                    return true;
                }
            };

            btnPlus10TempNBK.setOnClickListener(oclButton);
            btnMinus10TempNBK.setOnClickListener(oclButton);
            btnPlusTempNBK.setOnClickListener(oclButton);
            btnMinusTempNBK.setOnClickListener(oclButton);

            btnPlus10Power.setOnClickListener(oclButton);
            btnMinus10Power.setOnClickListener(oclButton);
            btnPlusPower.setOnClickListener(oclButton);
            btnMinusPower.setOnClickListener(oclButton);
            checkBoxPIDOff.setOnClickListener(oclButton);
            checkBoxTempOff.setOnClickListener(oclButton);
            radioHi.setOnClickListener(oclButton);
            radioLow.setOnClickListener(oclButton);
            radioCHIM.setOnClickListener(oclButton);
            radioCHIMFast.setOnClickListener(oclButton);
            checkOffPump.setOnClickListener(oclButton);
            // The switch is handled twice: a click goes through oclButton, and any checked change
            // (including programmatic ones) goes through the listener below. Both paths end in
            // ControlInterface.
            switchUprNBK.setOnClickListener(oclButton);
            switchUprNBK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ControlInterface();
                }
            });
            EditSpeed.setOnEditorActionListener(onEditListener);
            EditTempNBK.setOnEditorActionListener(onEditListener);

            seekBarPIDTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ControlInterface();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {                }
            });
            // Fires on programmatic setProgress as well as on dragging, so the PID checkbox
            // changes and initial loading also refresh the labels and the locked state.
            seekBarMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ControlInterface();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {                }
            });
            seekBarDelta.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ControlInterface();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {                }
            });
            seekBarPIDTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ControlInterface();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {                }
            });
        } catch (Exception e) {
            // Any failure while binding or parsing is only logged. Fields not reached stay null,
            // and the ControlInterface call below relies on them.
            e.printStackTrace();
        }
        // Synchronises labels, edit fields and enabled states with the parsed values before the
        // dialog is first shown.
        ControlInterface();
        // OK is routed to this fragment's onClick; Cancel has no listener and just dismisses the
        // dialog.
        return builder.setView(form).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ControlValue();
        if (switchUprNBK.isChecked()) {
            // The 0xf8 mask clears bits 0..2 and keeps bits 3..7, before one mode is ORed back in.
            // For example, 29 with CHIM selected gives 29&0xf8 = 24, then 24|5 = 29; with Hi
            // selected it gives 24|1 = 25.
            UprNasosNBK = UprNasosNBK & 0xf8;
            if (radioHi.isChecked()) UprNasosNBK = UprNasosNBK|1;
            // Low is the mode with all three low bits clear, so re-applying the mask leaves them
            // at 0.
            if (radioLow.isChecked()) UprNasosNBK = UprNasosNBK&0xf8;
            if (radioCHIM.isChecked()) UprNasosNBK = UprNasosNBK|5;
            if (radioCHIMFast.isChecked()) UprNasosNBK = UprNasosNBK|3;
        }
        // передаем данные обратно в Activity
        ((NBKActivity) getActivity()).okClickedSpeed((int)Speed, seekBarMin.getProgress(),
                seekBarDelta.getProgress(), seekBarPIDTime.getProgress(), UprNasosNBK, (int)Math.round(tempNBK*10), switchUprNBK.isChecked());
    }

    /**
     * Only delegates to the framework's dismissal handling; no values are sent on this path.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Cancelling delegates to the framework and skips okClickedSpeed, so the activity keeps its
     * previous values.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
