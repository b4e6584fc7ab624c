/*
 * Shows each itemKegiatanK2 in a caller-owned list as one item_kegiatank2 row in a RecyclerView,
 * with its number, its title and a label derived from its photo flag. onCreateViewHolder inflates
 * a row and hands it the listener stored by setOnItemClickListener. onBindViewHolder fills that
 * row for a position, and a tap reports the row's adapter position back through the listener. Each
 * holder copies the listener when it is made, so the listener must be set before the RecyclerView
 * creates its rows.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemKegiatanK2;

import java.util.ArrayList;

public class AdaptKegiatanK2 extends RecyclerView.Adapter<AdaptKegiatanK2.KegiatanK2Holder>{


    private Context mContext;
    /**
     * The caller's list object itself is held rather than a copy, so changes the caller makes show
     * up after it notifies the adapter.
     */
    private ArrayList<itemKegiatanK2> mItemKegiatanK2;

    private AdaptKegiatanK2.OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public AdaptKegiatanK2(Context context, ArrayList<itemKegiatanK2> list){
        mContext = context;
        mItemKegiatanK2 = list;
    }

    @NonNull
    @Override
    public KegiatanK2Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_kegiatank2, parent, false);
        return new AdaptKegiatanK2.KegiatanK2Holder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull KegiatanK2Holder holder, int position) {
        itemKegiatanK2 currentItem = mItemKegiatanK2.get(position);
        String no = currentItem.getmNo();
        String adaphoto = currentItem.getmAdaPhoto();
        String judulkegiatan = currentItem.getmJudulKegiatan();

        holder.mNo.setText(no);
        holder.mJudulKegiatan.setText(judulkegiatan);

        // Only the exact string "1" gives "Ada"; any other value gives "-", and a null flag throws
        // NullPointerException.
        if (adaphoto.equals("1")){
            holder.mFoto.setText("Ada");
        } else {
            holder.mFoto.setText("-");
        }

    }

    @Override
    public int getItemCount() {
        return mItemKegiatanK2.size();
    }

    public class KegiatanK2Holder extends RecyclerView.ViewHolder {
        public TextView mNo;
        public TextView mJudulKegiatan;
        public TextView mFoto;

        public KegiatanK2Holder(@NonNull View itemView, final AdaptKegiatanK2.OnItemClickListener listener) {
            super(itemView);

            mNo = itemView.findViewById(R.id.txtno);
            mJudulKegiatan = itemView.findViewById(R.id.txtjudulkegiatan);
            mFoto = itemView.findViewById(R.id.txtadaphoto);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener !=null){
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // is not yet laid out, so such a tap is dropped instead of reporting -1.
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
