/*
 * Supplies a grid with one thumbnail cell per image of a category. The constructor resolves
 * drawable ids named small_<imgName>_<n> up front, for n from 1 to numPics. getView inflates or
 * reuses a cell, loads that thumbnail through Picasso and shows a lock badge on cells the user may
 * not open.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private int[] mThumbIds;

    boolean mIsPro;

    public ImageAdapter(Context c, int numPics, String imgName, boolean isPro) {
        mContext = c;

        mThumbIds = new int[numPics];
        // The loop counts from 1, so index i-1 holds image i. With numPics 3 and imgName "food",
        // the array gets the ids of small_food_1 to small_food_3.
        for ( int i=1; i<=numPics; i++ ) {
            mThumbIds[i-1] = c.getResources().getIdentifier("small_"+imgName +"_"+i, "drawable", c.getPackageName());
        }
        mIsPro = isPro;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = convertView;
        if(row == null) {
            row = inflater.inflate(R.layout.image_grid, parent, false);
        }
        ImageView imageView = (ImageView)row.findViewById(R.id.imageView);
        ImageView pro = (ImageView)row.findViewById(R.id.pro);

        // getIdentifier yields 0 for a name with no drawable, so such a cell gets no image load.
        if ( mThumbIds[position] != 0 ) {
            Picasso.with(mContext)
                    .load(mThumbIds[position])
                    .noFade()
                    .resize(300,533)
                    .centerInside()
                    .into(imageView);
        }

        // Positions 0 to 2 are free; MainActivity's click handler uses the same rule to decide
        // which cells open.
        if ( mIsPro || position < 3) {
            pro.setVisibility(View.GONE);
        } else {
            pro.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
