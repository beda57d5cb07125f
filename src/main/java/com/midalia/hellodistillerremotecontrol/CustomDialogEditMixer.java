/*
 * Shows a dialog for editing two whole-number values, each kept between 0 and 125, a flag bit and
 * a pair of on/off checkboxes, then passes the result to the activity that opened it.
 * onCreateDialog inflates the form, scales it to the screen width using intent extras, reads the
 * starting values from the fragment tag and wires the buttons and edit fields. Every change
 * re-reads both fields into tempStab and tempReStab, and ControlValue clamps them and writes them
 * back. The OK handler repeats that, folds checkBoxNoOff into BeepStateProcess and calls
 * okClickedMixer on the matching host activity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CustomDialogEditMixer extends DialogFragment implements DialogInterface.OnClickListener {
    private View form = null;
    public String NameParam;
    int NumStr;
    /**
     * The fragment tag with six "0" fields appended, so splitting it gives at least three entries
     * even for a short tag: "10;20" becomes "10;20;0;0;0;0;0", and s[2] is "0". A null tag gives
     * "null;…", which MyValue turns into 0.
     */
    String myTag;
    /**
     * Bit flags: only bit 0x10 is edited here, through checkBoxNoOff, and the other bits are
     * passed back unchanged.
     */
    public int BeepStateProcess;
    /**
     * Working copies that are reloaded from the edit fields before each change and then clamped to
     * 0..125.
     */
    double tempStab, tempReStab;

    EditText Stab, ReStab;
    Button btnMinusTimeStab, btnPlusTimeStab, btnMinusTimeReStab, btnPlusTimeReStab;

    CheckBox checkBoxNoOff;
    CheckBox checkBoxMixerOn;
    CheckBox checkBoxMixerOff;

    public interface OnLinkItemSelectedListener {
        public void onItemSelected(String linkUrl);
    }

    /**
     * Tries the text with commas turned into dots, then with dots turned into commas, so "12,5"
     * and "12.5" both give 12.5. Text that fails both, or null, yields 0.
     */
    public double MyValue (String s) {
        double bin = 0;

        try {
            bin = Double.valueOf(s.replace(",", "."));
        } catch (Exception er1) {
            try {
                bin = Double.valueOf(s.replace(".", ","));
            } catch (Exception er2) {
                er1.printStackTrace();
            }
        }
        return bin;
    }

    /**
     * Clamps first and then rewrites both fields with no decimals, so 126 shows "125" and -1 shows
     * "0".
     */
    public void ControlValue() {

        if (tempStab<0) tempStab=0;
        if (tempStab>125) tempStab=125;
        if (tempReStab<0) tempReStab=0;
        if (tempReStab>125) tempReStab=125;

        Stab.setText(MyFormat(tempStab,0));
        ReStab.setText(MyFormat(tempReStab,0));
    }

    public void ControlInterface() {
        ControlValue();
    }

    /**
     * op chooses 0, 1 or 2 decimal places, and any other op returns "0". String.format uses the
     * default locale, so the decimal mark may be a comma, which MyValue reads back.
     */
    public String MyFormat (Double vl, int op) {
        String rez = "0";
        try {
            if (op==0) rez = String.format("%.0f", vl);
            if (op==1) rez = String.format("%.1f", vl);
            if (op==2) rez = String.format("%.2f", vl);
        }catch (Exception er){er.printStackTrace();}
        return rez;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        form = (RelativeLayout)inflater.inflate(R.layout.input_edit_mixer, null, false);

        // Each extra defaults to 100. Sizes are scaled by wPixels/wOriginal, and text also by
        // fontProc/100. With 1080 and 720, a 20 px margin becomes 20*1080/720 = 30 and a 30 px
        // text becomes 45 px.
        int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);

        // Scale margins, sizes and text of the children to the screen width
        for(int i=0;i<((RelativeLayout) form).getChildCount();i++) {
            try {
                // A child that is not a TextView fails this cast, and the empty catch skips it.
                // Buttons, edit fields and checkboxes are TextViews, so they are scaled.
                TextView textView = (TextView) ((RelativeLayout) form).getChildAt(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                // Only positive values are scaled, which leaves negative size constants such as
                // MATCH_PARENT and WRAP_CONTENT as they are. Integer division truncates the
                // result.
                if (layoutParams.leftMargin>0) layoutParams.leftMargin=(layoutParams.leftMargin*wPixels/wOriginal);
                if (layoutParams.topMargin>0) layoutParams.topMargin =(layoutParams.topMargin*wPixels/wOriginal);
                if (layoutParams.width>0) layoutParams.width=(layoutParams.width*wPixels/wOriginal);
                if (layoutParams.height>0) layoutParams.height=(layoutParams.height*wPixels/wOriginal);
                double size = textView.getTextSize();
                if (size>0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (size*wPixels*fontProc/(wOriginal*100)));
            } catch (Exception mmm) {}
        }

        // If any step here throws, the remaining wiring is skipped and the dialog is still built,
        // with NameParam possibly null.
        try {
            NameParam= getString(R.string.textNameMixer);
            // Tag format: stab;reStab;beepState, padded with zeros
            myTag = getTag()+";"+"0"+";"+"0"+";"+"0"+";"+"0"+";"+"0"+";"+"0";
            String[]s = myTag.split(";");
            tempStab = MyValue(s[0]);
            tempReStab = MyValue(s[1]);

            // The third tag field is parsed as a double and truncated to an int.
            BeepStateProcess = (int) MyValue(s[2]);
            Stab = (EditText) form.findViewById(R.id.editStab);
            ReStab = (EditText) form.findViewById(R.id.editReStab);
            btnPlusTimeStab = (Button)  form.findViewById(R.id.buttonPlusTimeStab);
            btnMinusTimeStab = (Button) form.findViewById(R.id.buttonMinusTimeStab);
            btnPlusTimeReStab = (Button)  form.findViewById(R.id.buttonPlusTimeReStab);
            btnMinusTimeReStab = (Button) form.findViewById(R.id.buttonMinusTimeReStab);

            checkBoxNoOff = (CheckBox) form.findViewById(R.id.checkBoxNoOff);

            checkBoxMixerOn = (CheckBox) form.findViewById(R.id.checkBoxOn);
            checkBoxMixerOff = (CheckBox) form.findViewById(R.id.checkBoxOff);

            checkBoxNoOff.setChecked(false);
            // The checkbox shows bit 0x10 of the incoming state.
            if ((BeepStateProcess&0x10)!=0)checkBoxNoOff.setChecked(true);

            // Both fields are read before the adjustment, so text typed without confirming is
            // kept. A plus press on "125" gives 126, which ControlInterface clamps back to 125.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    tempStab = MyValue(Stab.getText().toString());
                    tempReStab = MyValue(ReStab.getText().toString());
                    switch (v.getId()) {

                        case R.id.buttonPlusTimeStab:
                            tempStab=tempStab+1;
                            break;
                        case R.id.buttonMinusTimeStab:
                            tempStab=tempStab-1;
                            break;
                        case R.id.buttonPlusTimeReStab:
                            tempReStab=tempReStab+1;
                            break;
                        case R.id.buttonMinusTimeReStab:
                            tempReStab=tempReStab-1;
                            break;

                        // Checking either on/off box clears the other one, and unchecking leaves
                        // both clear.
                        case R.id.checkBoxOff:
                            if (checkBoxMixerOff.isChecked()) {
                                checkBoxMixerOn.setChecked(false);
                            }
                            break;


                        case R.id.checkBoxOn:
                            if (checkBoxMixerOn.isChecked()) {
                                checkBoxMixerOff.setChecked(false);
                            }
                            break;

                    }
                    ControlInterface();

                } };

            btnPlusTimeStab.setOnClickListener(listener);
            btnMinusTimeStab.setOnClickListener(listener);
            btnPlusTimeReStab.setOnClickListener(listener);
            btnMinusTimeReStab.setOnClickListener(listener);

            checkBoxMixerOff.setOnClickListener(listener);
            checkBoxMixerOn.setOnClickListener(listener);

            checkBoxMixerOff.setOnClickListener(listener);



            // Runs on a keyboard action and parses only the field that raised it, then clamps and
            // redisplays. Returning true marks the action as handled.
            TextView.OnEditorActionListener nekExitListener1 = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case R.id.editStab:
                            tempStab=MyValue(Stab.getText().toString());
                            break;
                        case R.id.editReStab:
                            tempReStab=MyValue(ReStab.getText().toString());
                            break;
                    }

                    ControlValue();
                    return true;
                }
            };
            Stab.setOnEditorActionListener(nekExitListener1);
            ReStab.setOnEditorActionListener(nekExitListener1);

            // Shows the tag values clamped, so a tag value of 200 appears as 125.
            ControlInterface();

        } catch (Exception er333) {
            er333.printStackTrace();
        }
        // OK is routed to this fragment's onClick, while Cancel has no listener and just closes
        // the dialog.
        builder.setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The fields are read again because text may have been typed without a keyboard action.
        tempStab = MyValue(Stab.getText().toString());
        tempReStab = MyValue(ReStab.getText().toString());
        ControlValue();

        // Sets or clears only bit 16 (0x10), keeping the other bits: with the box unchecked, 0x13
        // becomes 0x03.
        if (checkBoxNoOff.isChecked()) BeepStateProcess |= 16;
        else
        if ((BeepStateProcess&16)!=0) BeepStateProcess = BeepStateProcess^16;

        // The host is picked by a substring of its upper-cased toString; Object's default toString
        // starts with the class name. Values are truncated to int, and if no name matches, nothing
        // is sent.
        String myActivity = getActivity().toString().toUpperCase(Locale.ROOT);
        if (myActivity.contains("DISTILLATIONACTIVITY")) {
            ((DistillationActivity)getActivity()).okClickedMixer((int) tempStab, (int) tempReStab, BeepStateProcess, checkBoxMixerOn.isChecked(), checkBoxMixerOff.isChecked());
        }

        if (myActivity.contains("DISTILLATIONACTIVFRAC")) {
            ((DistillationActivFrac)getActivity()).okClickedMixer((int) tempStab, (int) tempReStab, BeepStateProcess, checkBoxMixerOn.isChecked(), checkBoxMixerOff.isChecked());
        }




        if (myActivity.contains("BEERACTIVITY")) {
            ((BeerActivity)getActivity()).okClickedMixer((int) tempStab, (int) tempReStab, BeepStateProcess, checkBoxMixerOn.isChecked(), checkBoxMixerOff.isChecked());
        }

        if (myActivity.contains("NBKACTIVITY")) {
            ((NBKActivity)getActivity()).okClickedMixer((int) tempStab, (int) tempReStab, BeepStateProcess, checkBoxMixerOn.isChecked(), checkBoxMixerOff.isChecked());
        }

        if (myActivity.contains("HLDACTIVITY")) {
            ((HLDActivity)getActivity()).okClickedMixer((int) tempStab, (int) tempReStab, BeepStateProcess, checkBoxMixerOn.isChecked(), checkBoxMixerOff.isChecked());
        }

    }

    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
