/*
 * Fills a RecyclerView with itemPengerjaanArea rows from the item_pengerjaanarea layout, each
 * showing a numbered prefix, a team name field and an area name. onCreateViewHolder inflates a row
 * and passes it the listener held at that time. onBindViewHolder copies the item's strings into
 * the row, and a row tap sends its adapter position to OnItemClickListener.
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
import id.gallarix.reskacleancrewapp.item.itemPengerjaanArea;

import java.util.ArrayList;

public class AdaptPengerjaanArea extends RecyclerView.Adapter<AdaptPengerjaanArea.PengerjaanHolder> {

    private Context mContext;
    private ArrayList<itemPengerjaanArea> mItemPengerjaanArea;

    private AdaptPengerjaanArea.OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Only holders created after this call get the new listener, because each holder captures it
     * in its constructor.
     */
    public void setOnItemClickListener(AdaptPengerjaanArea.OnItemClickListener listener){
        mListener = listener;
    }

    public AdaptPengerjaanArea(Context context, ArrayList<itemPengerjaanArea> list){
        mContext = context;
        mItemPengerjaanArea = list;
    }

    @NonNull
    @Override
    public PengerjaanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pengerjaanarea, parent, false);
        return new AdaptPengerjaanArea.PengerjaanHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptPengerjaanArea.PengerjaanHolder holder, int position) {
        itemPengerjaanArea currentItem = mItemPengerjaanArea.get(position);
        String no = currentItem.getmNo();
        String namacuker = currentItem.getmNamaCuker();
        String namaarea = currentItem.getmNamaArea();

        // Appends ". " to the number, so "3" is shown as "3. ". Because this is string
        // concatenation, a null number is shown as "null. ".
        holder.txtNo.setText(no+". ");
        holder.txtNamaTim.setText(namacuker);
        holder.txtArea.setText(namaarea);
    }

    @Override
    public int getItemCount() {
        return mItemPengerjaanArea.size();
    }

    public class PengerjaanHolder extends RecyclerView.ViewHolder{
        public TextView txtNo;
        public TextView txtNamaTim;
        public TextView txtArea;

        public PengerjaanHolder(@NonNull View itemView, final AdaptPengerjaanArea.OnItemClickListener listener) {
            super(itemView);

            txtNo = itemView.findViewById(R.id.txtno);
            txtNamaTim = itemView.findViewById(R.id.namatim);
            txtArea = itemView.findViewById(R.id.txtnamaarea);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener !=null){
                        // NO_POSITION means the row is not bound to a position right now, so the
                        // tap is ignored rather than reporting -1.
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
