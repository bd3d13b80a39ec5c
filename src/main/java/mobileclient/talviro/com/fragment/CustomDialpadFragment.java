/*
 * Shows a phone keypad that builds a number in a TextView and dials it. initializeView sets this
 * fragment as the click listener of every key, and as the long-click listener of zero and
 * backspace. onClick appends the pressed character, deletes one character, or starts a call, and
 * onLongClick adds "+" or clears the input.
 */
package mobileclient.talviro.com.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mobileclient.talviro.com.R;

public class CustomDialpadFragment extends Fragment implements View.OnLongClickListener,
        View.OnClickListener {

    /**
     * The fragment's only state; initializeView assigns it, and both click handlers use it.
     */
    private TextView numberInput;

    /**
     * The view must contain every id looked up here, because each result is used at once and a
     * missing one throws a NullPointerException.
     */
    public void initializeView(View view) {
        Button one = (Button) view.findViewById(R.id.one);
        one.setOnClickListener(this);

        Button two = (Button) view.findViewById(R.id.two);
        two.setOnClickListener(this);

        Button three = (Button) view.findViewById(R.id.three);
        three.setOnClickListener(this);

        Button four = (Button) view.findViewById(R.id.four);
        four.setOnClickListener(this);

        Button five = (Button) view.findViewById(R.id.five);
        five.setOnClickListener(this);

        Button six = (Button) view.findViewById(R.id.six);
        six.setOnClickListener(this);

        Button seven = (Button) view.findViewById(R.id.seven);
        seven.setOnClickListener(this);

        Button eight = (Button) view.findViewById(R.id.eight);
        eight.setOnClickListener(this);

        Button nine = (Button) view.findViewById(R.id.nine);
        nine.setOnClickListener(this);

        Button star = (Button) view.findViewById(R.id.star);
        star.setOnClickListener(this);

        Button zero = (Button) view.findViewById(R.id.zero);
        zero.setOnClickListener(this);
        zero.setOnLongClickListener(this);

        Button pound = (Button) view.findViewById(R.id.pound);
        pound.setOnClickListener(this);

        ImageButton backspace = (ImageButton) view.findViewById(R.id.delete);
        backspace.setOnClickListener(this);
        backspace.setOnLongClickListener(this);

        ImageButton callButton = (ImageButton) view.findViewById(R.id.call);
        callButton.setOnClickListener(this);

        numberInput = (TextView) view.findViewById(R.id.digits);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_dialpad, container, false);

        initializeView(view);

        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows; long-pressing 0 on "12"
        // gives "12+", not "12+0".
        int id = v.getId();
        if (id == R.id.zero) {
            numberInput.append("+");
            return true;
        } else if (id == R.id.delete) {
            numberInput.setText("");
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.one) {
            numberInput.append("1");
        } else if (id == R.id.two) {
            numberInput.append("2");
        } else if (id == R.id.three) {
            numberInput.append("3");
        } else if (id == R.id.four) {
            numberInput.append("4");
        } else if (id == R.id.five) {
            numberInput.append("5");
        } else if (id == R.id.six) {
            numberInput.append("6");
        } else if (id == R.id.seven) {
            numberInput.append("7");
        } else if (id == R.id.eight) {
            numberInput.append("8");
        } else if (id == R.id.nine) {
            numberInput.append("9");
        } else if (id == R.id.star) {
            numberInput.append("*");
        } else if (id == R.id.zero) {
            numberInput.append("0");
        } else if (id == R.id.pound) {
            numberInput.append("#");
        } else if (id == R.id.delete) {
            // Deleting goes through the view's key handling, the same way as a keyboard delete
            // key, instead of cutting the text directly.
            numberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        } else if (id == R.id.call) {
            // An empty input starts no call.
            if (numberInput.getText().length() > 0) {
                String phoneNumber = numberInput.getText().toString();
                try {
                    // Uri.fromParts encodes the number, so characters such as "#" are escaped in
                    // the tel URI.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
                    // ACTION_CALL dials without confirmation and needs CALL_PHONE; without it
                    // startActivity throws a SecurityException, which is caught and printed.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
