/*
 * Auto-complete text field with a search icon on the left and a clear icon on the right; touching
 * the clear icon empties the text. Both icons come from layout attributes, with defaults. init
 * wires a touch listener and a text watcher that share the clear drawable. The watcher shows the
 * clear icon only while there is text, and the touch listener acts only while a right icon is
 * present.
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
import android.widget.AutoCompleteTextView;

import com.telrinex.mobifine.R;

/**
 * AutoCompleteTextView personalise avec une image pour effacer le texte
 * 
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    private int clearImgResId = R.drawable.abs__ic_clear_normal;
    private int drawableLeftResId = R.drawable.ic_menu_search;
    private Drawable emptyImg = null;
    
    /**
     * Constructor 1
     * @param context
     */
    public ClearableAutoCompleteTextView(Context context) {
            super(context);
            init();
    }

    /**
     * Constructor 2
     * @param context
     * @param attrs
     */
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);                     
            // Styled attribute index 0 overrides the clear icon and index 1 overrides the left
            // icon; both fall back to the field defaults, and recycle releases the TypedArray once
            // it has been read.
            TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClearableEditTextAttributes, 0, 0);
            clearImgResId = a.getResourceId(0, R.drawable.abs__ic_clear_normal);
            drawableLeftResId = a.getResourceId(1, R.drawable.ic_menu_search);
            a.recycle();
            init();
    }

    private void init() {
            
            //Vérifie si l'edittext possède du texte, si oui, on affiche la croix
        final Drawable clearImg = getResources().getDrawable(clearImgResId); 
        final Drawable left = getResources().getDrawable(drawableLeftResId);   
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws each drawable with the bounds it already has.
        clearImg.setBounds(0, 0, clearImg.getIntrinsicWidth(), clearImg.getIntrinsicHeight());
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        
        // Icons are placed at construction only when the field already has text; otherwise they
        // first appear on the next text change.
        if(!TextUtils.isEmpty(this.getText())){
            this.setCompoundDrawables(left, null, clearImg, null);
        }
       
        //Ici gestion du clic sur la croix 
        setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        
                        if (getCompoundDrawables()[2] == null) {
                                return false;
                        }
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                                return false;
                        }
                        // Hit test on a right-hand strip as wide as the clear icon. With a
                        // measured width of 400, right padding of 10 and a 32-pixel icon, a touch
                        // with x above 358 clears the text and consumes the event.
                        if (event.getX() > getMeasuredWidth() - getPaddingRight()
                            - clearImg.getIntrinsicWidth()) {
                                setText("");
                                return true;
                        }
                        return false;
                }
        });
        
        //habillage textchangedlistener
        addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {                
                         
                }
               
                //si evenement textchanged
                //si texte vide alors on n'affiche pas clearimage sinon on affiche clearImage 
                @Override
                public void afterTextChanged(Editable s) {             
                        // emptyImg stays null in this class, so empty text removes the right icon,
                        // which in turn makes the touch listener ignore touches.
                        if(TextUtils.isEmpty(getText())){
                           setCompoundDrawables(null, null, emptyImg, null);
                        }
                        else{
                            setCompoundDrawables(null, null, clearImg, null);
                        }
                        
                }
        });
    }
}
