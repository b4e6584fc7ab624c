/*
 * Lists location names from itemQrcode entries in a RecyclerView, one item_qrcode row each. Row
 * taps report the adapter position to an OnItemClickListener that each holder captures when it is
 * built, so setOnItemClickListener has to be called before rows are created.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemQrcode;

import java.util.ArrayList;

public class AdapterQRCodeLokasi extends RecyclerView.Adapter<AdapterQRCodeLokasi.QRCodeHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference; notify the adapter after changing it.
     */
    private ArrayList<itemQrcode> mItemQRCode;
    private OnItemClickListener mListener;

    /**
     * Holders read the listener once, in their constructor, so this must come first to reach every
     * row.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class QRCodeHolder extends RecyclerView.ViewHolder{
        public TextView mNamaLokasi;

        public QRCodeHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mNamaLokasi = itemView.findViewById(R.id.namalokasiqrcode);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        // Taps on a row without a settled position (NO_POSITION) are ignored
                        // rather than reported with a stale index.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }


    public AdapterQRCodeLokasi(Context context, ArrayList<itemQrcode>itemQrcode) {
        this.mContext = context;
        this.mItemQRCode = itemQrcode;
    }

    @Override
    public QRCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_qrcode,parent,false);
        // Passes the listener as it stands at this moment.
        QRCodeHolder qrCodeHolder = new QRCodeHolder(view,mListener);
        return qrCodeHolder;
    }

    @Override
    public void onBindViewHolder(QRCodeHolder holder, int position) {
        itemQrcode ItemQRCode = mItemQRCode.get(position);
        String namalokasi = ItemQRCode.getmNamalokasi();
        String lat = String.valueOf(ItemQRCode.getmLat());
        String lng = String.valueOf(ItemQRCode.getmLng());

        // Only the location name is put on screen; it is rewritten on each bind, so a recycled row
        // shows the right name.
        holder.mNamaLokasi.setText(namalokasi);
    }

    @Override
    public int getItemCount() {
        return mItemQRCode.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
