/*
 * Holds the icon, title and subtitle views of one intro page. They are looked up once from the
 * inflated page layout, so IntroPagerAdapter can fill them on every bind without searching again.
 */
package app.calraro.glue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class IntroPageHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;

    public IntroPageHolder(View root) {
        super(root);
        iconView = (ImageView) root.findViewById(2131231136);
        titleView = (TextView) root.findViewById(2131231137);
        subtitleView = (TextView) root.findViewById(2131231135);
    }
}
