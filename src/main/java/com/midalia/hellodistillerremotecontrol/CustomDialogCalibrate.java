/*
 * Runs a calibration dialog. The user sets a run time and a measured volume, and the dialog turns
 * them into an actual flow rate. Flow values typed for two modes are converted into percentages of
 * that rate, and a timed stabilisation can be started or stopped on the host activity. Each click
 * or editor action copies text into the Double fields, changes one value, then calls ControlValue,
 * which clamps, recomputes and rewrites every field. The remaining seconds arrive through
 * onActivityResult in secCalibrate and decide what the start button does. On OK the percentages,
 * rate and mode go back to the host, which must be a RectificationActivity, because every call to
 * it casts getActivity().
 */
package com.midalia.hellodistillerremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Acts as its own OK-button listener, so confirming the dialog runs onClick(DialogInterface, int)
 * below.
 */
public class CustomDialogCalibrate extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * The inflated and rescaled layout; every findViewById lookup goes through it, and it becomes
     * the dialog's view.
     */
    private View form=null;
    /**
     * Default shared preferences, assigned in onCreateDialog before the first ControlValue call,
     * which reads the nominal rates from it.
     */
    SharedPreferences sp;
    /**
     * The fragment tag padded with six ";0" items, so that splitting it always yields indices 0
     * and 1.
     */
    String myTag;

    int NumStr;

    public String NameParam;
    EditText ReStab;

    Button btnMinusTimeStab,btnPlusTimeStab; EditText EditTimeCalibrate;
    Button btnPlusResultSR, btnMinusResultSR; EditText EditResultSR;
    Button btnMinusOtbSR, btnPlusOtbSR;       EditText EditOtborSR;
    Button btnMinusOtbSRProc, btnPlusOtbSRProc;       EditText EditOtborSRProc;
    Button btnMinusOtbGlv, btnPlusOtbGlv;       EditText EditOtborGlv;
    Button btnMinusOtbGlvProc, btnPlusOtbGlvProc;       EditText EditOtborGlvProc;
    TextView textResultOtb;
    Button btnStartCalibrate;
    RadioButton radioButtonCalibrateGLV, radioButtonCalibrateSR;
    /**
     * Seconds left in a running calibration, as last reported to onActivityResult; zero or less
     * means none is running, so the start button starts one.
     */
    int secCalibrate;

    /**
     * These are boxed values, all assigned in onCreateDialog before ControlValue first unboxes
     * them. factOtborSR is the actual flow rate against which the percentages are computed.
     */
    Double timeCalibrate, resultSR, otborSR, otborSRProc, otborGlv, otborGlvProc,factOtborSR;

    /**
     * Reads a decimal that may use a comma or a dot. The comma is first replaced by a dot, so
     * "12,5" gives 12.5. Input that parses neither way, such as empty text or a null string, gives
     * 0.
     */
    public double MyValue(String value) {
        double df;
        try {
            df = Double.parseDouble(value.replace(",", "."));
        } catch (Exception e) {
            try {
                df = Double.parseDouble(value.replace(".", ","));
            } catch (Exception e1) {
                df = 0;
                e.printStackTrace();
            }
        }
        return df;
    }

    /**
     * Parses a whole number and returns it as a double; anything else gives 0, so "7.5" gives 0.
     */
    public double MyValueI(String value) {
        int x;
        try {
            x = Integer.parseInt(value);
        } catch (Exception e) {
            x = 0;
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Clamps the working values, derives the flow rate and the percentages, then writes all six
     * edit fields back, so it must run after they are bound.
     */
    public void ControlValue() {
        //Контроль
        if (timeCalibrate <6) timeCalibrate=6.0;
        // Keeps the run time within 6..650, so 700 becomes 650 and 2 becomes 6. The lower bound
        // also keeps the division below from dividing by zero.
        if (timeCalibrate >650) timeCalibrate=650.0;
        if (resultSR <0) resultSR=0.0;
        if (otborSR <0) otborSR=0.0;
        if (otborSRProc <0) otborSRProc=0.0;
        if (otborGlv <0) otborGlv=0.0;
        if (otborGlvProc <0) otborGlvProc=0.0;

        // A nonzero measured volume gives the rate as volume*3600/time, so 50 over 30 gives 6000.
        // With no volume, the nominal integer preference for the selected mode is used, and a
        // missing key yields 0.
        if (resultSR !=0) factOtborSR=resultSR*3600.0/timeCalibrate; else
            if (radioButtonCalibrateSR.isChecked()) factOtborSR=(double)sp.getInt("NominalOtborSR", 0); else factOtborSR=(double)sp.getInt("NominalOtborGLV", 0);
        // The rate is shown rounded to a whole number, between two string resources.
        textResultOtb.setText(getString(R.string.textCalibr1)+MyFormat(factOtborSR,0)+getString(R.string.textCalibr2));

        // A nonzero absolute value overrides its percentage whenever the rate is nonzero: otborSR
        // 3000 at rate 6000 gives otborSRProc 50. With either one zero, the typed percentage is
        // kept as is.
        if ((otborSR !=0)&(factOtborSR !=0)) otborSRProc=otborSR*100/factOtborSR;
        if ((otborGlv !=0)&(factOtborSR !=0)) otborGlvProc=otborGlv*100/factOtborSR;

        // Every field is rewritten with no decimals, so 12.5 shows as "13", and the next read
        // parses the rounded text.
        EditTimeCalibrate.setText(MyFormat(timeCalibrate,0));
        EditResultSR.setText(MyFormat(resultSR, 0));
        EditOtborSR.setText(MyFormat(otborSR, 0));
        EditOtborSRProc.setText(MyFormat(otborSRProc, 0));
        EditOtborGlv.setText(MyFormat(otborGlv, 0));
        EditOtborGlvProc.setText(MyFormat(otborGlvProc, 0));
    }

    /**
     * Refreshes the interface; at present this is just ControlValue.
     */
    public void ControlInterface() {
        ControlValue();
    }

    /**
     * Formats with 0, 1 or 2 decimals in the default locale; any other n, or a failing format,
     * gives "0".
     */
    public String MyFormat(Double aDouble,int n){
        try {
            if (n==0) return String.format("%.0f",aDouble);
            if (n==1) return String.format("%.1f",aDouble);
            if (n==2) return String.format("%.2f",aDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns the decimal text of an int.
     */
    public String MyFormat(int aInt){
        try {
            return Integer.toString(aInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain AlertDialog around a custom layout that is inflated with no parent and
        // resized for the screen.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        @SuppressWarnings("static-access") RelativeLayout dialogLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.input_edit_calibrate, null, false);

        // Коррекция размеров
        int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
        // The sizing figures come from the activity's intent. Each defaults to 100, so without
        // extras the scale factor is 1 and the font percentage is 100.
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels",100);

        // Each direct child of the layout is cast to TextView; buttons, edit fields and radio
        // buttons all qualify.
        for (int i = 0; i < dialogLayout.getChildCount(); i++) {
            TextView textView = (TextView) dialogLayout.getChildAt(i);

            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();

                // Only positive margins and sizes are scaled by wPixels/wOriginal, so MATCH_PARENT
                // and WRAP_CONTENT stay as they are. For example, 20 at 1080/720 becomes 30.
                if (layoutParams.leftMargin > 0) layoutParams.leftMargin = layoutParams.leftMargin * wPixels / wOriginal;
                if (layoutParams.topMargin > 0) layoutParams.topMargin = layoutParams.topMargin * wPixels / wOriginal;
                if (layoutParams.width > 0) layoutParams.width = layoutParams.width * wPixels / wOriginal;
                if (layoutParams.height > 0) layoutParams.height = layoutParams.height * wPixels / wOriginal;

                double textSize = textView.getTextSize();
                // The pixel text size is scaled by the same ratio and by the font percentage: 30
                // px at 1080/720 with fontProc 120 gives 54 px.
                if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (textSize * wPixels * fontProc / (double) (wOriginal * 100)));
            } catch (Exception e) {}
        }
        form =dialogLayout;

        sp=PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Any exception during setup is printed, and the dialog is still built from form.
        try {
        NameParam=getString(R.string.textCalibr3);
        // Starts at a 30-unit run with every measurement and flow value at zero.
        timeCalibrate=30.0;
        resultSR=0.0;
        otborSR=0.0;
        otborSRProc=0.0;
        otborGlv=0.0;
        otborGlvProc=0.0;

        // The tag supplies the two starting percentages, so "40;60" sets otborSRProc to 40 and
        // otborGlvProc to 60. A null tag becomes "null", which parses to 0.
        myTag=getTag()+";0;0;0;0;0;0";
        String[] stringArray = myTag.split(";");
        otborSRProc=MyValue(stringArray[0]);
        otborGlvProc=MyValue(stringArray[1]);

        textResultOtb=(TextView)form.findViewById(R.id.textResultOtb);
        radioButtonCalibrateGLV =(RadioButton) form.findViewById(R.id.radioCalibrateGLV);
        radioButtonCalibrateSR=(RadioButton) form.findViewById(R.id.radioCalibrateSR);
        // The SR mode is preselected, so the SR nominal rate is the fallback until the other radio
        // is chosen.
        radioButtonCalibrateSR.setChecked(true); radioButtonCalibrateGLV.setChecked(false);

        btnPlusTimeStab=(Button)form.findViewById(R.id.buttonPlusTimeStab);
        btnMinusTimeStab =(Button) form.findViewById(R.id.buttonMinusTimeStab);
        EditTimeCalibrate=(EditText)form.findViewById(R.id.editTimeCalibrate);

        btnPlusResultSR =(Button)form.findViewById(R.id.buttonPlusResultSR);
        btnMinusResultSR =(Button) form.findViewById(R.id.buttonMinusResultSR);
        EditResultSR=(EditText)form.findViewById(R.id.editResultSR);

        btnStartCalibrate =(Button)form.findViewById(R.id.buttonStartCalibrate);

        btnMinusOtbSR=(Button) form.findViewById(R.id.buttonMinusOtbSR);
        btnPlusOtbSR=(Button)form.findViewById(R.id.buttonPlusOtbSR);
        EditOtborSR=(EditText)form.findViewById(R.id.editOtborSR);

        btnMinusOtbSRProc=(Button) form.findViewById(R.id.buttonMinusOtbSRProc);
        btnPlusOtbSRProc=(Button)form.findViewById(R.id.buttonPlusOtbSRProc);
        EditOtborSRProc=(EditText)form.findViewById(R.id.editOtborSRProc);

        btnMinusOtbGlv=(Button) form.findViewById(R.id.buttonMinusOtbGlv);
        btnPlusOtbGlv=(Button)form.findViewById(R.id.buttonPlusOtbGlv);
        EditOtborGlv=(EditText)form.findViewById(R.id.editOtborGlv);

        btnMinusOtbGlvProc=(Button) form.findViewById(R.id.buttonMinusOtbGlvProc);
        btnPlusOtbGlvProc=(Button)form.findViewById(R.id.buttonPlusOtbGlvProc);
        EditOtborGlvProc=(EditText)form.findViewById(R.id.editOtborGlvProc);

        // One listener serves all fifteen clickable views. It first reads all six fields, so text
        // typed without pressing the editor action is not lost before the ±1 step.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                //Контроль
                timeCalibrate=MyValue(EditTimeCalibrate.getText().toString());
                resultSR=MyValue(EditResultSR.getText().toString());
                otborSR=MyValue(EditOtborSR.getText().toString());
                otborSRProc=MyValue(EditOtborSRProc.getText().toString());
                otborGlv=MyValue(EditOtborGlv.getText().toString());
                otborGlvProc=MyValue(EditOtborGlvProc.getText().toString());

                switch (v.getId()) {
                    case R.id.buttonPlusTimeStab:
                        timeCalibrate=timeCalibrate+1.0;
                        break;
                    case R.id.buttonMinusTimeStab:
                        timeCalibrate=timeCalibrate-1.0;
                        break;
                    case R.id.buttonPlusResultSR:
                        resultSR=resultSR+1.0;
                        break;
                    case R.id.buttonMinusResultSR:
                        resultSR=resultSR-1.0;
                        break;
                    case R.id.buttonPlusOtbSR:
                        otborSR=otborSR+1.0;
                        break;
                    case R.id.buttonMinusOtbSR:
                        otborSR=otborSR-1.0;
                        break;
                    case R.id.buttonPlusOtbSRProc:
                        otborSRProc=otborSRProc+1.0;
                        break;
                    case R.id.buttonMinusOtbSRProc:
                        otborSRProc=otborSRProc-1.0;
                        break;
                    case R.id.buttonPlusOtbGlv:
                        otborGlv=otborGlv+1.0;
                        break;
                    case R.id.buttonMinusOtbGlv:
                        otborGlv=otborGlv-1.0;
                        break;
                    case R.id.buttonPlusOtbGlvProc:
                        otborGlvProc=otborGlvProc+1.0;
                        break;
                    case R.id.buttonMinusOtbGlvProc:
                        otborGlvProc=otborGlvProc-1.0;
                        break;
                    case R.id.radioCalibrateGLV:
                        // The two radios are kept mutually exclusive by hand, each one setting the
                        // other to its opposite.
                        radioButtonCalibrateSR.setChecked(!radioButtonCalibrateGLV.isChecked());
                        break;
                    case R.id.radioCalibrateSR:
                        radioButtonCalibrateGLV.setChecked(!radioButtonCalibrateSR.isChecked());
                        break;
                    case R.id.buttonStartCalibrate:
                        //Запуск процесса стабилизации и калибровки
                        ControlValue(); // the typed time is held to 6..650 before it is sent
                        // The run time goes to the host in hundredths, so 30 becomes 3000.
                        int st=(int)(timeCalibrate*100.0);
                        // With no run active, channel 1 (GLV) or 2 (SR) gets register 400 set to
                        // st and 401 set to 0, and the timer starts with one extra second. During
                        // a run the timer is restarted with 1.0 instead, and the stop values are
                        // sent when onActivityResult later reports 0.
                        if (secCalibrate <=0) {
                            //включено - включить на определенное время стабилизацию
                            if (radioButtonCalibrateGLV.isChecked()) {
                                ((RectificationActivity)getActivity()).toStackValue(1,1,400,st,3);
                                ((RectificationActivity)getActivity()).toStackValue(1,1,401,0,3);
                            } else {
                                ((RectificationActivity)getActivity()).toStackValue(1,2,400,st,3);
                                ((RectificationActivity)getActivity()).toStackValue(1,2,401,0,3);
                            }
                            //запустить таймер и секунду добавить
                            ((RectificationActivity)getActivity()).okClickedStartCalibrate(timeCalibrate+1.0);
                        } else {
                            //включено - выключить стабилизация
                            ((RectificationActivity)getActivity()).okClickedStartCalibrate(1.0);
                        }
                        break;
                }
                // Runs after every click, so each step is clamped, recomputed and redisplayed at
                // once.
                ControlInterface();
            }
        };

        // Commits only the field whose editor action fired. Returning true consumes the action, so
        // the keyboard's default handling does not run.
        TextView.OnEditorActionListener listenerO = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (v.getId()) {
                    case R.id.editTimeCalibrate:
                        timeCalibrate=MyValue(EditTimeCalibrate.getText().toString());
                        break;
                    case R.id.editResultSR:
                        resultSR=MyValue(EditResultSR.getText().toString());
                        factOtborSR=resultSR*3600.0/timeCalibrate;
                        break;
                    case R.id.editOtborSR:
                        otborSR=MyValue(EditOtborSR.getText().toString());
                        break;
                    case R.id.editOtborSRProc:
                        otborSRProc=MyValue(EditOtborSRProc.getText().toString());
                        break;
                    case R.id.editOtborGlv:
                        otborGlv=MyValue(EditOtborGlv.getText().toString());
                        break;
                    case R.id.editOtborGlvProc:
                        otborGlvProc=MyValue(EditOtborGlvProc.getText().toString());
                        break;
                }
                ControlInterface();
                return true;
            }
        };

        // Every plus/minus button, both radios and the start button share the one click listener.
        btnPlusTimeStab.setOnClickListener(listener);
        btnMinusTimeStab.setOnClickListener(listener);
        btnPlusResultSR.setOnClickListener(listener);
        btnPlusOtbSR.setOnClickListener(listener);
        btnPlusOtbSRProc.setOnClickListener(listener);
        btnPlusOtbGlv.setOnClickListener(listener);
        btnPlusOtbGlvProc.setOnClickListener(listener);
        btnMinusResultSR.setOnClickListener(listener);
        btnMinusOtbSR.setOnClickListener(listener);
        btnMinusOtbSRProc.setOnClickListener(listener);
        btnMinusOtbGlv.setOnClickListener(listener);
        btnMinusOtbGlvProc.setOnClickListener(listener);
        radioButtonCalibrateGLV.setOnClickListener(listener);
        radioButtonCalibrateSR.setOnClickListener(listener);
        btnStartCalibrate.setOnClickListener(listener);

        //Редактируется
        EditTimeCalibrate.setOnEditorActionListener(listenerO);
        // All six edit fields share the editor-action listener.
        EditResultSR.setOnEditorActionListener(listenerO);
        EditOtborSR.setOnEditorActionListener(listenerO);
        EditOtborSRProc.setOnEditorActionListener(listenerO);
        EditOtborGlv.setOnEditorActionListener(listenerO);
        EditOtborGlvProc.setOnEditorActionListener(listenerO);

        // Fills the fields from the starting values before the dialog is shown.
        ControlInterface();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // OK is routed to this fragment's onClick; Cancel has no listener and only closes the
        // dialog.
        return adb.setView(form).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host reports the countdown here in the "timeCalibrate" extra, and a missing extra
        // counts as 0.
        super.onActivityResult(requestCode, resultCode, data);
        //Return from activity
        secCalibrate=data.getIntExtra("timeCalibrate",0);
        // A positive count is shown on the start button. At zero, the selected channel gets
        // register 400 set to 0 and 401 set to 100, and the button gets its idle text.
        if (secCalibrate>0) {
            //включить кнопку и менять текст
            btnStartCalibrate.setText(getString(R.string.textCalibr4)+Integer.toString(secCalibrate));
        } else {
            //Выключить и останавливать кнопку
            if (radioButtonCalibrateGLV.isChecked()) {
                ((RectificationActivity)getActivity()).toStackValue(1,1,400,0,3);
                ((RectificationActivity)getActivity()).toStackValue(1,1,401,100,3);
            } else {
                ((RectificationActivity)getActivity()).toStackValue(1,2,400,0,3);
                ((RectificationActivity)getActivity()).toStackValue(1,2,401,100,3);
            }
            btnStartCalibrate.setText(R.string.textCalibr5);
        }
    }

    /**
     * Re-reads all six fields and runs ControlValue, so the host receives clamped and derived
     * values, not the text as typed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Контроль
        timeCalibrate=MyValue(EditTimeCalibrate.getText().toString());
        resultSR=MyValue(EditResultSR.getText().toString());
        otborSR=MyValue(EditOtborSR.getText().toString());
        otborSRProc=MyValue(EditOtborSRProc.getText().toString());
        otborGlv=MyValue(EditOtborGlv.getText().toString());
        otborGlvProc=MyValue(EditOtborGlvProc.getText().toString());
        ControlValue();

        //Возвращаем установки в RectificationActivity
        ((RectificationActivity)getActivity()).okClickedCalibrate(otborSRProc, otborGlvProc, factOtborSR, radioButtonCalibrateSR.isChecked());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * A callback type with one method that takes a link string.
     */
    public interface OnLinkItemSelectedListener {
        void onItemSelected(String link);
    }
}
