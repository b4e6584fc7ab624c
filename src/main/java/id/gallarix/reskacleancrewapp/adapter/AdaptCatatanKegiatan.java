/*
 * Lists activity-log entries by category, showing each entry's record number, category name and
 * activity count. A photo icon also appears when the entry's photo flag is not "0". Row taps are
 * passed to the listener by adapter position.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemCatatanKegiatan;

import java.util.ArrayList;

public class AdaptCatatanKegiatan extends RecyclerView.Adapter<AdaptCatatanKegiatan.CatatanKegiatanHolder> {
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Holders take the listener when they are created, so set it before the first layout; earlier
     * holders keep the old or null listener.
     */
    public void setOnItemClickListener (OnItemClickListener listener){
        mListener=listener;
    }

    private Context mContext;
    private ArrayList<itemCatatanKegiatan> mItemCatatanKegiatan;
    private OnItemClickListener mListener;

    /**
     * The list is kept by reference and must be non-null, since getItemCount reads its size.
     */
    public AdaptCatatanKegiatan(Context context, ArrayList<itemCatatanKegiatan> itemRencana){
        mContext=context;
        mItemCatatanKegiatan=itemRencana;
    }
    @NonNull
    @Override
    public CatatanKegiatanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_kegiatancatatan,parent, false);
        return new CatatanKegiatanHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CatatanKegiatanHolder holder, int position) {
        itemCatatanKegiatan currentItemH=mItemCatatanKegiatan.get(position);

        String mNoRec=currentItemH.getmRecNo();
        String mIdKategori=currentItemH.getmIDKategori();
        String mNamaKategori=currentItemH.getmNamaKategori();
        String mJmlKegiatan=currentItemH.getmJmlKegiatan();
        String mAdaPhoto=currentItemH.getmAdaPhoto();

        holder.txtNoRec.setText(mNoRec);
        holder.txtNamaKategori.setText(mNamaKategori);
        holder.txtJumlahKegiatan.setText(mJmlKegiatan);
        // Only the exact string "0" hides the icon; any other value, such as "1" or "", shows it.
        // The flag must be non-null, because equals is called on it. INVISIBLE keeps the icon's
        // space, so rows line up either way. Both branches set visibility because a recycled
        // holder keeps the state of its previous row.
        if(mAdaPhoto.equals("0")){
            holder.imgAdaPhoto.setVisibility(View.INVISIBLE);
        }else{
            holder.imgAdaPhoto.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mItemCatatanKegiatan.size();
    }

    public class CatatanKegiatanHolder extends RecyclerView.ViewHolder{

        public TextView txtNoRec;
        public TextView txtNamaKategori;
        public TextView txtJumlahKegiatan;
        public ImageButton imgAdaPhoto;
        public CatatanKegiatanHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            txtNoRec = itemView.findViewById(R.id.txt_norec);
            txtNamaKategori = itemView.findViewById(R.id.txt_namakategori);
            txtJumlahKegiatan = itemView.findViewById(R.id.txt_jumlahkegiatan);
            imgAdaPhoto=itemView.findViewById(R.id.imgAdaPhoto);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Taps with no adapter position, between a data change and relayout, are
                        // dropped.
                        int position=getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
