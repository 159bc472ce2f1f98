// Stand-in for the WheelPicker widget: MainActivity only declares fields of this type.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.view.View;

public class WheelPicker extends View {
    public WheelPicker(Context context) {
        super(context);
    }
}
