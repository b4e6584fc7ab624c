/*
 * Lists itemKendala entries in a RecyclerView, one item_kendala row each. A row shows the number
 * and title, a photo button whose visibility follows the photo flag, and two short colored codes
 * chosen from the jenis and status values. onCreateViewHolder builds rows with whatever listener
 * is set at that moment, onBindViewHolder fills them, and taps are reported as adapter positions
 * through OnItemClickListener. The list passed to the constructor is used directly as the data
 * source, and getItemCount reads its size.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemKendala;

import java.util.ArrayList;

public class AdaptKendala extends RecyclerView.Adapter<AdaptKendala.KendalaHolder> {

    private Context mContext;
    private ArrayList<itemKendala> mItemKendala;

    private AdaptKendala.OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdaptKendala.OnItemClickListener listener){
        mListener = listener;
    }

    public AdaptKendala(Context context, ArrayList<itemKendala> list){
        mContext = context;
        mItemKendala = list;
    }

    @NonNull
    @Override
    public KendalaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_kendala, parent, false);
        return new AdaptKendala.KendalaHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull KendalaHolder holder, int position) {
        itemKendala currentItem = mItemKendala.get(position);
        String no = currentItem.getmNo();
        String judul = currentItem.getmJudulKendala();
        String jenis = currentItem.getmJenisKendala();
        String kategori = currentItem.getmKategoriKendala();
        String status = currentItem.getmStatusKendala();
        String adaphoto = currentItem.getmAdaPhoto();

        holder.txtNo.setText(no);
        holder.txtJudulKendala.setText(judul);

        // Only "0" hides the photo button, and any other non-null value shows it. INVISIBLE keeps
        // the button's space, so the row layout does not shift between items.
        if (adaphoto.equals("0")){
            holder.imgAdaPhoto.setVisibility(View.INVISIBLE);
        } else {
            holder.imgAdaPhoto.setVisibility(View.VISIBLE);
        }

        // Values "1", "2" and "3" each pick a color and a label. Any other value matches no case,
        // so a recycled row keeps the text and color of the item it showed before. A null value
        // throws NullPointerException in the string switch.
        switch(jenis) {
            case "1":
                holder.txtJenisKendala.setTextColor(Color.RED);
                holder.txtJenisKendala.setText("urg");
                break;
            case "2":
                holder.txtJenisKendala.setTextColor(Color.GREEN);
                holder.txtJenisKendala.setText("sdg");
                break;
            case "3":
                holder.txtJenisKendala.setTextColor(Color.BLUE);
                holder.txtJenisKendala.setText("rgn");
                break;
        }

        // Status follows the same scheme: "1", "2" and "3" set color and label, other values leave
        // the view as it was, and null throws.
        switch(status) {
            case "1":
                holder.txtStatusKendala.setTextColor(Color.GREEN);
                holder.txtStatusKendala.setText("Krm");
                break;
            case "2":
                holder.txtStatusKendala.setTextColor(Color.BLUE);
                holder.txtStatusKendala.setText("Prs");
                break;
            case "3":
                holder.txtStatusKendala.setTextColor(Color.RED);
                holder.txtStatusKendala.setText("Cls");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItemKendala.size();
    }

    public class KendalaHolder extends RecyclerView.ViewHolder{

        public TextView txtNo;
        public TextView txtJudulKendala;
        public TextView txtJenisKendala;
        public TextView txtStatusKendala;
        public ImageButton imgAdaPhoto;

        public KendalaHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            txtNo = itemView.findViewById(R.id.txtno);
            txtJudulKendala = itemView.findViewById(R.id.txtjudulkendala);
            txtJenisKendala = itemView.findViewById(R.id.txtjeniskendala);
            txtStatusKendala = itemView.findViewById(R.id.txtadaphoto);
            imgAdaPhoto = itemView.findViewById(R.id.imgAdaPhoto);
            // Starts hidden until onBindViewHolder decides from the photo flag.
            imgAdaPhoto.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped when no listener was set before this row was created. It is
                    // also dropped when the row has no adapter position (NO_POSITION) during a
                    // removal or layout change.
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
