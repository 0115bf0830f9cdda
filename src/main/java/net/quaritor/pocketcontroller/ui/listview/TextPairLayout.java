/*
 * Compound view that inflates a title-and-value text layout into itself and then looks up the two
 * text views. Each setter stores the string and also updates the matching view, so the getters
 * return the last value that was set.
 */
package net.quaritor.pocketcontroller.ui.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quaritor.pocketcontroller.R;

public class TextPairLayout extends LinearLayout {
    private Context context;
    private String title;
    private String value;
    private TextView titleTextView;
    private TextView valueTextView;

    public TextPairLayout(Context context) {
        super(context);
        this.context = context;
        // Inflation must come before initialize, because findViewById only finds the children once
        // they have been added.
        inflate(context);
        initialize();
    }

    public TextPairLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context);
        initialize();
    }

    protected void inflate(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)
            context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views directly to this layout as children.
        layoutInflater.inflate(R.layout.text_pair, this);
    }

    protected void initialize() {
        titleTextView = (TextView)findViewById(R.id.pair_title);
        valueTextView = (TextView)findViewById(R.id.pair_value);
    }

    public void setIndented(boolean indent) {
        // Passing false leaves the current padding as it is, so an indent that was applied earlier
        // is not removed.
        if (indent) {
            int dp = 15;
            float d = context.getResources().getDisplayMetrics().density;
            // 15 dp is converted to pixels; for example, a density of 2.0 gives 30 px of left
            // padding.
            int indentInPixels = (int)(dp * d);
            titleTextView.setPadding(indentInPixels, 0, 0, 0);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setTitleTypeFace(Typeface typeFace) {
        titleTextView.setTypeface(typeFace);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        valueTextView.setText(value);
    }

    public void setValueColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setValueTypeFace(Typeface typeFace) {
        valueTextView.setTypeface(typeFace);
    }
}
