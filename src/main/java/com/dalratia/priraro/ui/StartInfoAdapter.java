/*
 * Supplies the three intro pages to a ViewPager. Each page inflates the same layout and sets one
 * image from mImages. A click on the last page opens the AR activity, and pages are added to and
 * removed from the pager by the adapter itself.
 */
package com.dalratia.priraro.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.priraro.itown.R;

public class StartInfoAdapter extends PagerAdapter {
	
	// Declare Variables
	Context mContext;
	private int[] mImages = new int[] {R.drawable.splash1_image, R.drawable.splash2_image, R.drawable.splash3_image};
	
	StartInfoAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.startinfo_screen, null);
 
        ImageView ivImage = (ImageView) itemView.findViewById(R.id.splashImg);
 
        // The position runs from 0 to 2, matching getCount.
        ivImage.setImageResource(mImages[position]);
 

        
        // the last page starts the AR view on click
        if (position == 2){
           ivImage.setOnClickListener(new View.OnClickListener() {
			
        	    @Override
        		public void onClick(View v) {
        			 // Opens the AR activity with mTryMode false from the context passed to the
        			 // adapter.
        			 ARctivity_.intent(mContext).mTryMode(false).start();
        		}
        	});
        }
        
        itemView.setBackgroundResource(R.color.appColor);
        
        ((ViewPager) container).addView(itemView, 0);
 
        // The same view is the key that isViewFromObject matches and destroyItem removes.
        return itemView;
	}
	
	 @Override
	 public void destroyItem(View container, int position, Object object) {
		 View view = (View)object;
		 ((ViewPager) container).removeView(view);
	 }

}
