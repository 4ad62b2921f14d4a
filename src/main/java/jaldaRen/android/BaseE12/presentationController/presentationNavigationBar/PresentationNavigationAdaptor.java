/*
 * Fills a RecyclerView with one row per brand: each row shows the brand's description, its code
 * with a fixed label, and an image read from device storage. The list and the click callback come
 * in through the constructor. Tapping a row's docs icon hands that row's position back through the
 * callback, so the listener can look up the same brand in its own list.
 */
package jaldaRen.android.BaseE12.presentationController.presentationNavigationBar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.presentationController.interfaces.OnNavigationRecyclerItemClick;

import java.io.File;
import java.util.List;

public class PresentationNavigationAdaptor extends RecyclerView.Adapter<PresentationNavigationAdaptor.MyViewHolder> {

    /**
     * Held by reference, not copied; the row count and every bind read it, so a change to it shows
     * only after the adapter is notified.
     */
    private List<PresentationNavigationBrandListModel> brandList;
    private OnNavigationRecyclerItemClick onNavigationRecyclerItemClick;


    /**
     * Caches the four views of one inflated row so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView brandImage,showDocs;
        public TextView brandName,brandCode;

        public MyViewHolder(View view) {
            super(view);
            brandImage = view.findViewById(R.id.brandImage);
            brandName = view.findViewById(R.id.brandName);
            brandCode = view.findViewById(R.id.brandCode);
            showDocs = view.findViewById(R.id.showDocs);

        }
    }


    public PresentationNavigationAdaptor(List<PresentationNavigationBrandListModel> brandList,OnNavigationRecyclerItemClick onNavigationRecyclerItemClick) {
        this.brandList = brandList;
        this.onNavigationRecyclerItemClick = onNavigationRecyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies the row's LayoutParams.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.presentation_player_navigation_bar_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PresentationNavigationBrandListModel brand = brandList.get(position);
        holder.brandName.setText(brand.getDESCRIPTION());
        holder.brandCode.setText("Brand Code : " + brand.getBRAND_CODE());

        // IMG_URL is appended directly to the storage root with no separator, so it must begin
        // with one; "/brands/a.png" under root "/storage/emulated/0" gives
        // "/storage/emulated/0/brands/a.png".
        File imgFile = new  File(Environment.getExternalStorageDirectory()+brand.getIMG_URL());

        // decodeFile returns null when the file is missing or not an image, and a null bitmap
        // clears the view, so a recycled row does not keep the previous brand's picture.
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

        holder.brandImage.setImageBitmap(bitmap);



        // A new listener replaces the old one on every bind, and it keeps the position as it was
        // at this bind.
        holder.showDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onNavigationRecyclerItemClick.onNavigationItemClickListner(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return brandList.size();
    }
}
