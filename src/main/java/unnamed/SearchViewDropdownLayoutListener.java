/*
 * Realigns a SearchView's autocomplete dropdown each time the observed view lays out. The popup's
 * horizontal offset and width are derived from an anchor view's width, the dropdown background's
 * padding, a left padding and an optional icon inset, with a separate offset for right-to-left
 * layouts.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.norlator.pixel_bean.R;

public final class SearchViewDropdownLayoutListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public SearchViewDropdownLayoutListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SearchView searchView = this.searchView;
        AutoCompleteTextView autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        View anchor = searchView.findViewById(autoCompleteTextView.getDropDownAnchor());
        // While the anchor is 1 pixel wide or less, nothing is changed and the previous offset and
        // width stay.
        if (anchor.getWidth() <= 1) {
            return;
        }
        Resources resources = searchView.getContext().getResources();
        int paddingLeft = searchView.findViewById(R.id.search_plate).getPaddingLeft();
        Rect rect = new Rect();
        boolean isRtl = searchView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The extra inset is the icon width plus the text padding when the flag is set, and 0
        // otherwise.
        int iconInset = searchView.isIconfiedByDefault() ? resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) : 0;
        autoCompleteTextView.getDropDownBackground().getPadding(rect);
        // For left-to-right layouts with padding 16, background left 8 and inset 40, the offset is
        // 16 - 48 = -32; right-to-left layouts use only -8.
        autoCompleteTextView.setDropDownHorizontalOffset(isRtl ? -rect.left : paddingLeft - (rect.left + iconInset));
        // For example, anchor 300, background paddings 8 and 8, inset 40 and padding 16 give a
        // width of 356 - 16 = 340.
        autoCompleteTextView.setDropDownWidth((anchor.getWidth() + rect.left + rect.right + iconInset) - paddingLeft);
    }
}
