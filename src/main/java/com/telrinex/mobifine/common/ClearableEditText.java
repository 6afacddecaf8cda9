/*
 * Text field that shows a clear icon on its right while it holds text and empties itself when that
 * icon is touched. init loads the icon from the first styled attribute or the default. A text
 * watcher then swaps the right drawable between the icon and emptyImg, and the touch listener
 * clears the text when a press lands in the icon's strip.
 */
package com.telrinex.mobifine.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telrinex.mobifine.R;

public class ClearableEditText  extends EditText {
    
    private Drawable emptyImg = null;
    private int resId = R.drawable.clear;

    /**
     * Constructor 1
     * @param context
     */
    public ClearableEditText(Context context) {
            super(context);
            init();
    }

    /**
     * Constructor 2
     * @param context
     * @param attrs
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
            super(context, attrs);                     
            TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClearableEditTextAttributes, 0, 0);
            // Only attribute index 0 is read here; recycle frees the TypedArray before init uses
            // resId.
            resId = a.getResourceId(0, R.drawable.clear);
            a.recycle();
            init();
    }

    private void init() {
        
        final Drawable img = getResources().getDrawable(resId); 
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        
        if(!TextUtils.isEmpty(this.getText())){
            this.setCompoundDrawables(null, null, img, null);
        }
        
        setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // With no right drawable there is nothing to touch, so the event is left
                        // to normal editing behaviour.
                        if (getCompoundDrawables()[2] == null) {
                                return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                                return false;
                        }
                        // The strip is measured with the clear icon's width, even when emptyImg is
                        // showing.
                        if (event.getX() > getMeasuredWidth() - getPaddingRight()
                            - img.getIntrinsicWidth()) {
                                setText("");
                                return true;
                        }
                        return false;
                }
        });
        
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
           
            @Override
            public void afterTextChanged(Editable s) {             
                    if(TextUtils.isEmpty(getText())){
                       setCompoundDrawables(null, null, emptyImg, null);
                    }else{
                        setCompoundDrawables(null, null, img, null);
                    }                                
            }
        });
}

    /**
     * A non-null placeholder set here appears on the next change to empty text. Because it fills
     * the right slot, touches on it pass the null check and simply set empty text again.
     */
    public void setEmptyImg(Drawable emptyImg) {
        this.emptyImg = emptyImg;
    }

    public Drawable getEmptyImg() {
        return emptyImg;
    }
}
