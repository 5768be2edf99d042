/*
 * Builds one card page per StatusModel for a ViewPager, showing avatar, nickname, battery
 * percentage, an address and a last-seen label, and passes taps to an OnHistoryClick callback.
 * instantiateItem inflates and fills a card, adds it to the container and returns the view itself
 * as the page key, so isViewFromObject compares by identity and destroyItem removes that same
 * object. The address comes from the model when it holds one, and otherwise from reverse geocoding
 * the stored coordinates. The list reference given to the constructor is kept and read again by
 * position inside the click handlers.
 */
package com.jaldalix.gpstracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.interfaces.OnHistoryClick;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class StatusAdapter extends PagerAdapter {

    private static final String TAG = "LocLite";

    private Context context;
    private List<StatusModel> data;
    private LayoutInflater inflater;
    /**
     * May be null; each click handler checks it before calling, so a null callback makes taps do
     * nothing.
     */
    private OnHistoryClick onHistoryClick = null;
    
    public StatusAdapter(Context context, List<StatusModel> data, OnHistoryClick onHistoryClick) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onHistoryClick = onHistoryClick;
    }

    
    @Override
    public int getCount() {
        // The list is dereferenced directly, so the adapter needs a non-null list.
        return data.size();
    }

    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the page key.
        return (view == object);
    }

    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        
        // get view
        View itemView = inflater.inflate(R.layout.list_member_cardview_row, container, false);
        
        TextView nickName = itemView.findViewById(R.id.member_name);
        ImageView avatarStatus = itemView.findViewById(R.id.avatarStatus);
        TextView batteryLevel = itemView.findViewById(R.id.battery_level);
        TextView address = itemView.findViewById(R.id.txtAddress);
        TextView lastTracked = itemView.findViewById(R.id.txtLastTracked);
        ImageView iconHistory = itemView.findViewById(R.id.btn_history);
        ImageView iconSwipe = itemView.findViewById(R.id.btn_swipe);
        LinearLayout summary = itemView.findViewById(R.id.member_status);
        
        StatusModel item = data.get(position);
        
        // When no bitmap comes back, the layout's own image stays in the avatar slot.
        Bitmap bitmap = new Utility(context).GetProfileAvatar(item.getAvatar(), item.getNickName(), position);
        if (bitmap != null) {
            Bitmap smallMarker = new ProcessImage().getCircleBitmap(bitmap);
            avatarStatus.setImageBitmap(smallMarker);
        }
        nickName.setText(item.getNickName());
        // The doubled percent sign prints a literal "%", so a level of 57 shows as "57%".
        batteryLevel.setText(String.format("%d%%", item.getLevel()));
        
        // With sharing off, name, avatar and battery are still filled, and only address and
        // last-tracked get placeholders.
        if (item.getShare()) {
            String userAddress = item.getAddress();
            // The literal text "null" counts as no address, the same as a null or empty string.
            if (userAddress != null && !userAddress.isEmpty() && !userAddress.equals("null")) {
                address.setText(item.getAddress());
            } else {
                address.setText(
                    new ReverseGeocode(context).Address(
                        new LatLng(item.getLatitude(), item.getLongitude())
                    )
                );
            }
            
            long timeDifference = DateTimeUtils.getTimeDifference(item.getEventTime());
            long sinceDifference = DateTimeUtils.getSinceEventDifference(item.getEventTime(), item.getSinceTime());
            
            // timeDifference is compared with millisecond constants, giving three bands: 30
            // minutes falls in the first branch, 3 hours in the final else and shows the event
            // time, and 25 hours marks the member disconnected.
            if (timeDifference <= DateUtils.HOUR_IN_MILLIS) {
                // Inside the first hour, a since-difference above 60 shows the since time in place
                // of the event time.
                if (sinceDifference > 60L) {
                    lastTracked.setText(
                            DateTimeUtils.getSinceTime(item.getSinceTime())    
                    );
                } else {
                    lastTracked.setText(
                        DateTimeUtils.getEventTime(item.getEventTime())
                    );
                }
            } else if (timeDifference >= DateUtils.DAY_IN_MILLIS) {
                lastTracked.setText(R.string.status_disconnected);
                // Setting saturation to zero greys out the avatar of a member not seen for a day
                // or more.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0.0f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                avatarStatus.setColorFilter(filter);
            } else {
                lastTracked.setText(
                        DateTimeUtils.getEventTime(item.getEventTime())
                );
            }
            
        } else {
            address.setText(R.string.status_not_tracked);
            lastTracked.setText("------");
        }
        
        // PagerAdapter expects instantiateItem itself to add the page to the container before
        // returning its key.
        container.addView(itemView);
        
        // load history on history button tap
        iconHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHistoryClick != null) {
                    // The item is read again at tap time, so it reflects whatever the list holds
                    // at this position then.
                    StatusModel item = data.get(position);
                    onHistoryClick.onViewHistory(position, item);
                }
            }
        });

        // load history on status tap
        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHistoryClick != null) {
                    StatusModel item = data.get(position);
                    onHistoryClick.onViewHistory(position, item);
                }
            }
        });
        
        // add member from the swipe button when there is only one member
        if (data.size() <= 1) {
            iconSwipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHistoryClick != null) {
                        StatusModel item = data.get(position);
                        onHistoryClick.onAddMember(position, item);
                    }
                }
            });
        }

        return itemView;
    }

    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the inflated layout's root to be a CardView, or it throws
        // ClassCastException.
        container.removeView((CardView) object);
    }

}
