/*
 * Lets the user edit a one-decimal temperature and a whole-number value in a dialog, both seeded
 * from the fragment's tag. onCreateDialog scales the inflated layout to the screen width, splits
 * the tag into NumStr, ValueTemp and ValueProc, and wires the step buttons and the fields' editor
 * actions. Each change re-reads the text through MyValue, then ControlValue clamps both numbers to
 * -1..125 and writes them back. On OK the fields are read once more and the values go to the
 * target fragment's onActivityResult as Intent extras.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialogEditTempCHIM extends DialogFragment implements DialogInterface.OnClickListener{

    private View form = null;
    String myTag;
    /**
     * Dialog title: a string resource followed by the tag's first field.
     */
    public String NameParam;
    EditText EditValueTemp;
    EditText EditValueProc;
    /**
     * Working values, re-read from the fields before each change and clamped by ControlValue.
     */
    double ValueTemp;
    double ValueProc;
    /**
     * Parsed from the tag's first field and sent back minus one on OK.
     */
    int NumStr;
    Button btnPlusTemp;
    Button btnMinusTemp;
    Button btnPlusTemp10;
    Button btnMinusTemp10;
    Button btnPlusProc;
    Button btnMinusProc;
    Button btnPlusProc10;
    Button btnMinusProc10;


    public interface OnLinkItemSelectedListener {
        public void onItemSelected(String item);
    }

    /**
     * Accepts either decimal separator: commas become dots first, e.g. "12,5" gives 12.5, and if
     * that fails the reverse is tried. Unparseable text, null included, yields 0.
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
     * Clamps both values to -1..125, then shows the temperature with one decimal and the other as
     * a whole number, e.g. ValueProc 130 becomes 125 and shows as "125".
     */
    public void ControlValue() {
        if (ValueProc < -1) ValueProc = -1;
        if (ValueProc > 125) ValueProc = 125;
        if (ValueTemp < -1) ValueTemp = -1;
        if (ValueTemp > 125) ValueTemp = 125;
        EditValueTemp.setText(MyFormat(ValueTemp,1));
        EditValueProc.setText(MyFormat(ValueProc,0));
    }

    public void ContolInterface() {
        ControlValue();
    }

    /**
     * Precision 0, 1 or 2; anything else returns "0". String.format uses the default locale, so
     * the separator may be a comma, which MyValue accepts on read-back.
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
                .inflate(R.layout.input_edittemp_chim,null , false);
        // Each defaults to 100, giving a scale factor of 1 and an unchanged font size.
        int fontProc = getActivity().getIntent().getIntExtra("fontProc",100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);
        // Scale margins, sizes and text of every child to the screen width
        for( int i = 0, len = layout.getChildCount(); i < len; i++ ) {
            TextView t = null;
            try {
                // Buttons and EditTexts are TextViews and get scaled; any other child fails the
                // cast, the exception is caught below and the child is left as inflated.
                t = (TextView) layout.getChildAt(i);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
                // Multiplies before dividing in integer math: a 20 px margin with wPixels 1080 and
                // wOriginal 720 becomes 20*1080/720 = 30. Only positive values change, so
                // MATCH_PARENT and WRAP_CONTENT survive.
                if (lp.leftMargin > 0) lp.leftMargin = lp.leftMargin * wPixels / wOriginal;
                if (lp.topMargin > 0) lp.topMargin = lp.topMargin * wPixels / wOriginal;
                if (lp.width > 0) lp.width = lp.width * wPixels / wOriginal;
                if (lp.height > 0) lp.height = lp.height * wPixels / wOriginal;

                double ts = t.getTextSize();
                if (ts > 0) {
                    // getTextSize is in pixels, hence COMPLEX_UNIT_PX below; 30 px with wPixels
                    // 1080, fontProc 110, wOriginal 720 gives 3564000/72000 = 49.5, truncated to
                    // 49.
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
            // The appended zeros make parts[1] and parts[2] exist for short tags, so missing
            // values read as 0; tag "3;78,5;40" gives NumStr 3, ValueTemp 78.5, ValueProc 40.
            myTag = getTag() + ";0;0;0;0;0;0";
            parts = myTag.split(";");
            NameParam = parts[0];
            // A non-integer first field throws here, and the catch skips the rest of this block,
            // listeners included.
            NumStr = Integer.valueOf(parts[0]);
            NameParam = getString(R.string.textStrTable) + NameParam;
            ValueTemp = MyValue(parts[1]);
            ValueProc = MyValue(parts[2]);


            // Find text box edit
            EditValueTemp = (EditText) form.findViewById(R.id.editTemp);
            EditValueProc = (EditText) form.findViewById(R.id.editProc);
            // Find buttons
            btnPlusTemp = (Button) form.findViewById(R.id.buttonPlusTemp);
            btnMinusTemp = (Button) form.findViewById(R.id.buttonMinusTemp);
            btnPlusTemp10 = (Button) form.findViewById(R.id.buttonPlus10Temp);
            btnMinusTemp10 = (Button) form.findViewById(R.id.buttonMinus10Temp);

            btnPlusProc = (Button) form.findViewById(R.id.buttonPlusProc);
            btnMinusProc = (Button) form.findViewById(R.id.buttonMinusProc);
            btnPlusProc10 = (Button) form.findViewById(R.id.buttonPlus10Proc);
            btnMinusProc10 = (Button) form.findViewById(R.id.buttonMinus10Proc);

            // Shared by all eight buttons: the temperature steps by 0.1 or 1, the other value by 1
            // or 10. Re-parsing the displayed text each time keeps 0.1 rounding error from
            // building up beyond the one-decimal display.
            View.OnClickListener oclSaveValue = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save previously set values

                    ValueTemp = MyValue(EditValueTemp.getText().toString());
                    ValueProc = MyValue(EditValueProc.getText().toString());

                    switch (v.getId()) {
                        // Touched plus
                        case R.id.buttonPlusTemp:
                            ValueTemp += 0.1;
                            break;
                        // Touched minus
                        case R.id.buttonMinusTemp:
                            ValueTemp -= 0.1;
                            break;
                        // Touched plus10
                        case R.id.buttonPlus10Temp:
                            ValueTemp += 1;
                            break;
                        // Touched minus10
                        case R.id.buttonMinus10Temp:
                            ValueTemp -= 1;
                            break;
                        // Touched plus
                        case R.id.buttonPlusProc:
                            ValueProc += 1;
                            break;
                        // Touched minus
                        case R.id.buttonMinusProc:
                            ValueProc -= 1;
                            break;
                        // Touched plus10
                        case R.id.buttonPlus10Proc:
                            ValueProc += 10;
                            break;
                        // Touched minus10
                        case R.id.buttonMinus10Proc:
                            ValueProc -= 10;
                            break;

                    }
                    // Clamps and redisplays, e.g. ValueProc 120 plus 10 gives 130, shown as 125.
                    ContolInterface();
                }
            };
            btnPlusTemp.setOnClickListener(oclSaveValue);
            btnPlusTemp10.setOnClickListener(oclSaveValue);
            btnMinusTemp.setOnClickListener(oclSaveValue);
            btnMinusTemp10.setOnClickListener(oclSaveValue);
            btnPlusProc.setOnClickListener(oclSaveValue);
            btnPlusProc10.setOnClickListener(oclSaveValue);
            btnMinusProc.setOnClickListener(oclSaveValue);
            btnMinusProc10.setOnClickListener(oclSaveValue);
            // Re-reads only the field that fired the action, then clamps and redisplays; returning
            // true marks the action handled.
            TextView.OnEditorActionListener keypadListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (v.getId()) {
                        case R.id.editProc:
                            ValueProc = MyValue(EditValueProc.getText().toString());
                            break;
                        case R.id.editTemp:
                            ValueTemp = MyValue(EditValueTemp.getText().toString());
                            break;
                    }
                    ControlValue();
                    return true;
                }
            };
            EditValueProc.setOnEditorActionListener(keypadListener);
            EditValueTemp.setOnEditorActionListener(keypadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContolInterface();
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
        // We will make Intent and put value
        Intent i = new Intent();
        // Memorize the values
        ValueTemp = MyValue(EditValueTemp.getText().toString());
        ValueProc = MyValue(EditValueProc.getText().toString());
        // The fields were just re-read so text typed without an editor action is included;
        // clamping keeps the sent values within -1..125.
        ControlValue();
        // A first tag field of 3 is sent back as 2.
        i.putExtra("NumStr", NumStr-1);
        i.putExtra("tempK", ValueTemp);
        i.putExtra("CHIM", ValueProc);
        try {
            // Uses the request code set along with the target; with no target set,
            // getTargetFragment() returns null, the exception is caught and nothing is delivered.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // The dialog is dismissed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }
    // The dialog is closed
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

}
