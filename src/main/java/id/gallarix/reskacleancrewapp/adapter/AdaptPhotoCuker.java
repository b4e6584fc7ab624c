/*
 * Shows itemPhotocuker entries as itemphotocuker rows, each with a number, a caption and a picture
 * loaded over the network by Picasso. The image address is the urlphotocuker string resource
 * followed by the item's file name. onCreateViewHolder makes holders with the current click
 * listener and onBindViewHolder fills them. A tap sends the row's adapter position to
 * OnItemClickListener.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemPhotocuker;

import java.util.ArrayList;

public class AdaptPhotoCuker extends RecyclerView.Adapter<AdaptPhotoCuker.PhotoCukerHolder>{

    private Context mContext;
    private ArrayList<itemPhotocuker> mItemPhotoCuker;

    private AdaptPhotoCuker.OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdaptPhotoCuker.OnItemClickListener listener){
        mListener = listener;
    }

    public AdaptPhotoCuker(Context context, ArrayList<itemPhotocuker> list){
        mContext = context;
        mItemPhotoCuker = list;
    }

    @NonNull
    @Override
    public PhotoCukerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.itemphotocuker, parent, false);
        return new AdaptPhotoCuker.PhotoCukerHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptPhotoCuker.PhotoCukerHolder holder, int position) {
        itemPhotocuker currentItem = mItemPhotoCuker.get(position);
        String no = currentItem.getmNo();
        String idfoto = currentItem.getmIdFoto();
        String namafile = currentItem.getmNamaFile();
        // Plain concatenation adds no separator, so the resource must end where the file name
        // begins, for example a base ending in "/" plus "a.jpg". A null file name yields an
        // address ending in "null".
        String imageUrl = mContext.getString(R.string.urlphotocuker) + namafile;
        String keterangan = currentItem.getmKeterangan();

        holder.txtNo.setText(no);
        holder.txtKeterangan.setText(keterangan);

        // Picasso loads the image asynchronously. When into() is called again on a recycled
        // ImageView, Picasso cancels the earlier request for that view, so a scrolled row does not
        // end up showing another item's picture.
        Picasso.get().load(imageUrl).into(holder.imgFotoCuker);
    }

    @Override
    public int getItemCount() {
        return mItemPhotoCuker.size();
    }

    public class PhotoCukerHolder extends RecyclerView.ViewHolder{
        public TextView txtNo;
        public ImageView imgFotoCuker;
        public TextView txtKeterangan;

        public PhotoCukerHolder(@NonNull View itemView, final AdaptPhotoCuker.OnItemClickListener listener) {
            super(itemView);

            txtNo = itemView.findViewById(R.id.txtno);
            imgFotoCuker = itemView.findViewById(R.id.photocuker);
            txtKeterangan = itemView.findViewById(R.id.txtketerangan);

            // Each holder receives the listener once, in its constructor. Setting a new one on the
            // adapter later does not reach rows that already exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener !=null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
