/*
 * Lists orders in a RecyclerView, filling each item_tiketalbah row with the entry's number, order
 * id, station and type. Row taps pass the adapter position to an OnItemClickListener that each
 * holder keeps from its constructor, so the listener has to be set before rows are created.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemTiketAlbah;

import java.util.ArrayList;

public class AdaptTiketAlbah extends RecyclerView.Adapter<AdaptTiketAlbah.TiketAlbahHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference; the adapter must be notified after the caller
     * changes it.
     */
    private ArrayList<itemTiketAlbah> mItemTiketAlbah;
    private OnItemClickListener mListener;

    /**
     * Only holders created after this call receive the new listener, since each holder captures it
     * once.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class TiketAlbahHolder extends RecyclerView.ViewHolder{
        public TextView txtNo;
        public TextView txtIDOrder;
        public TextView txtStasiun;
        public TextView txtJenis;

        public TiketAlbahHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            txtNo = itemView.findViewById(R.id.txtno);
            txtIDOrder = itemView.findViewById(R.id.trx_albah);
            txtStasiun = itemView.findViewById(R.id.txtStasiun);
            // The type text is shown in the view with id txtadaphoto in this row layout.
            txtJenis = itemView.findViewById(R.id.txtadaphoto);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        // A tap is reported only when the row has a settled position; NO_POSITION
                        // taps are dropped.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }


    public AdaptTiketAlbah(Context context, ArrayList<itemTiketAlbah>itemTiketAlbah) {
        this.mContext = context;
        this.mItemTiketAlbah = itemTiketAlbah;
    }

    @Override
    public TiketAlbahHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiketalbah,parent,false);
        // The holder gets the listener as it is at this moment; a later setOnItemClickListener
        // does not update it.
        TiketAlbahHolder tiketAlbahHolder = new TiketAlbahHolder(view,mListener);
        return tiketAlbahHolder;
    }

    @Override
    public void onBindViewHolder(TiketAlbahHolder holder, int position) {
        itemTiketAlbah ItemTiketAlbah = mItemTiketAlbah.get(position);
        String no = ItemTiketAlbah.getmNo();
        String idorder = ItemTiketAlbah.getmIdOrder();
        String stasiun = ItemTiketAlbah.getmStasiun();
        String jenis = ItemTiketAlbah.getmJenis();

        // All four text views are rewritten on each bind, so a recycled holder shows nothing from
        // its previous row.
        holder.txtNo.setText(no);
        holder.txtIDOrder.setText(idorder);
        holder.txtStasiun.setText(stasiun);
        holder.txtJenis.setText(jenis);
    }

    @Override
    public int getItemCount() {
        return mItemTiketAlbah.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
