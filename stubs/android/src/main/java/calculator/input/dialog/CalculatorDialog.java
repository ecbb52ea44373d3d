// Stand-in for the calculator input dialog library (not served by Maven Central): a keypad dialog that
// computes what the user types (+ - * / before + -) and hands the result to the activity's onActivityResult
// with result code 2 and the extra "result_calculator".
package calculator.input.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorDialog extends DialogFragment {
    private static final Pattern NUMBER_AND_OPERATOR = Pattern.compile("(-?(?:\\d+\\.?\\d*|\\.\\d+))([-+*/]|$)");
    private String viewId;

    /** The fragment tag the dialog is shown under. */
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setStartValue(String startValue) {
        Bundle arguments = new Bundle();
        arguments.putString("start_value", startValue);
        setArguments(arguments);
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView display = new TextView(context);
        display.setTextSize(28);
        display.setGravity(Gravity.END);
        display.setText(getArguments() == null ? "" : getArguments().getString("start_value"));
        root.addView(display);
        for (String keys : new String[] {"789/", "456*", "123-", "C0.+", "="}) {
            LinearLayout row = new LinearLayout(context);
            for (char key : keys.toCharArray()) {
                Button button = new Button(context);
                button.setText(String.valueOf(key));
                button.setOnClickListener(v -> press(display, key));
                row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(row);
        }
        return root;
    }

    private void press(TextView display, char key) {
        if (key == 'C') {
            display.setText("");
            return;
        }
        if (key != '=') {
            display.append(String.valueOf(key));
            return;
        }
        String result;
        try {
            result = calculate(display.getText().toString());
        } catch (ArithmeticException | IllegalArgumentException e) {
            display.setText("");
            display.setHint("Error");
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_calculator", result);
        try {
            // onActivityResult is protected: the result reaches the activity the way a finished activity's would.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(requireActivity(), 0, 2, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        dismiss();
    }

    /** "12+3*2" gives "18"; results are rounded to two decimals. */
    static String calculate(String expression) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal term = BigDecimal.ZERO;
        char operator = '+';
        Matcher matcher = NUMBER_AND_OPERATOR.matcher(expression);
        for (int at = 0; at < expression.length(); at = matcher.end()) {
            if (!matcher.region(at, expression.length()).lookingAt()) {
                throw new IllegalArgumentException(expression);
            }
            BigDecimal number = new BigDecimal(matcher.group(1));
            if (operator == '*') {
                term = term.multiply(number);
            } else if (operator == '/') {
                term = term.divide(number, 10, RoundingMode.HALF_UP);
            } else {
                sum = sum.add(term);
                term = operator == '-' ? number.negate() : number;
            }
            operator = matcher.group(2).isEmpty() ? '+' : matcher.group(2).charAt(0);
        }
        return sum.add(term).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
