/*
 * Lets the user edit three temperatures in a dialog, read from the fragment's tag in tenths and
 * shown with one decimal. onCreateDialog scales the inflated layout to the screen width, divides
 * the first three tag fields by 10 into tempGLV, tempRect and tempEnd, and wires twelve step
 * buttons and three fields' editor actions. Each change re-reads text through MyValue, then
 * ControlValue clamps every value to 0..125 and rewrites the fields. On OK the fields are read
 * again and the values, multiplied back by 10, go to the hosting RectificationActivity.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogEditTempRect extends DialogFragment implements DialogInterface.OnClickListener{

    private View form = null;
    String myTag;
    public String NameParam;

    /**
     * Fields pair with values as ControlValue writes them: TempOtborGlv shows tempGLV, TempOtborSR
     * shows tempRect, TempEndRect shows tempEnd.
     */
    EditText TempOtborGlv;
    EditText TempOtborSR;
    EditText TempEndRect;
    /**
     * Values in display units, i.e. the tag value divided by 10; re-read from the fields before
     * each change.
     */
    double tempRect;
    double tempGLV;
    double tempEnd;

    int NumStr;
    Button btnPlusTempGLV;
    Button btnMinusTempGLV;
    Button btnPlusTempGLV10;
    Button btnMinusTempGLV10;
    Button btnPlusTempSR;
    Button btnMinusTempSR;
    Button btnPlusTempSR10;
    Button btnMinusTempSR10;
    Button btnPlusTempEndRect;
    Button btnMinusTempEndRect;
    Button btnPlusTempEndRect10;
    Button btnMinusTempEndRect10;


    public interface OnLinkItemSelectedListener {
        public void onItemSelected(String item);
    }

    /**
     * Tries commas as dots first, then dots as commas, so "80,2" and "80.2" both give 80.2;
     * anything unparseable, null included, gives 0, so a missing tag field becomes 0.
     */
    public double MyValue(String str) {
        double dt = 0;
        try {
            dt = Double.valueOf(str.replace(",", "."));
        } catch (Exception  e) {
            try {
                dt = Double.valueOf(str.replace(".", ","));
            } catch (Exception  ee) {
                e.printStackTrace();
            }
        }
        return dt;
    }

    /**
     * Clamps each value to 0..125 and shows it with one decimal, e.g. tempEnd -0.3 becomes 0 and
     * is shown as "0.0".
     */
    public void ControlValue() {
        if (tempGLV < 0) tempGLV = 0;
        if (tempGLV > 125) tempGLV = 125;
        if (tempRect < 0) tempRect = 0;
        if (tempRect > 125) tempRect = 125;
        if (tempEnd < 0) tempEnd = 0;
        if (tempEnd > 125) tempEnd = 125;

        TempEndRect.setText(MyFormat(tempEnd,1));
        TempOtborGlv.setText(MyFormat(tempGLV,1));
        TempOtborSR.setText(MyFormat(tempRect,1));
    }

    /**
     * Called after each button step and once at setup; it only runs ControlValue.
     */
    public void ControlInterface() {
        ControlValue();
    }
    /**
     * Returns "0" for a precision other than 0, 1 or 2; the locale-dependent separator from
     * String.format is why MyValue accepts both comma and dot.
     */
    public String MyFormat(Double value, int prec) {
        String str = "0";
        try {
            if (prec == 0) {
                str = String.format("%.0f", value);
            } else if (prec == 1) {
                str = String.format("%.1f", value);
            } else if (prec == 2) {
                str = String.format("%.2f", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // Build dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
        RelativeLayout layout = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.input_edittemp_rect,null , false);
        // All three default to 100, so a missing extra leaves sizes as inflated.
        int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
        // Scale margins, sizes and text of every child to the screen width
        for( int i = 0, len = layout.getChildCount(); i < len; i++ ) {
            TextView t = null;
            try {
                // Non-TextView children throw on this cast and are skipped by the catch below.
                t = (TextView) layout.getChildAt(i);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
                // Example with wPixels 720 and wOriginal 1080: a 45 px width becomes 45*720/1080 =
                // 30; negative size constants are not touched.
                if (lp.leftMargin > 0) lp.leftMargin = lp.leftMargin * wPixels / wOriginal;
                if (lp.topMargin > 0) lp.topMargin = lp.topMargin * wPixels / wOriginal;
                if (lp.width > 0) lp.width = lp.width * wPixels / wOriginal;
                if (lp.height > 0) lp.height = lp.height * wPixels / wOriginal;

                double ts = t.getTextSize();
                if (ts > 0) {
                    // Example: 36 px text with wPixels 720, fontProc 100, wOriginal 1080 gives
                    // 2592000/108000 = 24.0, stored as 24.
                    float textSize = (int) (ts * wPixels * fontProc / (wOriginal * 100));
                    try {
                        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    } catch (Exception eeee) {
                        eeee.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        form = layout;
        // Get controls and set values
        try {
            String[] parts;
            // The title is a fixed string, independent of the tag.
            NameParam = getString(R.string.textNastrTempRect);
            // Padding guarantees parts[0..2] exist; a null tag becomes "null", which MyValue turns
            // into 0.
            myTag = getTag() + ";0;0;0;0;0;0";
            parts = myTag.split(";");
            // Tag values are in tenths: tag "785;802;985" gives 78.5, 80.2 and 98.5.
            tempGLV = MyValue(parts[0])/10;
            tempRect = MyValue(parts[1])/10;
            tempEnd = MyValue(parts[2])/10;


            // Find text box edit
            TempOtborGlv = (EditText) form.findViewById(R.id.editTempGlv);
            TempOtborSR = (EditText) form.findViewById(R.id.editTempSR);
            TempEndRect = (EditText) form.findViewById(R.id.editTempEndSR);
            // Find buttons
            btnPlusTempGLV = (Button) form.findViewById(R.id.buttonPlusTempGlv);
            btnMinusTempGLV = (Button) form.findViewById(R.id.buttonMinusTempGlv);
            btnPlusTempGLV10 = (Button) form.findViewById(R.id.buttonPlus10TempGlv);
            btnMinusTempGLV10 = (Button) form.findViewById(R.id.buttonMinus10TempGlv);
            btnPlusTempSR = (Button) form.findViewById(R.id.buttonPlusTempSR);
            btnMinusTempSR = (Button) form.findViewById(R.id.buttonMinusTempSR);
            btnPlusTempSR10 = (Button) form.findViewById(R.id.buttonPlus10TempSR);
            btnMinusTempSR10 = (Button) form.findViewById(R.id.buttonMinus10TempSR);
            btnPlusTempEndRect = (Button) form.findViewById(R.id.buttonPlusTempEndRectif);
            btnMinusTempEndRect = (Button) form.findViewById(R.id.buttonMinusTempEndRectif);
            btnPlusTempEndRect10 = (Button) form.findViewById(R.id.buttonPlus10TempEndRectif);
            btnMinusTempEndRect10 = (Button) form.findViewById(R.id.buttonMinus10TempEndRectif);

            // One listener for all twelve buttons, each value stepping by 0.1 or 1. All three
            // fields are re-read first so an edit typed in one field survives a button press on
            // another, and stepping from the re-parsed one-decimal text keeps 0.1 rounding error
            // from building up.
            View.OnClickListener oclSaveValue = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save previously set values

                    tempGLV = MyValue(TempOtborGlv.getText().toString());
                    tempRect = MyValue(TempOtborSR.getText().toString());
                    tempEnd = MyValue(TempEndRect.getText().toString());

                    switch (v.getId()) {
                        // Touched plus
                        case R.id.buttonPlusTempGlv:
                            tempGLV += 0.1;
                            break;
                        // Touched minus
                        case R.id.buttonMinusTempGlv:
                            tempGLV -= 0.1;
                            break;
                        // Touched plus10
                        case R.id.buttonPlus10TempGlv:
                            tempGLV += 1;
                            break;
                        // Touched minus10
                        case R.id.buttonMinus10TempGlv:
                            tempGLV -= 1;
                            break;
                        // Touched plus
                        case R.id.buttonPlusTempSR:
                            tempRect += 0.1;
                            break;
                        // Touched minus
                        case R.id.buttonMinusTempSR:
                            tempRect -= 0.1;
                            break;
                        // Touched plus10
                        case R.id.buttonPlus10TempSR:
                            tempRect += 1;
                            break;
                        // Touched minus10
                        case R.id.buttonMinus10TempSR:
                            tempRect -= 1;
                            break;
                        // Touched plus
                        case R.id.buttonPlusTempEndRectif:
                            tempEnd += 0.1;
                            break;
                        // Touched minus
                        case R.id.buttonMinusTempEndRectif:
                            tempEnd -= 0.1;
                            break;
                        // Touched plus10
                        case R.id.buttonPlus10TempEndRectif:
                            tempEnd += 1;
                            break;
                        // Touched minus10
                        case R.id.buttonMinus10TempEndRectif:
                            tempEnd -= 1;
                            break;
                    }
                    // Clamps and redisplays, e.g. tempEnd 124.5 plus 1 gives 125.5, clamped to
                    // 125.
                    ControlInterface();

                }
            };
            btnPlusTempGLV.setOnClickListener(oclSaveValue);
            btnMinusTempGLV.setOnClickListener(oclSaveValue);
            btnPlusTempGLV10.setOnClickListener(oclSaveValue);
            btnMinusTempGLV10.setOnClickListener(oclSaveValue);
            btnPlusTempSR.setOnClickListener(oclSaveValue);
            btnMinusTempSR.setOnClickListener(oclSaveValue);
            btnPlusTempSR10.setOnClickListener(oclSaveValue);
            btnMinusTempSR10.setOnClickListener(oclSaveValue);
            btnPlusTempEndRect.setOnClickListener(oclSaveValue);
            btnMinusTempEndRect.setOnClickListener(oclSaveValue);
            btnPlusTempEndRect10.setOnClickListener(oclSaveValue);
            btnMinusTempEndRect10.setOnClickListener(oclSaveValue);
            // Enter or an IME action re-reads only the field that fired it; the other values keep
            // what they last held.
            TextView.OnEditorActionListener keypadListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case R.id.editTempGlv:
                            tempGLV = MyValue(TempOtborGlv.getText().toString());
                            break;
                        case R.id.editTempSR:
                            tempRect = MyValue(TempOtborSR.getText().toString());
                            break;
                        case R.id.editTempEndSR:
                            tempEnd = MyValue(TempEndRect.getText().toString());
                            break;
                    }
                    ControlValue();
                    return true;
                }
            };
            TempOtborGlv.setOnEditorActionListener(keypadListener);
            TempEndRect.setOnEditorActionListener(keypadListener);
            TempOtborSR.setOnEditorActionListener(keypadListener);
            // Initial display of the clamped tag values; being inside the try, it runs only when
            // the setup above succeeded.
            ControlInterface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Return this dialog
        return builder
                .setTitle(NameParam)
                .setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
    // OK button handler
   @Override
    public void onClick(DialogInterface dialog, int which) {
       // Re-reads all three fields so text typed without an editor action is used.
       tempGLV = MyValue(TempOtborGlv.getText().toString());
       tempRect = MyValue(TempOtborSR.getText().toString());
       tempEnd = MyValue(TempEndRect.getText().toString());
        // The clamped values are multiplied by 10 on the way out, e.g. 78.5 becomes 785.0, back to
        // the tag's tenths. The host activity must be a RectificationActivity or the cast throws.
        ControlValue();
        ((RectificationActivity)getActivity()).okClickedTempRect(tempGLV*10,tempRect*10,tempEnd*10);

    }
    // The dialog is dismissed
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel has no listener, so only OK reports values to the activity.
        super.onDismiss(dialog);

    }
    // The dialog is closed
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

}
