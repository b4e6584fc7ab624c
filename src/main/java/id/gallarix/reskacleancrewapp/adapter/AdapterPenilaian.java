/*
 * Lists assessment entries in a RecyclerView, showing each itemPenilaian's task name and the count
 * done. Row taps report the adapter position to an OnItemClickListener that each holder takes when
 * it is built, so setOnItemClickListener has to run before rows are created.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemPenilaian;

import java.util.ArrayList;

public class AdapterPenilaian extends RecyclerView.Adapter<AdapterPenilaian.PenilaianHolder> {

    private Context mContext;
    /**
     * The caller's list is stored by reference; the adapter must be notified after the caller
     * changes it.
     */
    private ArrayList<itemPenilaian> mItemPenilaian;
    private OnItemClickListener mListener;

    /**
     * Only holders created after this call get the new listener, since each holder keeps the one
     * passed to its constructor.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class PenilaianHolder extends RecyclerView.ViewHolder{
        public TextView mNamaPekerjaan;
        public TextView mJumlahDiKerjakan;

        public PenilaianHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mNamaPekerjaan = itemView.findViewById(R.id.txt_namapekerjaan);
            mJumlahDiKerjakan = itemView.findViewById(R.id.txt_jumlah);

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

    public AdapterPenilaian(Context context, ArrayList<itemPenilaian> itemPenilaian) {
        mContext = context;
        mItemPenilaian = itemPenilaian;
    }


    @Override
    public PenilaianHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_penilaian,parent,false);
        // The holder captures the listener as it is right now.
        PenilaianHolder penilaianHolder = new PenilaianHolder(view,mListener);
        return penilaianHolder;
    }

    @Override
    public void onBindViewHolder(PenilaianHolder holder, int position) {
        itemPenilaian ItemPenilaian = mItemPenilaian.get(position);
        String Id_Tugas = ItemPenilaian.getId_tugas();
        String Nama_Tugas = ItemPenilaian.getNama_tugas();
        String Jumlah_Dikerjakan = ItemPenilaian.getJumlah_dikerjakan();


        // Both texts are rewritten on every bind, so a recycled holder shows only this row's name
        // and count.
        holder.mNamaPekerjaan.setText(Nama_Tugas);
        // The count is shown exactly as the string held by the item, without any formatting.
        holder.mJumlahDiKerjakan.setText(Jumlah_Dikerjakan);
    }


    @Override
    public int getItemCount() {
        return mItemPenilaian.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
