/*
 * Sets up and draws on a GoogleMap: map settings, camera position, place markers with shaded
 * radius circles, member markers and a geofence circle. Marker icons are made by filling the
 * foreIcon ImageView of a caller-supplied layout view and drawing that view into a bitmap. The
 * same view is therefore overwritten for each marker built from it. Place icons come from the
 * place type, through an inline switch or PlaceHelper.GetIcon, both covering the same five types.
 * Circle colors come from ColorManager applied to the app's purple.
 */
package com.jaldalix.gpstracker.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.utils.ColorManager;
import com.jaldalix.gpstracker.utils.Utility;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapUtil {
    private Context context;

    public MapUtil(Context context) {
        this.context = context;
    }

    /**
     * Applies padding and hides the map toolbar first. The location layer and map type are set
     * only if fine or coarse location permission is held; otherwise the method returns with the
     * map type untouched.
     */
    public void initMap(GoogleMap mMap, String deviceCode) {
        mMap.setPadding(20, 20, 20, 20);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Keeps the built-in my-location layer off even when permission is granted.
        mMap.setMyLocationEnabled(false);
        PreferData preferData = new PreferData(context);
        String maptype = preferData.getMapMode(deviceCode);
        // Stored mode "0" selects the normal map and any other value selects satellite; a null
        // mode would throw here.
        if (maptype.equalsIgnoreCase("0"))
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    /**
     * The centre moves instantly, then the zoom to level 17 animates.
     */
    public void setPosition(GoogleMap mMap, LatLng latLng) {
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);
    }

    /**
     * For each place, adds a marker with a type icon and a radius snippet, plus a translucent
     * purple circle of the place's radius in metres. markerView is reused for every marker, so its
     * icon is overwritten each time.
     */
    public void initPlaces(GoogleMap mMap, List<PlaceModel> lstPlaces, View markerView) {
        for (PlaceModel placeModel : lstPlaces) {
            // Types other than the five listed keep this generic point icon.
            int iconResId = R.drawable.ic_map_point;
            switch (placeModel.getType()) {
                case "home":
                    iconResId = R.drawable.ic_home;
                    break;

                case "work":
                    iconResId = R.drawable.ic_briefcase;
                    break;

                case "store":
                    iconResId = R.drawable.ic_supermarket;
                    break;

                case "gym":
                    iconResId = R.drawable.ic_exercise;
                    break;

                case "school":
                    iconResId = R.drawable.ic_school;
                    break;
            }
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(placeModel.getLatitude(), placeModel.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(markerView, iconResId)))
                    .title(placeModel.getName())
                    .snippet(String.format(context.getString(R.string.place_monitoring), placeModel.getRadius()))
                    .anchor(0.5f, 0.5f));
            //Draw a circle with opacity
            ColorManager colorManager = new ColorManager(context);
            // Fill uses opacity 10 and stroke 30, lighter than the geofence circle drawn by
            // FenceRadius (30 and 60).
            int fillColor = colorManager.getColorWithOpacity(context.getResources().getColor(R.color.colorPurple), 10);
            int strokeColor = colorManager.getColorWithOpacity(context.getResources().getColor(R.color.colorPurple), 30);
            mMap.addCircle(new CircleOptions()
                    .center(new LatLng(placeModel.getLatitude(), placeModel.getLongitude()))
                    .radius(placeModel.getRadius())
                    .strokeWidth(5)
                    .strokeColor(strokeColor)
                    .fillColor(fillColor)
                    .clickable(false));
        }
    }

    /**
     * Sets the given icon into the view's foreIcon and measures the view with no size limits. It
     * then draws a disc in the colorWhite resource, followed by the view, onto a new bitmap of the
     * measured size.
     */
    private Bitmap getMarkerBitmapFromView(View view, int resId) {
        ((ImageView) view.findViewById(R.id.foreIcon)).setImageResource(resId);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 250, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        int bitmapHeight = view.getMeasuredHeight();
        int bitmapWidth = view.getMeasuredWidth();
        // Half the larger side: a 100 by 80 view gives 50.
        int radius = bitmapHeight > bitmapWidth ? bitmapHeight / 2 : bitmapWidth / 2;
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.colorWhite));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The disc is inset 13 pixels from that half-size, e.g. radius 37 for a 100-pixel-wide
        // view.
        canvas.drawCircle(radius, radius, radius - 13, paint);
        Drawable drawable = view.getBackground();

        if (drawable != null) drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

    private BitmapDescriptor CreateIcon(View view) {
        Bitmap bmp = loadBitmapFromView(view);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /**
     * Draws the view at its measured size but keeps its current layout bounds; unlike
     * getMarkerBitmapFromView it adds no background disc.
     */
    private Bitmap loadBitmapFromView(View child) {
        child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bmp = Bitmap.createBitmap(child.getMeasuredWidth(), child.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        child.draw(c);
        return bmp;
    }

    //Member marker
    public MarkerOptions Marker(StatusModel statusModel, View markerLayout) {
        // The avatar comes from Utility.getCircleProfile using the avatar and nickname; it
        // replaces foreIcon in the passed layout before the layout is turned into the icon.
        Utility utility = new Utility(context);
        Bitmap avatar = utility.getCircleProfile(statusModel.getAvatar(), statusModel.getNickName(), 0);

        ((ImageView) markerLayout.findViewById(R.id.foreIcon)).setImageBitmap(avatar);
        LatLng latLng = new LatLng(statusModel.getLatitude(), statusModel.getLongitude());
        // Anchored at bottom centre so the marker's tip sits on the position; the snippet shows
        // the level followed by a percent sign, e.g. 85 gives "Battery level: 85%".
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(statusModel.getNickName())
                .icon(CreateIcon(markerLayout))
                .snippet(String.format("Battery level: %s%%", statusModel.getLevel()))
                .anchor(0.5f, 1.0f);

        return markerOptions;
    }

    //Places
    public MarkerOptions PlaceMarker(String title, String type, LatLng latLng, View markerLayout) {
        // The icon is chosen through PlaceHelper.GetIcon and the marker is centre-anchored,
        // matching the place markers drawn by initPlaces.
        PlaceHelper placeHelper = new PlaceHelper();
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(markerLayout, placeHelper.GetIcon(type))))
                .title(title)
                .anchor(0.5f, 0.5f);

        return markerOptions;
    }

    //Geofence circle
    public Circle FenceRadius(GoogleMap mMap, LatLng coordinates) {
        // Draws a fixed 50-metre clickable circle and returns it, so the caller keeps a handle to
        // the added circle.
        ColorManager colorManager = new ColorManager(context);
        int fillColor = colorManager.getColorWithOpacity(context.getResources().getColor(R.color.colorPurple), 30);
        int strokeColor = colorManager.getColorWithOpacity(context.getResources().getColor(R.color.colorPurple), 60);
        Circle circle = mMap.addCircle(new CircleOptions()
                .center(coordinates)
                .radius(50)
                .strokeWidth(5)
                .strokeColor(strokeColor)
                .fillColor(fillColor)
                .clickable(true));
        return circle;
    }
}
