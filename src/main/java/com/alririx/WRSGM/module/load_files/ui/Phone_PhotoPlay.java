/*
 * Builds one ImageView per page only when the ViewPager asks for it, and removes it when the pager
 * drops that page. Each image is loaded asynchronously by the shared ImageLoader, either from the
 * camera over HTTP or from a file URL. init reads the intent extras before setting the adapter, so
 * the list and the source flag are ready before any page is built. The start page and title are
 * applied after the adapter is set, and page changes keep the title in step through showTitle.
 */
package com.alririx.WRSGM.module.load_files.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo at "photo_position" of "photo_list" full size, and the others by swipe. With
 * "tag" 1 the list holds names of photos on the camera (PhotoList), else paths on the phone
 * (Phone_PhotoList). The title shows the photo's name.
 */
public class Phone_PhotoPlay extends BaseActivity {
    private ViewPager viewPager;
    private TextView title;
    private List<String> photoList;
    private boolean onCamera;

    @Override
    protected int setViewId() {
        return R.layout.phone_photo_play;
    }

    @Override
    protected void findView() {
        viewPager = findViewById(R.id.viewPager);
        title = findViewById(R.id.title);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init() {
        // A missing extra gives null, which becomes an empty list so that getCount returns 0 and
        // showTitle does nothing.
        photoList = (List<String>) getIntent().getSerializableExtra("photo_list");
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        // Any tag other than 1, including an absent one (read as 0), means the entries are paths
        // on the phone.
        onCamera = getIntent().getIntExtra("tag", 0) == 1;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself, because instantiateItem returns the ImageView
                // it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(Phone_PhotoPlay.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView);
                String photo = photoList.get(position);
                ImageLoader.getInstance().displayImage(onCamera ? "http://192.168.1.254/CARDV/PHOTO/" + photo
                        : "file://" + photo, imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int position = getIntent().getIntExtra("photo_position", 0);
        // This is called only after the adapter is set, so the pager has pages to move to.
        viewPager.setCurrentItem(position);
        showTitle(position);
    }

    private void showTitle(int position) {
        // Guards against a position outside the list, e.g. an empty list with the default position
        // 0, where the title keeps its layout text. getName keeps what follows the last '/', so a
        // bare camera name shows unchanged.
        if (position < photoList.size()) {
            title.setText(new File(photoList.get(position)).getName());
        }
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Public with a single View parameter, the form an android:onClick handler takes.
     */
    public void closePhotoPlay(View view) {
        finish();
    }
}
