/*
 * A settings dialog for a controller with three signed coefficients, a cycle time in seconds, a
 * pressure and a pressure delta (each in tenths), and a maximum power. The fields are initialised
 * from the fragment's tag, which holds semicolon-separated values. Seek bars and a power field are
 * kept in step with their labels through ControlValue and ControlInterface. Tapping a label puts
 * the value and its limits on the host activity's intent and opens a CustomDialogInputValue; the
 * edited value comes back through onActivityResult. OK passes all the values to
 * RectificationActivity.okClickedPID, and only does so when that activity is the host.
 */
package com.midalia.hellodistillerremotecontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogEditPIDEMU extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    /**
     * Load value from tag field 8. Only used as the divisor when the PID checkbox is cleared, so 0
     * skips that recalculation.
     */
    public int Power = 0;
    double TimeVoda;
    char BeepStateProcess;
    /**
     * Shared between the power field and every handler. ControlValue clamps it to 0..32000 and
     * writes it back into EditPower, so handlers reread the field before calling ControlValue.
     */
    double MaxPower;
    int FlAvtonom;
    TextView textKD;
    TextView textKI;
    TextView textKP;
    TextView textTime;
    TextView textPressEMU;
    TextView textPressDeltaEMU;
    SeekBar seekBarKP, seekBarKI, seekBarKD, seekBarPIDTime, seekBarPressEMU,seekBarDeltaEMU;
    EditText EditPower;
    CheckBox checkBoxPIDOff;
    Button btnPlus10Power, btnMinus10Power;
    /**
     * One input dialog instance, reused for every label tap; only the tag passed to show()
     * differs.
     */
    public DialogFragment dlg1;
    private View form = null;
    public String NameParam;
    /**
     * The fragment tag padded with eleven "0" fields, so Params[1]..Params[8] exist even when the
     * tag holds fewer values.
     */
    String myTag;
    /**
     * Parses a number typed with either decimal mark: first with commas turned into dots, then
     * with dots turned into commas, and finally 0. An empty or non-numeric string therefore yields
     * 0. For example, "3,5" becomes 3.5 on the first try.
     */
    public double MyValue(String val) {
        double value;
        try {
            value = Double.valueOf(val.replace(",", "."));
        } catch(Exception exT) {
            try {
                value = Double.valueOf(val.replace(".", ","));
            } catch(Exception exT2) {
                value = 0;
                exT.printStackTrace();
            }
        }
        return value;
    }
    /**
     * Redraws every label from the seek bars. KP, KI and KD are stored with an offset of 128, so
     * progress 128 shows 0 and progress 0 shows -128. Pressure and delta are shown as tenths, so
     * progress 35 shows 3.5. It also clamps MaxPower and overwrites the power field with it.
     */
    public void ControlValue(){
        if(MaxPower < 0) MaxPower = 0;
        if(MaxPower > 32000) MaxPower = 32000;
        textKP.setText(getString(R.string.textEMUPropPID) + MyFormat(seekBarKP.getProgress()-128, 0));
        textKI.setText (getString(R.string.textEMUIntPID)  + MyFormat(seekBarKI.getProgress()-128, 0));
        textKD.setText (getString(R.string.textEMUDiffKT)  + MyFormat(seekBarKD.getProgress()-128, 0));
        textTime.setText (getString(R.string.textPIDTime)  + MyFormat(seekBarPIDTime.getProgress(), 0) + getString(R.string.textSecSocr));
        textPressEMU.setText (getString(R.string.textPressMm)  + MyFormat(seekBarPressEMU.getProgress() / 10.0, 1));
        textPressDeltaEMU.setText (getString(R.string.textDeltaMm)  + MyFormat(seekBarDeltaEMU.getProgress() / 10.0, 1));
        EditPower.setText  (MyFormat(MaxPower, 0));
    }
    /**
     * A PID time of 0 disables the three coefficient bars and the time bar itself. After that,
     * only the checkbox, a label tap or a tag value can move the time away from 0.
     */
    public void ControlInterface(){
        ControlValue();
        if(seekBarPIDTime.getProgress() == 0) {
            seekBarKP.setEnabled(false);
            seekBarKI.setEnabled(false);
            seekBarKD.setEnabled(false);
            seekBarPIDTime.setEnabled(false);
        } else{
            seekBarKP.setEnabled(true);
            seekBarKI.setEnabled(true);
            seekBarKD.setEnabled(true);
            seekBarPIDTime.setEnabled(true);
        }
    }
    /**
     * Returns "0" when param is not 0, 1 or 2, or when formatting throws. String.format uses the
     * default locale, so the decimal mark can be a comma; MyValue accepts either mark when the
     * text is read back.
     */
    public String MyFormat(Double x, int param){
        try{
            if(param == 0) return String.format("%.0f", x);
            if(param == 1) return String.format("%.1f", x);
            if(param == 2) return String.format("%.2f", x);
        }catch(Exception ex){
            ex.printStackTrace();}
        return "0";
    }
    /**
     * Same as the Double overload; the int is widened to double first so that the %f conversions
     * accept it.
     */
    public String MyFormat(int x, int param){
        try{
            if(param == 0) return String.format("%.0f", (double) x);
            if(param == 1) return String.format("%.1f", (double) x);
            if(param == 2) return String.format("%.2f", (double) x);
        }catch(Exception ex){
            ex.printStackTrace();}
        return "0";
    }
    static int MAX_PWR = 100;
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent, so the layout params come only from the XML; they
        // are then rescaled below before the view is attached to the dialog.
        RelativeLayout myView = (RelativeLayout) inflater.inflate(R.layout.input_edit_pid_emu, null, false);
        // The scale factors come from the host activity's intent; each falls back to 100 when
        // missing, which makes the ratios 1.
        int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
        // scale margins, sizes and fonts of the children to the screen width
        for(int i = 0; i < myView.getChildCount(); i++){
            try {
                // Children that are not TextViews (such as the seek bars) throw on this cast and
                // are skipped by the catch below. Buttons, checkboxes and edit fields are
                // TextViews and do get scaled.
                TextView view = (TextView) myView.getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT (which are
                // negative) stay unchanged. For example, a margin of 40 at wPixels 1080 and
                // wOriginal 720 becomes 60. Integer division truncates the result.
                if (params.leftMargin > 0) {
                    params.leftMargin = params.leftMargin * wPixels / wOriginal;
                }
                if (params.topMargin > 0) {
                    params.topMargin = params.topMargin * wPixels / wOriginal;
                }
                if (params.width > 0) {
                    params.width = params.width * wPixels / wOriginal;
                }
                if (params.height > 0) {
                    params.height = params.height * wPixels / wOriginal;
                }
                if (view.getTextSize() > 0) {
                    // New size = old px * wPixels * fontProc / (wOriginal * 100), truncated.
                    // For example, 20 px at width 1080, wOriginal 720 and fontProc 100 gives 30
                    // px.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) view.getTextSize() * wPixels * fontProc / (wOriginal * 100)));
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        form = myView;
        dlg1 = new CustomDialogInputValue();
        try {
            // Field 0 of the tag is not read. Fields 1..8 are KP, KI, KD, PID time, max power,
            // pressure, delta and Power. For example, "x;5;-3;0;15;800;35;5;1000" puts KP at
            // progress 133 and KI at 125. A null tag becomes "null" by string concatenation, so
            // every field reads as 0.
            myTag = this.getTag() + ";0;0;0;0;0;0;0;0;0;0;0";
            String[] Params = myTag.split(";");
            EditPower = (EditText) form.findViewById(R.id.editPower);
            btnPlus10Power = (Button) form.findViewById(R.id.buttonPlus10Power);
            btnMinus10Power = (Button) form.findViewById(R.id.buttonMinus10Power);
            checkBoxPIDOff = (CheckBox) form.findViewById(R.id.checkBoxPIDOff);
            seekBarKP = (SeekBar) form.findViewById(R.id.seekBarKP);
            seekBarKI = (SeekBar) form.findViewById(R.id.seekBarKI);
            seekBarKD = (SeekBar) form.findViewById(R.id.seekBarKD);
            seekBarPIDTime = (SeekBar) form.findViewById(R.id.seekBarPIDTime);
            seekBarPressEMU = (SeekBar) form.findViewById(R.id.seekBarPressEMU);
            seekBarDeltaEMU = (SeekBar) form.findViewById(R.id.seekBarDeltaEMU);
            textKP = (TextView) form.findViewById(R.id.textKP);
            textKI = (TextView) form.findViewById(R.id.textKI);
            textKD = (TextView) form.findViewById(R.id.textKD);
            textTime = (TextView) form.findViewById(R.id.textViewPIDTime);
            textPressEMU = (TextView) form.findViewById(R.id.textPressEMU);
            textPressDeltaEMU = (TextView) form.findViewById(R.id.textPressDeltaEMU);
            // The +128 turns a signed coefficient into seek bar progress; onClick and the labels
            // subtract it again.
            seekBarKP.setProgress((int) MyValue(Params[1]) + 128);
            seekBarKI.setProgress((int) MyValue(Params[2]) + 128);
            seekBarKD.setProgress((int) MyValue(Params[3]) + 128);
            seekBarPIDTime.setProgress((int) MyValue(Params[4]));
            // MaxPower is not clamped here; ControlInterface at the end of this method clamps it
            // and shows it.
            MaxPower = MyValue(Params[5]);
            seekBarPressEMU.setProgress((int) MyValue(Params[6]));
            seekBarDeltaEMU.setProgress((int) MyValue(Params[7]));
            Power = (int) MyValue(Params[8]);
            // A single listener serves the power buttons, the checkbox and all six labels, and
            // branches on the id of the clicked view.
            View.OnClickListener oclBtnOk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The power field is reread first, so a typed but unconfirmed value is not
                    // lost when ControlInterface writes MaxPower back into the field.
                    MaxPower = MyValue(EditPower.getText().toString());
                    switch (v.getId()) {
                        case R.id.buttonPlus10Power:
                            // Steps of 100; going past 0 or 32000 is undone by the clamp in
                            // ControlValue.
                            MaxPower += 10 * 10;
                            break;
                        case R.id.buttonMinus10Power:
                            MaxPower -= 10 * 10;
                            break;
                        case R.id.checkBoxPIDOff:
                            // Checking the box resets KI and KD to 0 and sets the time to 0, which
                            // disables the bars. It does nothing if the time is already 0.
                            if (checkBoxPIDOff.isChecked()) {
                                if (seekBarPIDTime.getProgress() != 0) {
                                    seekBarKD.setProgress(128);
                                    seekBarKI.setProgress(128);
                                    seekBarPIDTime.setProgress(0);
                                }
                            } else {
                                if (seekBarPIDTime.getProgress() == 0){
                                    seekBarPIDTime.setProgress(15);
                                }
                                // Unchecking sets KI to 100 × MaxPower / Power. For example,
                                // MaxPower 800 and Power 1000 give 80, which is progress 208.
                                if(Power != 0) seekBarKI.setProgress(128 + (int)(100.0*MaxPower/Power));
                            }
                            break;
                        case R.id.textKP:
                            // These extras travel on the host activity's intent, which is shared,
                            // so each tap overwrites the previous set. NameValue records which bar
                            // the returned value belongs to. The coefficients allow -128..127 in
                            // whole steps.
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKP.getProgress() - 128));
                            getActivity().getIntent().putExtra("NameValue", "seekBarKP");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarKP.getProgress() - 128));
                            getActivity().getIntent().putExtra("ValueAdd", 1.0);
                            getActivity().getIntent().putExtra("ValueDivide", 1.0);
                            getActivity().getIntent().putExtra("ValueMin", -128.0);
                            getActivity().getIntent().putExtra("ValueMax", 127.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textEMUPropPID));
                            break;
                        case R.id.textKI:
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKI.getProgress() - 128));
                            getActivity().getIntent().putExtra("NameValue", "seekBarKI");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarKI.getProgress() - 128));
                            getActivity().getIntent().putExtra("ValueAdd", 1.0);
                            getActivity().getIntent().putExtra("ValueDivide", 1.0);
                            getActivity().getIntent().putExtra("ValueMin", -128.0);
                            getActivity().getIntent().putExtra("ValueMax", 127.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textEMUIntPID));
                            break;
                        case R.id.textKD:
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarKD.getProgress() - 128));
                            getActivity().getIntent().putExtra("NameValue", "seekBarKD");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarKD.getProgress() - 128));
                            getActivity().getIntent().putExtra("ValueAdd", 1.0);
                            getActivity().getIntent().putExtra("ValueDivide", 1.0);
                            getActivity().getIntent().putExtra("ValueMin", -128.0);
                            getActivity().getIntent().putExtra("ValueMax", 127.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textEMUDiffKT));
                            break;
                        case R.id.textViewPIDTime:
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPIDTime.getProgress()));
                            getActivity().getIntent().putExtra("NameValue", "seekBarPIDTime");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarPIDTime.getProgress()));
                            getActivity().getIntent().putExtra("ValueAdd", 1.0);
                            getActivity().getIntent().putExtra("ValueDivide", 1.0);
                            getActivity().getIntent().putExtra("ValueMin", 0.0);
                            getActivity().getIntent().putExtra("ValueMax", 100.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textPIDTime));
                            break;
                        case R.id.textPressEMU:
                            // Pressure is passed as raw tenths with a 0.1 step and a divide of 10.
                            // The limit of 78 is in the same units as ValueVal.
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarPressEMU.getProgress()));
                            getActivity().getIntent().putExtra("NameValue", "seekBarPressEMU");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarPressEMU.getProgress()));
                            getActivity().getIntent().putExtra("ValueAdd", 0.1);
                            getActivity().getIntent().putExtra("ValueDivide", 10.0);
                            getActivity().getIntent().putExtra("ValueMin", 0.0);
                            getActivity().getIntent().putExtra("ValueMax", 78.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textPressMm));
                            break;
                        case R.id.textPressDeltaEMU:
                            // Delta uses the same tenths scheme as pressure, with a maximum of 10.
                            getActivity().getIntent().putExtra("Value", Integer.toString(seekBarDeltaEMU.getProgress()));
                            getActivity().getIntent().putExtra("NameValue", "seekBarDeltaEMU");
                            getActivity().getIntent().putExtra("ValueVal", (double) (seekBarDeltaEMU.getProgress()));
                            getActivity().getIntent().putExtra("ValueAdd", 0.1);
                            getActivity().getIntent().putExtra("ValueDivide", 10.0);
                            getActivity().getIntent().putExtra("ValueMin", 0.0);
                            getActivity().getIntent().putExtra("ValueMax", 10.0);
                            dlg1.show(getFragmentManager(), getString(R.string.textDeltaEMU));
                            break;
                    }
                    // Runs after every branch, including taps that only open the input dialog, so
                    // the labels, the power field and the enabled state stay current.
                    ControlInterface();
                }
            };
            btnPlus10Power.setOnClickListener(oclBtnOk);
            btnMinus10Power.setOnClickListener(oclBtnOk);
            checkBoxPIDOff.setOnClickListener(oclBtnOk);
            textKP.setOnClickListener(oclBtnOk);
            textKI.setOnClickListener(oclBtnOk);
            textKD.setOnClickListener(oclBtnOk);
            textTime.setOnClickListener(oclBtnOk);
            textPressDeltaEMU.setOnClickListener(oclBtnOk);
            textPressEMU.setOnClickListener(oclBtnOk);
            // Any editor action on the power field reparses and clamps it. Returning true marks
            // the action as handled.
            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(v.getId() == R.id.editPower) {
                        MaxPower = MyValue(EditPower.getText().toString());
                    }
                    ControlValue();
                    return true;
                }
            };
            EditPower.setOnEditorActionListener(onEditorActionListener);
            // Each seek bar rereads the power field before redrawing, for the same reason as in
            // the click listener; otherwise moving a bar would replace a typed power with the old
            // MaxPower.
            seekBarPIDTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarKP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarKI.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarKD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarPIDTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarPressEMU.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarDeltaEMU.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    MaxPower = MyValue(EditPower.getText().toString());
                    ControlInterface();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // First draw of the labels and the enabled state from the values loaded out of the tag.
        ControlInterface();

        alert.setView(form);
        // OK is routed to onClick below; Cancel has no listener and only closes the dialog.
        alert.setPositiveButton(android.R.string.ok,this);
        alert.setNegativeButton(android.R.string.cancel,null);
        return (alert.create());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // The returned value is read as an int and is already in bar units, except that the
            // coefficients get the 128 offset added back. Null data or a missing name throws, and
            // the error is caught and printed.
            int nValue = data.getIntExtra("ValueVal",0);
            String NameValue = data.getStringExtra("NameValue");
            if(NameValue.equals("seekBarKP")) seekBarKP.setProgress(nValue + 128);
            if(NameValue.equals("seekBarKI")) seekBarKI.setProgress(nValue + 128);
            if(NameValue.equals("seekBarKD")) seekBarKD.setProgress(nValue + 128);
            if(NameValue.equals("seekBarPIDTime")) seekBarPIDTime.setProgress(nValue);
            if(NameValue.equals("seekBarPressEMU")) seekBarPressEMU.setProgress(nValue);
            if(NameValue.equals("seekBarDeltaEMU")) seekBarDeltaEMU.setProgress(nValue);
            ControlValue();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The power field is reread and clamped before the cast, so maxPWR always lies in
        // 0..32000.
        MaxPower = MyValue(EditPower.getText().toString());
        ControlValue();
        int pm1, pm2, pm3, maxPWR, Time, pressEMU, deltaEMU;
        pm1 = 0;
        // The 128 offset is removed so the activity receives signed coefficients; pm1 is sent as a
        // constant 0.
        pm2 = seekBarKP.getProgress() - 128;
        pm3 = seekBarKI.getProgress() - 128;
        maxPWR = (int)MaxPower;
        Time = seekBarPIDTime.getProgress();
        // Pressure and delta are sent as raw tenths, so a displayed 3.5 is sent as 35.
        pressEMU = seekBarPressEMU.getProgress();
        deltaEMU = seekBarDeltaEMU.getProgress();
        // The host is checked by its toString text, which for an Activity starts with its class
        // name. With any other host the values are dropped and the dialog just closes.
        if (getActivity().toString().toUpperCase(Locale.ROOT).contains("RECTIFICATIONACTIVITY"))
            ((RectificationActivity) getActivity()).okClickedPID(pm1, pm2, pm3, seekBarKD.getProgress() - 128, Time, maxPWR, pressEMU, deltaEMU);
    }
    /**
     * Both overrides only delegate to DialogFragment; dismissing or cancelling sends nothing to
     * the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
    /**
     * Declares a callback with one method that takes a string.
     */
    public interface OnLinkItemSelectedListener {
        void onItemSelected(String link);
    }
}
