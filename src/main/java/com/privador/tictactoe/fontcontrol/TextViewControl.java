/*
 * A TextView whose typeface comes from a file in the app assets. When the view is inflated from
 * XML, it reads the customFont attribute, prefixes "fonts/", and passes that path to the public
 * setCustomFont, which can also be called directly. The code-only constructor keeps the default
 * font.
 */
package com.privador.tictactoe.fontcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.privador.tictactoe.R;

@SuppressLint("AppCompatCustomView")
public class TextViewControl extends TextView {

    private static final String TAG = "TextView";

    public TextViewControl(Context foContext, AttributeSet foAttributeSet, int fiDefStyle) {
        super(foContext, foAttributeSet, fiDefStyle);
        setCustomFont(foContext, foAttributeSet);
    }

    public TextViewControl(Context foContext, AttributeSet foAttributeSet) {
        super(foContext, foAttributeSet);
        setCustomFont(foContext, foAttributeSet);
    }

    public TextViewControl(Context foContext) {
        super(foContext);
    }

    private void setCustomFont(Context foContext, AttributeSet foAttributeSet) {
        TypedArray loTypedArray = foContext.obtainStyledAttributes(foAttributeSet, R.styleable.ViewControl);
        // An unset attribute gives null, so the path reads "fonts/null"; the lookup then fails
        // unless such an asset exists, and the catch below keeps the current font.
        String lsCustomFont = "fonts/" + loTypedArray.getString(R.styleable.ViewControl_customFont);
        setCustomFont(foContext, lsCustomFont);
        loTypedArray.recycle();
    }

    public boolean setCustomFont(Context foContext, String fsAsset) {
        Typeface loTypeface;
        try {
            loTypeface = Typeface.createFromAsset(foContext.getAssets(), fsAsset);
        } catch (Exception ex) {
            Log.e(TAG, "Could not get typeface: " + ex.getMessage());
            return false;
        }
        setTypeface(loTypeface);
        return true;
    }
}
