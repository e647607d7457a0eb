/*
 * A RecyclerView grid whose column count follows its width. The constructor reads the columnWidth
 * XML attribute once and installs its own GridLayoutManager. Each measure pass then divides the
 * measured width by that value to set the span count.
 */
package tv.quavivan.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {
    public int columnWidth;
    public GridLayoutManager layoutManager;

    public AutofitRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // -1 means no column width was given; onMeasure then leaves the span count at 1.
        this.columnWidth = -1;
        if (attributeSet != null) {
            int[] attrs = {android.R.attr.columnWidth};
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrs);
            this.columnWidth = typedArray.getDimensionPixelSize(0, -1);
            typedArray.recycle();
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        this.layoutManager = gridLayoutManager;
        // onMeasure updates the manager kept in the field, so a manager set from outside would not
        // get span updates.
        setLayoutManager(gridLayoutManager);
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (this.columnWidth > 0) {
            // A 1080 px width with 300 px columns gives 3 spans; a width narrower than one column
            // still gives 1.
            this.layoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / this.columnWidth));
        }
    }
}
