/*
 * Shows a dialog where the user edits NominalOtborGLV and NeedOtborGLV, sees the derived
 * factOtborGLV and timeOtborGLV, and sends the results back to a target fragment. onCreateDialog
 * inflates the layout, rescales its views to the screen width, seeds the state fields from the
 * host activity's intent extras, and wires the step buttons and the editor actions. Every change
 * goes through ControlValue, which clamps the two inputs, recomputes the two derived values and
 * rewrites all four views. The OK button re-reads the text fields, recalculates once more and
 * passes the values to the target fragment's onActivityResult.
 */
package com.midalia.hellodistillerremotecontrol;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Implements DialogInterface.OnClickListener itself so that onCreateDialog can pass this instance
 * as the OK button's listener.
 */
public class CustomDialogCalcGLV extends DialogFragment
        implements DialogInterface.OnClickListener
        {

    /**
     * Input fields whose text is parsed back with MyValue before each step, each editor action and
     * OK, so the text, not the field value, is what counts.
     */
    EditText EditNominalOtborGLV;
    EditText EditNeedOtborGLV;
    TextView textTimeOtbor;
    TextView textOtborFact;

    String myTag;
    public String NameParam;
    int NumStr;

    Button btnPlusTemp;
    Button btnPlusTemp10;
    Button btnMinusTemp;
    Button btnMinusTemp10;
    Button btnPlusProc;
    Button btnPlusProc10;
    Button btnMinusProc;
    Button btnMinusProc10;

    /**
     * Working state shared by all handlers: NeedOtborGLV and NominalOtborGLV are the inputs,
     * factOtborGLV and timeOtborGLV are recomputed by ControlValue, and ktOtborGLV stays as read
     * from the intent.
     */
    double NeedOtborGLV;
    double NominalOtborGLV;
    double factOtborGLV;
    double timeOtborGLV;
    double ktOtborGLV;

    /**
     * Accepts a comma as the decimal separator, which MyFormat can produce under a comma locale:
     * "12,5" becomes "12.5" and parses to 12.5. If both attempts throw, as for empty text or
     * letters, the result is 0, so an empty field counts as zero.
     */
    public double MyValue(String temp) {
            double value;
            try {
                value = Double.valueOf(temp.replace(",","."));
            }
            catch (Exception e1)
            {
                try {
                    value = Double.valueOf(temp.replace(".", ","));
                }
                catch (Exception e)
                {
                    value = 0;
                    e1.printStackTrace();
                }
            }
            return value;
        }

        // Clamps the inputs, recalculates the actual rate and the time, and refreshes the fields
        public void ControlValue()
        {
            // Clamping happens before the formatting below, so the fields are rewritten with the
            // bounded values, and typing 40000 shows 32000.
            if (NeedOtborGLV < 0) {NeedOtborGLV = 0;}
            if (NeedOtborGLV > 32000) {NeedOtborGLV = 32000;}
            if (NominalOtborGLV < 0) {NominalOtborGLV = 0;}
            if (NominalOtborGLV > 32000) {NominalOtborGLV = 32000;}
            // factOtborGLV is always derived here, so the value read from the intent in
            // onCreateDialog is replaced on the first call.
            factOtborGLV = NominalOtborGLV * ktOtborGLV;
            EditNominalOtborGLV.setText(MyFormat(NominalOtborGLV,1));
            EditNeedOtborGLV.setText(MyFormat(NeedOtborGLV,0));
            textOtborFact.setText(MyFormat(factOtborGLV,0)+" "+getString(R.string.textMlHSocr));
            // A zero factOtborGLV, from a zero nominal value or a zero coefficient, gives a time
            // of 0 instead of a division by zero.
            if(factOtborGLV != 0)
            {
                // For example, NeedOtborGLV 500, NominalOtborGLV 100 and ktOtborGLV 0.8 give
                // factOtborGLV 80 and 500/80*60 = 375.
                timeOtborGLV = (NeedOtborGLV/factOtborGLV)*60;
            }
            else {timeOtborGLV = 0;}
            if (timeOtborGLV > 240*60) {timeOtborGLV = 240*60;}
            // The cast applies before the division, so this is integer division that truncates to
            // a multiple of 10: 375 becomes 37*10 = 370, while the cap 14400 stays 14400.
            timeOtborGLV = (int)timeOtborGLV / 10 * 10;
            textTimeOtbor.setText(MyFormat(timeOtborGLV,0)+" "+getString(R.string.textMinuteSocrPb));
        }

        /**
         * Called by the button handler and at the end of onCreateDialog; it only runs
         * ControlValue.
         */
        public void ContolInterface()
        {
            ControlValue();
        }
        /**
         * String.format uses the default locale, so the separator may be a comma. Any NumForm
         * other than 0, 1 or 2 leaves the result "0".
         */
        public String MyFormat(Double Value,int NumForm) {
        String ValueText = "0";
        try {
            if (NumForm == 0) {ValueText = String.format("%.0f", Value);}
            if (NumForm == 1) {ValueText = String.format("%.1f", Value);}
            if (NumForm == 2) {ValueText = String.format("%.2f", Value);}
        }
        catch (Exception e)
         {
            e.printStackTrace();
         }
        return  ValueText;
        }

    private View form = null;
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

                // Inflated without a parent, so its layout params come straight from the XML and
                // are adjusted in place below.
                RelativeLayout l = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.input_calc_glv,null, false);
                double textSize = 0;
                TextView text;
                // All three come from the host activity's intent with 100 as the default, so
                // without extras both the width factor and the font factor are 1.
                int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
                int wOriginal = getActivity().getIntent().getIntExtra("wOriginal",100);
                int wPixels = getActivity().getIntent().getIntExtra("wPixels",100);

                // Scales margins, sizes and text of the children to the screen width
                for(int i=0; i<l.getChildCount(); i++)
                {
                    // Each child is cast to TextView, which also covers Button and EditText. A
                    // child of another type throws ClassCastException and is skipped by the catch.
                    try {
                        text = (TextView)l.getChildAt(i);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
                        // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which
                        // are negative constants, stay unchanged. The multiply comes before the
                        // integer divide: a margin of 20 with wPixels 1080 and wOriginal 720
                        // becomes 21600/720 = 30.
                        if (lp.leftMargin > 0){lp.leftMargin = (lp.leftMargin * wPixels/wOriginal);}
                        if (lp.topMargin > 0){lp.topMargin = (lp.topMargin * wPixels/wOriginal);}
                        if (lp.width > 0){ lp.width = (lp.width * wPixels/wOriginal);}
                        if (lp.height > 0){ lp.height = (lp.height * wPixels/wOriginal);}
                        if (text.getTextSize() > 0) {
                            // getTextSize is in pixels, so the result is set with COMPLEX_UNIT_PX.
                            // For example, 30 px with wPixels 1080, fontProc 110 and wOriginal 720
                            // gives 3564000/72000 = 49.5, which is cut to 49.
                            textSize = ((double)text.getTextSize()*wPixels*fontProc/(wOriginal*100));
                            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize));
                        }
                    }
                    catch (Exception e) {e.printStackTrace();}
                }

                form = l;

                try {
                    NameParam = getString(R.string.textNastrCP_PB_NO);

                    // Each value defaults to 0. With ktOtborGLV at 0, the actual rate and the time
                    // stay 0 whatever the user enters.
                    NominalOtborGLV = getActivity().getIntent().getDoubleExtra("NominalOtborGLV",0);
                    factOtborGLV = getActivity().getIntent().getDoubleExtra("factOtborGLV",0);
                    NeedOtborGLV = getActivity().getIntent().getDoubleExtra("NeedOtborGLV",0);
                    ktOtborGLV = getActivity().getIntent().getDoubleExtra("ktOtborGLV",0);

                    // editTemp holds NominalOtborGLV and editProc holds NeedOtborGLV, so the Temp
                    // buttons step NominalOtborGLV and the Proc buttons step NeedOtborGLV.
                    EditNominalOtborGLV = (EditText) form.findViewById(R.id.editTemp);
                    EditNeedOtborGLV = (EditText) form.findViewById(R.id.editProc);

                    textTimeOtbor = (TextView)form.findViewById(R.id.textTimeOtbor);
                    textOtborFact = (TextView)form.findViewById(R.id.textOtborFact);
                    btnPlusTemp = (Button) form.findViewById(R.id.buttonPlusTemp);
                    btnMinusTemp = (Button) form.findViewById(R.id.buttonMinusTemp);
                    btnPlusTemp10 = (Button) form.findViewById(R.id.buttonPlus10Temp);
                    btnMinusTemp10 = (Button) form.findViewById(R.id.buttonMinus10Temp);
                    btnPlusProc = (Button) form.findViewById(R.id.buttonPlusProc);
                    btnMinusProc = (Button) form.findViewById(R.id.buttonMinusProc);
                    btnPlusProc10 = (Button) form.findViewById(R.id.buttonPlus10Proc);
                    btnMinusProc10 = (Button) form.findViewById(R.id.buttonMinus10Proc);

                    View.OnClickListener myOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both fields are parsed before the step is applied, so text typed but
                            // not yet confirmed is kept. A field showing 99.5 becomes 109.5 with
                            // buttonPlus10Temp.
                            NominalOtborGLV = MyValue(EditNominalOtborGLV.getText().toString());
                            NeedOtborGLV = MyValue(EditNeedOtborGLV.getText().toString());
                            switch (v.getId()) {
                                case R.id.buttonPlusTemp:
                                    NominalOtborGLV = NominalOtborGLV + 1;
                                    break;
                                case R.id.buttonMinusTemp:
                                    NominalOtborGLV = NominalOtborGLV - 1;
                                    break;
                                case R.id.buttonPlus10Temp:
                                    NominalOtborGLV = NominalOtborGLV + 10;
                                    break;
                                case R.id.buttonMinus10Temp:
                                    NominalOtborGLV = NominalOtborGLV - 10;
                                    break;
                                case R.id.buttonPlusProc:
                                    NeedOtborGLV = NeedOtborGLV + 10;
                                    break;
                                case R.id.buttonMinusProc:
                                    NeedOtborGLV = NeedOtborGLV - 10;
                                    break;
                                case R.id.buttonPlus10Proc:
                                    NeedOtborGLV = NeedOtborGLV + 100;
                                    break;
                                case R.id.buttonMinus10Proc:
                                    NeedOtborGLV = NeedOtborGLV - 100;
                                    break;
                            }
                            // Rewrites both fields with the clamped values, so stepping below 0
                            // shows 0.
                            ContolInterface();
                        }
                    };
                    btnPlusTemp.setOnClickListener(myOnClickListener);
                    btnPlusTemp10.setOnClickListener(myOnClickListener);
                    btnMinusTemp.setOnClickListener(myOnClickListener);
                    btnMinusTemp10.setOnClickListener(myOnClickListener);
                    btnPlusProc.setOnClickListener(myOnClickListener);
                    btnPlusProc10.setOnClickListener(myOnClickListener);
                    btnMinusProc.setOnClickListener(myOnClickListener);
                    btnMinusProc10.setOnClickListener(myOnClickListener);

                    TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the field that raised the action is re-read; the other keeps
                            // its last stored value.
                            switch (v.getId()) {
                                case R.id.editTemp:
                                    NominalOtborGLV = MyValue(EditNominalOtborGLV.getText().toString());
                                    break;
                                case R.id.editProc:
                                    NeedOtborGLV = MyValue(EditNeedOtborGLV.getText().toString());
                                    break;
                            }
                            ControlValue();
                            // Returning true marks the action as handled for every action id.
                            return true;
                        }
                    };
                    EditNeedOtborGLV.setOnEditorActionListener(editorListener);
                    EditNominalOtborGLV.setOnEditorActionListener(editorListener);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                ContolInterface();
                // The negative button has no listener, so Cancel only closes the dialog and never
                // calls the target fragment.
                return builder.setTitle(NameParam)
                        .setView(form)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
             }

        public static interface OnLinkItemSelectedListener {
            public void onItemSelected( String sAddress );
        }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();

                // Both fields are re-read and clamped here because the user may have typed without
                // triggering an editor action. timeOtborGLV is then recomputed from them before it
                // goes into the result.
                NominalOtborGLV = MyValue(EditNominalOtborGLV.getText().toString());
                NeedOtborGLV = MyValue(EditNeedOtborGLV.getText().toString());
                ControlValue();
                // All three extras are doubles, so the receiver must read them with
                // getDoubleExtra.
                data.putExtra("timeOtborGLV",timeOtborGLV);
                data.putExtra("NominalOtborGLV",NominalOtborGLV);
                data.putExtra("NeedOtborGLV",NeedOtborGLV);
                // Result code STATUS_DATA carries the data. If no target fragment is set, the exception is
                // caught and nothing is delivered.
                try{getTargetFragment().onActivityResult(getTargetRequestCode(), MainActivity.STATUS_DATA, data);}
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            /**
             * Both overrides only delegate to DialogFragment, so dismissing or cancelling sends
             * nothing to the target fragment.
             */
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
            }

        }
