/*
 * Lets the user view and change three phase powers, a total power and three phase coefficients,
 * then hands them to the host screen that opened it. onCreateDialog splits the tag into the
 * PowerPhase, KtPhase and PowerTotal fields, binds the views and fills them through ControlValue.
 * Those fields are the model that every handler shares. Each click or editor action copies the
 * text back with ReadFields, changes the model, then clamps and redisplays it with ControlValue,
 * so the views must be bound before either runs. OK repeats that read and clamp and passes whole
 * numbers to the host's okClickedPower. A measure button queues a request through the host's
 * toStackValue, and the reply lands in onActivityResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

// Dialog for editing the heater power: three phase powers, the total power and three phase
// coefficients. The dialog tag carries "name;phase1;total;phase2;phase3;kt1;kt2;kt3".
// A phase's heater can be measured (key 408); the reply comes back through onActivityResult
// with result code 102 and the extras "PowerTEN" and "nPopr".

public class CustomDialogEditPowerTEN extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * The inflated layout: onCreateDialog scales its children, looks every control up in it and
     * sets it as the dialog's view.
     */
    private View form = null;
    public String NameParam;
    /**
     * The tag with eight zero fields appended, so the split below yields at least nine parts.
     */
    String myTag;
    /**
     * Model values by phase index 0..2, matching the index of EditPhase, EditKt and the per-phase
     * buttons; they stay doubles until OK casts them to int.
     */
    double[] PowerPhase = new double[3];
    double[] KtPhase = new double[3];
    double PowerTotal;

    EditText[] EditPhase = new EditText[3];
    EditText[] EditKt = new EditText[3];
    EditText EditTotal;
    /**
     * Filled in by onCreateDialog; the click listener tells presses apart by comparing the clicked
     * view against these references.
     */
    Button[] btnPlusPhase = new Button[3], btnMinusPhase = new Button[3];
    Button[] btnPlusKt = new Button[3], btnMinusKt = new Button[3];
    Button[] btnMeasure = new Button[3];
    Button btnPlusTotal, btnMinusTotal;
    TextView[] textMeasure = new TextView[3];

    /**
     * Turns a comma into a dot before parsing, so "12,5" gives 12.5 and "1500" gives 1500.0. Text
     * that still does not parse, such as an empty field, and a null string both end in the catches
     * and return 0, so clearing a field sets that value to 0.
     */
    public double MyValue(String s) {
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
     * Gives 0, 1 or 2 decimals for op 0, 1 or 2, and "0" for any other op. String.format uses the
     * default locale, so the separator may be a comma, which MyValue reads back.
     */
    public String MyFormat(Double vl, int op) {
        String rez = "0";
        try {
            if (op == 0) rez = String.format("%.0f", vl);
            if (op == 1) rez = String.format("%.1f", vl);
            if (op == 2) rez = String.format("%.2f", vl);
        } catch (Exception er) {
            er.printStackTrace();
        }
        return rez;
    }

    // Powers are held to 0..32000 W, coefficients to 0..200 %.
    public void ControlValue() {
        // Clamps and writes back in one pass: a phase of 32100 after a plus step becomes 32000,
        // and a coefficient of -1 becomes 0. It writes into EditPhase, EditKt and EditTotal, so
        // onCreateDialog's binding must have run first.
        for (int i = 0; i < 3; i++) {
            if (PowerPhase[i] < 0) PowerPhase[i] = 0;
            if (PowerPhase[i] > 32000) PowerPhase[i] = 32000;
            if (KtPhase[i] < 0) KtPhase[i] = 0;
            if (KtPhase[i] > 200) KtPhase[i] = 200;
            // Only the display is rounded: a model value of 1500.7 shows as "1501" but stays
            // 1500.7 until the next ReadFields.
            EditPhase[i].setText(MyFormat(PowerPhase[i], 0));
            EditKt[i].setText(MyFormat(KtPhase[i], 0));
        }
        if (PowerTotal < 0) PowerTotal = 0;
        if (PowerTotal > 32000) PowerTotal = 32000;
        EditTotal.setText(MyFormat(PowerTotal, 0));
    }

    /**
     * Replaces all seven model values with the parsed field text, and unparsable text becomes 0.
     * Nothing here clamps, which is why each caller runs ControlValue next.
     */
    public void ReadFields() {
        for (int i = 0; i < 3; i++) {
            PowerPhase[i] = MyValue(EditPhase[i].getText().toString());
            KtPhase[i] = MyValue(EditKt[i].getText().toString());
        }
        PowerTotal = MyValue(EditTotal.getText().toString());
    }

    // Asks the device to measure the heater of one phase through the host screen's queue.
    public void MeasurePower(int phase) {
        // The host is picked by a substring of its uppercased toString. The phase index 0..2 goes
        // as the second argument, the same value that comes back as "nPopr". A host matching none
        // of the names sends nothing.
        String className = getActivity().toString().toUpperCase(Locale.ROOT);
        if (className.contains("DISTILLATIONACTIVITY"))
            ((DistillationActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("DISTILLATIONACTIVFRAC"))
            ((DistillationActivFrac) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("RECTIFICATIONACTIVITY"))
            ((RectificationActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("NBKACTIVITY"))
            ((NBKActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("HLDACTIVITY"))
            ((HLDActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("POWERTERMACTIVITY"))
            ((PowerTermActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
        if (className.contains("BEERACTIVITY"))
            ((BeerActivity) getActivity()).toStackValue(0, phase, 408, 0, 3);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is cast to RelativeLayout because the scaling loop walks its children and reads
        // their RelativeLayout.LayoutParams.
        form = (RelativeLayout) inflater.inflate(R.layout.input_edit_power_ten, null, false);

        // Missing extras default to 100, which makes wPixels / wOriginal equal 1 and fontProc 100
        // %, so nothing is rescaled.
        int fontProc = getActivity().getIntent().getIntExtra("fontProc", 100);
        int wOriginal = getActivity().getIntent().getIntExtra("wOriginal", 100);
        int wPixels = getActivity().getIntent().getIntExtra("wPixels", 100);

        // Scale margins, sizes and text of the children to the screen width
        for (int i = 0; i < ((RelativeLayout) form).getChildCount(); i++) {
            try {
                // Button and EditText pass this cast as TextView subclasses; any other child
                // throws and is skipped by the empty catch. Only positive sizes are scaled, so
                // zero and the negative MATCH_PARENT and WRAP_CONTENT constants stay as they are.
                // With wOriginal 720, wPixels 1080 and fontProc 110, a left margin of 20 becomes
                // 20 * 1080 / 720 = 30, and a 30 px text becomes (int) (30 * 1080 * 110 / 72000) =
                // 49.
                TextView textView = (TextView) ((RelativeLayout) form).getChildAt(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                if (layoutParams.leftMargin > 0) layoutParams.leftMargin = (layoutParams.leftMargin * wPixels / wOriginal);
                if (layoutParams.topMargin > 0) layoutParams.topMargin = (layoutParams.topMargin * wPixels / wOriginal);
                if (layoutParams.width > 0) layoutParams.width = (layoutParams.width * wPixels / wOriginal);
                if (layoutParams.height > 0) layoutParams.height = (layoutParams.height * wPixels / wOriginal);
                double size = textView.getTextSize();
                if (size > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (size * wPixels * fontProc / (wOriginal * 100)));
            } catch (Exception mmm) {}
        }

        try {
            // Tag format: name;phase1;total;phase2;phase3;kt1;kt2;kt3, padded with zeros
            myTag = getTag() + ";0;0;0;0;0;0;0;0";
            // The tag "Power;1000;3000" splits to Power, 1000, 3000 and then zeros, so phases 2
            // and 3 and all coefficients start at 0. A null tag gives the title "null".
            String[] s = myTag.split(";");
            NameParam = s[0];
            PowerPhase[0] = MyValue(s[1]);
            PowerTotal = MyValue(s[2]);
            PowerPhase[1] = MyValue(s[3]);
            PowerPhase[2] = MyValue(s[4]);
            KtPhase[0] = MyValue(s[5]);
            KtPhase[1] = MyValue(s[6]);
            KtPhase[2] = MyValue(s[7]);

            // Looked up in form rather than in the activity, because the form is not yet attached
            // to any window.
            EditPhase[0] = (EditText) form.findViewById(R.id.editPowerPhase1);
            EditPhase[1] = (EditText) form.findViewById(R.id.editPowerPhase2);
            EditPhase[2] = (EditText) form.findViewById(R.id.editPowerPhase3);
            EditKt[0] = (EditText) form.findViewById(R.id.editKtPhase1);
            EditKt[1] = (EditText) form.findViewById(R.id.editKtPhase2);
            EditKt[2] = (EditText) form.findViewById(R.id.editKtPhase3);
            EditTotal = (EditText) form.findViewById(R.id.editPowerTotal);
            btnPlusPhase[0] = (Button) form.findViewById(R.id.buttonPlusPhase1);
            btnPlusPhase[1] = (Button) form.findViewById(R.id.buttonPlusPhase2);
            btnPlusPhase[2] = (Button) form.findViewById(R.id.buttonPlusPhase3);
            btnMinusPhase[0] = (Button) form.findViewById(R.id.buttonMinusPhase1);
            btnMinusPhase[1] = (Button) form.findViewById(R.id.buttonMinusPhase2);
            btnMinusPhase[2] = (Button) form.findViewById(R.id.buttonMinusPhase3);
            btnPlusKt[0] = (Button) form.findViewById(R.id.buttonPlusKt1);
            btnPlusKt[1] = (Button) form.findViewById(R.id.buttonPlusKt2);
            btnPlusKt[2] = (Button) form.findViewById(R.id.buttonPlusKt3);
            btnMinusKt[0] = (Button) form.findViewById(R.id.buttonMinusKt1);
            btnMinusKt[1] = (Button) form.findViewById(R.id.buttonMinusKt2);
            btnMinusKt[2] = (Button) form.findViewById(R.id.buttonMinusKt3);
            btnMeasure[0] = (Button) form.findViewById(R.id.buttonMeasure1);
            btnMeasure[1] = (Button) form.findViewById(R.id.buttonMeasure2);
            btnMeasure[2] = (Button) form.findViewById(R.id.buttonMeasure3);
            textMeasure[0] = (TextView) form.findViewById(R.id.textMeasure1);
            textMeasure[1] = (TextView) form.findViewById(R.id.textMeasure2);
            textMeasure[2] = (TextView) form.findViewById(R.id.textMeasure3);
            btnPlusTotal = (Button) form.findViewById(R.id.buttonPlusPowerTotal);
            btnMinusTotal = (Button) form.findViewById(R.id.buttonMinusPowerTotal);

            // One listener serves all seventeen buttons, and each branch compares v by reference,
            // so only the pressed control's value moves. Phase 1 showing 3000 gives 3100 on plus,
            // while minus at 50 gives -50, which ControlValue turns into 0. A measure press also
            // runs the read and ControlValue, so it reformats the fields too.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // The fields are read first, so a step applies to the typed text even if it was never
                    // confirmed. Powers step by 100 W, coefficients by 1 %.
                    ReadFields();
                    for (int i = 0; i < 3; i++) {
                        if (v == btnPlusPhase[i]) PowerPhase[i] += 100;
                        if (v == btnMinusPhase[i]) PowerPhase[i] -= 100;
                        if (v == btnPlusKt[i]) KtPhase[i] += 1;
                        if (v == btnMinusKt[i]) KtPhase[i] -= 1;
                        if (v == btnMeasure[i]) MeasurePower(i);
                    }
                    if (v == btnPlusTotal) PowerTotal += 100;
                    if (v == btnMinusTotal) PowerTotal -= 100;
                    ControlValue();
                }
            };

            // Any editor action on one of the seven fields reparses and reformats all of them;
            // returning true marks the action handled.
            TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    ReadFields();
                    ControlValue();
                    return true;
                }
            };

            for (int i = 0; i < 3; i++) {
                btnPlusPhase[i].setOnClickListener(listener);
                btnMinusPhase[i].setOnClickListener(listener);
                btnPlusKt[i].setOnClickListener(listener);
                btnMinusKt[i].setOnClickListener(listener);
                btnMeasure[i].setOnClickListener(listener);
                EditPhase[i].setOnEditorActionListener(editorListener);
                EditKt[i].setOnEditorActionListener(editorListener);
            }
            btnPlusTotal.setOnClickListener(listener);
            btnMinusTotal.setOnClickListener(listener);
            EditTotal.setOnEditorActionListener(editorListener);

            // Shows the tag values already clamped, so a total of 40000 in the tag appears as
            // 32000.
            ControlValue();

        } catch (Exception er) {
            // A failure while parsing or binding is only logged, and the dialog is still built
            // with whatever was set before it.
            er.printStackTrace();
        }

        // The positive button routes to onClick below; cancel has no listener, so it only
        // dismisses and leaves the host untouched.
        return builder.setTitle(NameParam).setView(form)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    // The screens pass every key 408 reply here with result code 102: "PowerTEN" is the measured
    // power and "nPopr" its phase (0..2). Before the dialog was first shown there are no views,
    // and the reply is dropped by the catch.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the result code is checked, and requestCode is ignored. Missing extras read as
            // phase 0 and power 0. A phase outside 0..2 is ignored, so textMeasure is not indexed
            // out of range.
            if (resultCode == 102) {
                int phase = data.getIntExtra("nPopr", 0);
                int power = data.getIntExtra("PowerTEN", 0);
                if (phase >= 0 && phase <= 2) textMeasure[phase].setText(Integer.toString(power) + " W");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Values typed without the editor action are still used.
        ReadFields();
        // Clamping before the casts means a typed 40000 is sent as 32000.
        ControlValue();

        // Arguments in the tag's order: phase 1, total, phase 2, phase 3, kt1, kt2, kt3.
        int p1 = (int) PowerPhase[0], total = (int) PowerTotal, p2 = (int) PowerPhase[1], p3 = (int) PowerPhase[2];
        // The casts drop fractions, so a field typed as 1500.7 shows "1501" but is sent as 1500.
        int kt1 = (int) KtPhase[0], kt2 = (int) KtPhase[1], kt3 = (int) KtPhase[2];

        // The host is chosen by a substring of its uppercased toString, as in the sibling dialogs.
        String className = getActivity().toString().toUpperCase(Locale.ROOT);
        // When no host name matches, OK only closes the dialog.
        if (className.contains("DISTILLATIONACTIVITY"))
            ((DistillationActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("DISTILLATIONACTIVFRAC"))
            ((DistillationActivFrac) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("RECTIFICATIONACTIVITY"))
            ((RectificationActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("NBKACTIVITY"))
            ((NBKActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("HLDACTIVITY"))
            ((HLDActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("POWERTERMACTIVITY"))
            ((PowerTermActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
        if (className.contains("BEERACTIVITY"))
            ((BeerActivity) getActivity()).okClickedPower(p1, total, p2, p3, kt1, kt2, kt3);
    }
}
