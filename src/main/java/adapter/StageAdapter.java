/*
 * Turns each play into a poster image view for the cover flow, loading the poster by URL and
 * framing the one at selectedIndex with a colored border.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

import app.ui.CommonUtil;
import app.ui.ImageLoaderUtil;

/**
 * The movie posters of the stage cover flow; the selected one is framed.
 */
public class StageAdapter extends BaseAdapter {

    private Context context;
    private FancyCoverFlow coverFlow;
    private List<PlayInfo> playInfos = new ArrayList<>();
    /**
     * Read on every getView, so a change shows only once the flow rebuilds its views.
     */
    public int selectedIndex;

    public StageAdapter(Context context, FancyCoverFlow coverFlow) {
        this.context = context;
        this.coverFlow = coverFlow;
    }

    public void setPlayInfos(List<PlayInfo> playInfos) {
        this.playInfos = playInfos;
    }

    @Override
    public int getCount() {
        return playInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return playInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if(imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // posters are 2:3 and fill most of the flow's height
            int height = coverFlow.getHeight() > 0 ? coverFlow.getHeight() * 4 / 5 : CommonUtil.dipToPx(context, 150);
            // With a 500px flow the poster is 400 tall and 266 wide, integer division dropping the
            // rest. Size is set only on a new view, so recycled views keep their first size,
            // including the 150dp fallback used before the flow is measured.
            imageView.setLayoutParams(new Gallery.LayoutParams(height * 2 / 3, height));
        }
        // Padding exposes the background as a frame around the selected poster; the others get
        // none, so the cropped image covers the background.
        int frame = position == selectedIndex ? CommonUtil.dipToPx(context, 2) : 0;
        imageView.setPadding(frame, frame, frame, frame);
        imageView.setBackgroundColor(ColorUtils.getColor(12));
        ImageLoaderUtil.displayImage(imageView, playInfos.get(position).movie_img_url, ImageLoaderUtil.posterOptions);
        return imageView;
    }
}
