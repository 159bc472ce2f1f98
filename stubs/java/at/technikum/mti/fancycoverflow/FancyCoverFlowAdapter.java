// Stand-in for the FancyCoverFlow widget's adapter base.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {
    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        // Returns the item view itself, whereas the library wraps it in its own item wrapper view.
        return getCoverFlowItem(position, reusableView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
