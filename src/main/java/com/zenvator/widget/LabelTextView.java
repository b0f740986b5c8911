/*
 * A labelled row built from view_label_text: the constructor reads the label, text, hint and
 * single attributes, inflates the layout into itself, looks up the child views, then passes each
 * value through its setter, so XML and code take the same path. The label is justified by
 * JustifyTextView, while text, hint and single-line mode go to the plain TextView.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLinearLayout;
import com.zenvator.library.R;

public class LabelTextView extends AutoLinearLayout {

  private JustifyTextView labelView;
  private TextView textView;
  private TextView arrowView;

  public LabelTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
    String label = arr.getString(R.styleable.LabelTextView_label);
    String text = arr.getString(R.styleable.LabelTextView_text);
    String hint = arr.getString(R.styleable.LabelTextView_hint);
    boolean single = arr.getBoolean(R.styleable.LabelTextView_single, false);
    // Attributes are copied out before recycle; missing strings arrive as null and single defaults
    // to false.
    arr.recycle();

    LayoutInflater.from(context).inflate(R.layout.view_label_text, this);
    labelView = (JustifyTextView) findViewById(R.id.tv_label);
    textView = (TextView) findViewById(R.id.tv_text);
    arrowView = (TextView) findViewById(R.id.arrow_right);

    setLabel(label);
    setText(text);
    setHint(hint);
    setSingle(single);

  }

  public void setLabel(String label){
    labelView.setJustifiedText(label);
  }

  public void setText(String text){
    textView.setText(text);
  }

  public void setHint(String hint){
    textView.setHint(hint);
  }

  public void setSingle(boolean single){
    textView.setSingleLine(single);
  }

  public CharSequence getText(){
    return textView.getText();
  }
}
