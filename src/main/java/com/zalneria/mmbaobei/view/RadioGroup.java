package com.zalneria.mmbaobei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * A radio group whose RadioButtons may sit inside rows (nested layouts): checking one unchecks the
 * others. The listener hears only the user's picks (a tap on a button); a button checked from code
 * (setChecked) does not call it, so a screen can show the current value before the user chooses.
 */
public class RadioGroup extends LinearLayout {

    private final ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
    private OnCheckedChangeListener listener;

    public RadioGroup(Context context) {
        super(context);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
        CompoundButton.OnCheckedChangeListener exclusive = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (RadioButton button : buttons) {
                        if (button != buttonView) {
                            button.setChecked(false);
                        }
                    }
                }
            }
        };
        View.OnClickListener picked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap has already checked the button (RadioButton.toggle) when this runs.
                if (listener != null) {
                    listener.onCheckedChanged(RadioGroup.this, v.getId());
                }
            }
        };
        for (RadioButton button : buttons) {
            button.setOnCheckedChangeListener(exclusive);
            button.setOnClickListener(picked);
        }
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                buttons.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }
}
