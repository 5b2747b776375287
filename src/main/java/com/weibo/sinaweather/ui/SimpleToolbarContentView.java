/*
 * A toolbar body with a left icon, a title and a right icon, taken from the layout's children once
 * inflation finishes. Callers set the text and icons or fetch the views directly.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.sinaweather.R;

public class SimpleToolbarContentView extends ConstraintLayout {
    private ImageView leftView;
    private TextView titleView;
    private ImageView rightView;
    
    public SimpleToolbarContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The three views exist only after the XML children are inflated; before this runs, the
        // fields are null and every getter and setter depends on it.
        super.onFinishInflate();
        leftView = (ImageView) findViewById(R.id.action_left);
        titleView = (TextView) findViewById(R.id.action_title);
        rightView = (ImageView) findViewById(R.id.action_right);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public ImageView getRightView() {return rightView; }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftIcon(int res) {
        leftView.setImageResource(res);
    }

    public void setRightIcon(int res) {
        rightView.setImageResource(res);
    }

}
