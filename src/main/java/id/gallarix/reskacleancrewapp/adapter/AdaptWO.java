/*
 * Lists work-order tickets in a RecyclerView, showing the number, order id, date and abbreviation
 * of each itemTiketWO in an item_tiketwo row. Row taps report the adapter position to an
 * OnItemClickListener that each holder captures when it is made, so the listener has to be set
 * before rows are created.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemTiketWO;

import java.util.ArrayList;

public class AdaptWO extends RecyclerView.Adapter<AdaptWO.TiketWOHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference and not copied; after changing it, notify the
     * adapter.
     */
    private ArrayList<itemTiketWO> mItemTiketWO;
    private OnItemClickListener mListener;

    /**
     * Holders already built keep the listener they received in their constructor, so set this
     * first.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public class TiketWOHolder extends RecyclerView.ViewHolder {
        public TextView txtNo;
        public TextView txtTiketWO;
        public TextView txtNamaJenis;
        public TextView txtTglWO;
        public TextView txtJenis;
        public TextView txtSingkatan;

        public TiketWOHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            // These four views are looked up here, and the bind below writes to exactly these
            // four.
            txtNo = itemView.findViewById(R.id.txtno);
            txtTiketWO = itemView.findViewById(R.id.txt_wo);
            txtTglWO = itemView.findViewById(R.id.tglpengerjaan);
            txtSingkatan = itemView.findViewById(R.id.txtsingkatan);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // Taps on a row with NO_POSITION, such as one being removed, are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public AdaptWO(Context context, ArrayList<itemTiketWO> itemTiketWO) {
        this.mContext = context;
        this.mItemTiketWO = itemTiketWO;
    }

    @Override
    public TiketWOHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiketwo, parent, false);
        // Passes the listener as it stands at creation time.
        TiketWOHolder tiketWOHolder = new TiketWOHolder(view, mListener);
        return tiketWOHolder;
    }

    /**
     * Suppresses the lint warning for passing a concatenated string to setText.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TiketWOHolder holder, int position) {
        itemTiketWO ItemTiketWO = mItemTiketWO.get(position);
        String no = ItemTiketWO.getmNo();
        String idwo = ItemTiketWO.getmIDWo();
        String TglWO = ItemTiketWO.getmTglWO();
        String status = ItemTiketWO.getmStatus();
        String jenis = ItemTiketWO.getmIDJenis();
        String singkatan = ItemTiketWO.getmSingkatan();
        String idtim = ItemTiketWO.getmIDTim();

        // Example: number "3" is shown as "3> ".
        holder.txtNo.setText(no + "> ");
        holder.txtTiketWO.setText(idwo);
        holder.txtTglWO.setText(TglWO);
        holder.txtSingkatan.setText(singkatan);
    }

    @Override
    public int getItemCount() {
        // Counts the backing list directly.
        return mItemTiketWO.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
