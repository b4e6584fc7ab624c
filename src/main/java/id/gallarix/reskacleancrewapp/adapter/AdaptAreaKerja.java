/*
 * Lists work areas from itemAreaKerja, showing each area's name and task count, and passes the
 * position of a tapped row to the listener set with setOnItemClickListener.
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
import id.gallarix.reskacleancrewapp.item.itemAreaKerja;

import java.util.ArrayList;

public class AdaptAreaKerja extends RecyclerView.Adapter<AdaptAreaKerja.HolderAreaKerja> {
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * The listener is passed to each holder as it is created, so it must be set before the first
     * layout; holders built earlier keep the old or null listener.
     */
    public void setOnItemClickListener (OnItemClickListener listener){
        mListener=listener;
    }

    private Context mContext;
    private ArrayList<itemAreaKerja> mAreaKerja;
    private OnItemClickListener mListener;

    /**
     * The list is stored by reference and must be non-null, since getItemCount reads its size.
     */
    public AdaptAreaKerja(Context context, ArrayList<itemAreaKerja> areaKerja){
        mContext=context;
        mAreaKerja=areaKerja;
    }
    @NonNull
    @Override
    public HolderAreaKerja onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_areakerja,parent, false);
        return new HolderAreaKerja(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAreaKerja holder, int position) {
        itemAreaKerja currentItem=mAreaKerja.get(position);
        String mIdTempat=currentItem.getmIdTempat();
        String mNamaTempat=currentItem.getmNamaTempat();
        // The task count arrives as a string and is shown as given, with no formatting.
        String mJumlahTugas=currentItem.getJumlahTugas();

        holder.mNamaTempat.setText(mNamaTempat);
        holder.mJumlahTugas.setText(mJumlahTugas);
    }

    @Override
    public int getItemCount() {
        return mAreaKerja.size();
    }

    public class HolderAreaKerja extends RecyclerView.ViewHolder{
        public TextView mIdTempat;
        public TextView mNamaTempat;
        public TextView mJumlahTugas;

        public HolderAreaKerja(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            mNamaTempat=itemView.findViewById(R.id.namaarea);
            mJumlahTugas=itemView.findViewById(R.id.jumlahtugas);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // A tap between a data change and the next layout has no adapter position
                        // and is ignored.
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
