/*
 * Slider page for the daimajia image slider that inflates render_type_text, makes its description
 * strip transparent and passes the view and its image view to bindEventAndShow.
 */
package com.fenbevex.gocoaching.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbevex.gocoaching.R;

public class TextSliderView extends com.daimajia.slider.library.SliderTypes.BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated with no parent, so the root element's layout attributes are not turned into
        // layout params here.
        View v =  LayoutInflater.from(getContext()).inflate(R.layout.render_type_text,null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        LinearLayout descriptionLayout = v.findViewById(R.id.description_layout);
        descriptionLayout.setBackgroundColor(Color.TRANSPARENT);

        bindEventAndShow(v,target);

        return v;
    }
}
